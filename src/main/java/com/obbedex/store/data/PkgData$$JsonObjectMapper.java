/*
 * Converts PkgData to and from JSON with Jackson's streaming parser and generator for LoganSquare.
 * parse checks that the parser sits on an object, then walks its keys and hands each key and its
 * value token to parseField, which sets one PkgData property per known key; serialize writes the
 * same keys back out. The key strings are the contract shared by parseField and serialize, so a
 * key renamed in only one of them means that value is lost on a round trip. Coupon and Gift lists
 * go through mappers held in static fields, while AppData, Drawable, State and RestartDownloadTask
 * values go through converters looked up from LoganSquare on each call.
 */
package com.obbedex.store.data;

import android.graphics.drawable.Drawable;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.core.statemachine.State;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PkgData$$JsonObjectMapper extends JsonMapper<PkgData> {
    /**
     * Element mappers for the coupons_info and gifts_info arrays, obtained once when the class is
     * initialized and reused by both parse and serialize.
     */
    private static final JsonMapper<Coupon> COUPON__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coupon.class);
    private static final JsonMapper<Gift> GIFT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gift.class);
    private static TypeConverter<Drawable> android_graphics_drawable_Drawable_type_converter;
    private static TypeConverter<State> com_obbedex_store_core_statemachine_State_type_converter;
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
    private static TypeConverter<PkgData.RestartDownloadTask> com_obbedex_store_data_PkgData_RestartDownloadTask_type_converter;

    private static final TypeConverter<Drawable> getandroid_graphics_drawable_Drawable_type_converter() {
        if (android_graphics_drawable_Drawable_type_converter == null) {
            android_graphics_drawable_Drawable_type_converter = LoganSquare.typeConverterFor(Drawable.class);
        }
        return android_graphics_drawable_Drawable_type_converter;
    }

    private static final TypeConverter<State> getcom_mumu_store_core_statemachine_State_type_converter() {
        if (com_obbedex_store_core_statemachine_State_type_converter == null) {
            com_obbedex_store_core_statemachine_State_type_converter = LoganSquare.typeConverterFor(State.class);
        }
        return com_obbedex_store_core_statemachine_State_type_converter;
    }

    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    private static final TypeConverter<PkgData.RestartDownloadTask> getcom_mumu_store_data_PkgData_RestartDownloadTask_type_converter() {
        if (com_obbedex_store_data_PkgData_RestartDownloadTask_type_converter == null) {
            com_obbedex_store_data_PkgData_RestartDownloadTask_type_converter = LoganSquare.typeConverterFor(PkgData.RestartDownloadTask.class);
        }
        return com_obbedex_store_data_PkgData_RestartDownloadTask_type_converter;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public PkgData parse(JsonParser jp) throws IOException {
        // The instance is created before the token check, so on input that is not an object it is
        // simply dropped and null is returned.
        PkgData instance = new PkgData();
        // A freshly created parser has no current token yet, so advancing once puts it on the
        // first token; a parser already positioned by an enclosing mapper, such as an array loop
        // handing over an element, is left where it is.
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // Anything other than an object, for example a JSON null or an array, yields null, and
        // skipChildren consumes a whole array so the caller's parser stays in step.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        // Each pass starts on a FIELD_NAME token: its name is read, the parser steps onto the
        // value, and parseField consumes as much of the value as it understands.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // skipChildren jumps past any object or array value that parseField left unread, such
            // as one under an unknown key, so the next nextToken lands on the following key; after
            // a handled array the current token is END_ARRAY and this does nothing.
            jp.skipChildren();
        }
        return instance;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void parseField(PkgData instance, String fieldName, JsonParser jp) throws IOException {
        // Keys not listed in this chain are ignored. Scalar reads use Jackson's lenient getValueAs
        // methods, so a value that cannot be converted gives 0 for numbers, false for booleans and
        // null for strings instead of an exception.
        if ("default".equals(fieldName)) {
            instance.setDefaultChannel(jp.getValueAsBoolean());
        } else if ("mAppData".equals(fieldName)) {
            // Nested AppData is handed to its registered TypeConverter while the parser sits on
            // the value's first token.
            instance.setAppData(LoganSquare.typeConverterFor(AppData.class).parse(jp));
        } else if ("mAppId".equals(fieldName)) {
            instance.setAppId(jp.getValueAsInt());
        } else if ("reserve_start_download_time".equals(fieldName)) {
            instance.setAutoDownloadTime(jp.getValueAsLong());
        } else if ("icon".equals(fieldName)) {
            instance.setChannelIcon(jp.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            instance.setChannelName(jp.getValueAsString(null));
        } else if ("mChannelType".equals(fieldName)) {
            instance.setChannelType(jp.getValueAsInt());
        } else if ("coupons_info".equals(fieldName)) {
            // With the value on START_ARRAY, each nextToken moves onto the next element until
            // END_ARRAY; a value that is not an array, such as null, sets the list to null.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Coupon> couponsInfo = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // The element mapper's parse starts on the element's START_OBJECT and stops on
                    // its END_OBJECT; a null element comes back as null and is stored, so [ {...},
                    // null ] yields a two-entry list.
                    couponsInfo.add(COUPON__JSONOBJECTMAPPER.parse(jp));
                }
                instance.setCoupons(couponsInfo);
                return;
            }
            instance.setCoupons(null);
        } else if ("mCurrentBackUpDownloadUrlIndex".equals(fieldName)) {
            instance.setCurrentBackupUrlIndex(jp.getValueAsInt());
        } else if ("download_url_backups".equals(fieldName)) {
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> downloadUrlBackups = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    downloadUrlBackups.add(jp.getValueAsString(null));
                }
                instance.setDownloadBackupUrlLists(downloadUrlBackups);
                return;
            }
            instance.setDownloadBackupUrlLists(null);
        } else if ("mDownloadCostTime".equals(fieldName)) {
            instance.downloadCostTime = jp.getValueAsLong();
        } else if ("mDownloadId".equals(fieldName)) {
            instance.setDownloadId(jp.getValueAsLong());
        } else if ("mDownloadPercent".equals(fieldName)) {
            // The mDownloadPercent key carries the flags value in both directions, setFlags here
            // and getFlags in serialize, so the pairing must stay matched across the two methods.
            instance.setFlags(jp.getValueAsInt());
        } else if ("mDownloadStartTime".equals(fieldName)) {
            instance.setDownloadStartTime(jp.getValueAsLong());
        } else if ("download_url".equals(fieldName)) {
            instance.setDownloadUrl(jp.getValueAsString(null));
        } else if ("mFilePath".equals(fieldName)) {
            instance.setFilePath(jp.getValueAsString(null));
        } else if ("force_update_version".equals(fieldName)) {
            instance.forceUpdateVersion = jp.getValueAsInt();
        } else if ("gifts_info".equals(fieldName)) {
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Gift> giftsInfo = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    giftsInfo.add(GIFT__JSONOBJECTMAPPER.parse(jp));
                }
                instance.setGifts(giftsInfo);
                return;
            }
            instance.setGifts(null);
        } else if ("channel_id".equals(fieldName)) {
            instance.setId(jp.getValueAsInt());
        } else if ("mInstallStartTime".equals(fieldName)) {
            instance.setInstallStartTime(jp.getValueAsLong());
        } else if ("mInstalled".equals(fieldName)) {
            instance.setInstalled(jp.getValueAsBoolean());
        } else if ("mLocalIcon".equals(fieldName)) {
            instance.setLocalIcon(LoganSquare.typeConverterFor(Drawable.class).parse(jp));
        } else if ("md5".equals(fieldName)) {
            instance.setMd5(jp.getValueAsString(null));
        } else if ("mPercent".equals(fieldName)) {
            instance.setPercent(jp.getValueAsInt());
        } else if ("package_name".equals(fieldName)) {
            instance.setPkgName(jp.getValueAsString(null));
        } else if ("download_qrcode_url".equals(fieldName)) {
            instance.setQrcode(jp.getValueAsString(null));
        } else if ("mRedownloadCount".equals(fieldName)) {
            instance.redownloadCount = jp.getValueAsInt();
        } else if ("remind_update_version".equals(fieldName)) {
            instance.remindUpdateVersion = jp.getValueAsInt();
        } else if ("download_size".equals(fieldName)) {
            instance.setSize(jp.getValueAsLong());
        } else if ("mState".equals(fieldName)) {
            instance.setState(LoganSquare.typeConverterFor(State.class).parse(jp));
        } else if ("mTempStateValue".equals(fieldName)) {
            instance.setTempStateValue(jp.getValueAsInt());
        } else if ("update_info_list".equals(fieldName)) {
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> updateInfoList = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    updateInfoList.add(jp.getValueAsString(null));
                }
                instance.setUpdateTips(updateInfoList);
                return;
            }
            instance.setUpdateTips(null);
        } else if ("version_code".equals(fieldName)) {
            instance.setVersionCode(jp.getValueAsInt());
        } else if ("version_name".equals(fieldName)) {
            instance.setVersionName(jp.getValueAsString(null));
        } else if ("multiAppName".equals(fieldName)) {
            instance.setAlias(jp.getValueAsString(null));
        } else if ("multiUserId".equals(fieldName)) {
            instance.setMultiUserId(jp.getValueAsInt());
        } else if ("needResumeDownload".equals(fieldName)) {
            instance.restartRequested = jp.getValueAsBoolean();
        } else if ("resumeDownloadTask".equals(fieldName)) {
            instance.restartTask = LoganSquare.typeConverterFor(PkgData.RestartDownloadTask.class).parse(jp);
        }
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void serialize(PkgData object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller that has already opened an object add these fields inside
        // it.
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        // Primitive properties are always written, even when zero or false, while each
        // reference-typed property is written only when non-null, so a null string or list is
        // absent from the output.
        jgen.writeBooleanField("default", object.isDefaultChannel());
        if (object.getAppData() != null) {
            // Passing the key with true makes the converter write the field name itself before the
            // value.
            LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppData(), "mAppData", true, jgen);
        }
        jgen.writeNumberField("mAppId", object.getAppId());
        jgen.writeNumberField("reserve_start_download_time", object.getAutoDownloadTime());
        if (object.getChannelIcon() != null) {
            jgen.writeStringField("icon", object.getChannelIcon());
        }
        if (object.channelName != null) {
            jgen.writeStringField("name", object.channelName);
        }
        jgen.writeNumberField("mChannelType", object.getChannelType());
        // Lists are written as arrays with null elements dropped: coupons [c1, null, c2] become a
        // two-element array, so a parse after serialize no longer sees the null.
        List<Coupon> couponsInfo = object.getCoupons();
        if (couponsInfo != null) {
            jgen.writeFieldName("coupons_info");
            jgen.writeStartArray();
            for (Coupon coupon : couponsInfo) {
                if (coupon != null) {
                    COUPON__JSONOBJECTMAPPER.serialize(coupon, jgen, true);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeNumberField("mCurrentBackUpDownloadUrlIndex", object.getCurrentBackupUrlIndex());
        List<String> downloadUrlBackups = object.getDownloadBackupUrlLists();
        if (downloadUrlBackups != null) {
            jgen.writeFieldName("download_url_backups");
            jgen.writeStartArray();
            for (String backupUrl : downloadUrlBackups) {
                if (backupUrl != null) {
                    jgen.writeString(backupUrl);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeNumberField("mDownloadCostTime", object.getDownloadCostTime());
        jgen.writeNumberField("mDownloadId", object.getDownloadId());
        // Counterpart of the setFlags read in parseField.
        jgen.writeNumberField("mDownloadPercent", object.getFlags());
        jgen.writeNumberField("mDownloadStartTime", object.getDownloadStartTime());
        if (object.getDownloadUrl() != null) {
            jgen.writeStringField("download_url", object.getDownloadUrl());
        }
        if (object.getFilePath() != null) {
            jgen.writeStringField("mFilePath", object.getFilePath());
        }
        jgen.writeNumberField("force_update_version", object.getForceUpdateVersion());
        List<Gift> giftsInfo = object.getGifts();
        if (giftsInfo != null) {
            jgen.writeFieldName("gifts_info");
            jgen.writeStartArray();
            for (Gift gift : giftsInfo) {
                if (gift != null) {
                    GIFT__JSONOBJECTMAPPER.serialize(gift, jgen, true);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeNumberField("channel_id", object.getId());
        jgen.writeNumberField("mInstallStartTime", object.getInstallStartTime());
        jgen.writeBooleanField("mInstalled", object.isInstalled());
        if (object.getLocalIcon() != null) {
            LoganSquare.typeConverterFor(Drawable.class).serialize(object.getLocalIcon(), "mLocalIcon", true, jgen);
        }
        if (object.getMd5() != null) {
            jgen.writeStringField("md5", object.getMd5());
        }
        jgen.writeNumberField("mPercent", object.getPercent());
        if (object.getPkgName() != null) {
            jgen.writeStringField("package_name", object.getPkgName());
        }
        if (object.getQrcode() != null) {
            jgen.writeStringField("download_qrcode_url", object.getQrcode());
        }
        jgen.writeNumberField("mRedownloadCount", object.getRedownloadCount());
        jgen.writeNumberField("remind_update_version", object.getRemindUpdateVersion());
        jgen.writeNumberField("download_size", object.getSize());
        if (object.getState() != null) {
            LoganSquare.typeConverterFor(State.class).serialize(object.getState(), "mState", true, jgen);
        }
        jgen.writeNumberField("mTempStateValue", object.getTempStateValue());
        List<String> updateInfoList = object.getUpdateTips();
        if (updateInfoList != null) {
            jgen.writeFieldName("update_info_list");
            jgen.writeStartArray();
            for (String updateInfo : updateInfoList) {
                if (updateInfo != null) {
                    jgen.writeString(updateInfo);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeNumberField("version_code", object.getVersionCode());
        if (object.getVersionName() != null) {
            jgen.writeStringField("version_name", object.getVersionName());
        }
        if (object.getAlias() != null) {
            jgen.writeStringField("multiAppName", object.getAlias());
        }
        jgen.writeNumberField("multiUserId", object.getMultiUserId());
        // restartRequested and restartTask are read as fields directly, matching the direct
        // assignments in parseField.
        jgen.writeBooleanField("needResumeDownload", object.restartRequested);
        if (object.restartTask != null) {
            LoganSquare.typeConverterFor(PkgData.RestartDownloadTask.class).serialize(object.restartTask, "resumeDownloadTask", true, jgen);
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
