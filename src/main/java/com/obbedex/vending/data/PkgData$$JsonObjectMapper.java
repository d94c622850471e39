/*
 * Converts PkgData to and from JSON with the Jackson streaming parser and generator, using the
 * same keys in both directions so that a written object can be read back. parse walks the fields
 * of one object and hands each key and its value to parseField. parseField matches the key against
 * a fixed chain and stores the value through a setter, or directly into the field for the three
 * fields that have no setter. serialize writes every primitive field but only the non-null string
 * and object fields. It delegates AppData2, Throwable, Drawable and State values to the
 * LoganSquare type converter registered for each class.
 */
package com.obbedex.vending.data;

import android.graphics.drawable.Drawable;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.vending.core.statemachine.State;

import java.io.IOException;

public final class PkgData$$JsonObjectMapper extends JsonMapper<PkgData> {
    private static TypeConverter<Drawable> drawableTypeConverter;
    private static TypeConverter<State> stateTypeConverter;
    private static TypeConverter<Throwable> throwableTypeConverter;
    private static TypeConverter<AppData2> appDataTypeConverter;

    @Override
    public PkgData parse(JsonParser jsonParser) throws IOException {
        PkgData instance = new PkgData();
        // A parser that has not been advanced yet has no current token, so one step moves it onto
        // the first token. This lets the method accept both a fresh parser and one already
        // positioned on the object.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object, including JSON null, yields null. skipChildren consumes
        // a whole array value, so the caller's parser ends up after it.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a field name, steps onto its value and stores it. The skipChildren
        // afterwards matters for keys that parseField ignores: if their value is an object or
        // array, it is jumped over whole, so the next nextToken lands on the following field name
        // instead of inside the nested value.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(PkgData objectInstance, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys not listed here fall through every branch and are ignored. The getValueAs calls
        // coerce where Jackson can and otherwise return false, 0 or null, so a mistyped scalar,
        // such as a non-numeric string where a number is expected, does not throw.
        if ("default".equals(fieldName)) {
            objectInstance.setDefault(jsonParser.getValueAsBoolean());
        } else if ("mAppData".equals(fieldName)) {
            objectInstance.setAppData(LoganSquare.typeConverterFor(AppData2.class).parse(jsonParser));
        } else if ("mAppId".equals(fieldName)) {
            // The value written under mAppId comes from getAppId, which may be the attached app
            // data's id, and reading it back stores that number as the package's own id. Example:
            // appId 0 with app data id 42 is written as 42, and the parsed copy has appId 42
            // whether or not mAppData is also present.
            objectInstance.setAppId(jsonParser.getValueAsInt());
        } else if ("icon".equals(fieldName)) {
            objectInstance.setIcon(jsonParser.getValueAsString((String) null));
        } else if ("name".equals(fieldName)) {
            objectInstance.setName(jsonParser.getValueAsString((String) null));
        } else if ("mDownloadCostTime".equals(fieldName)) {
            // PkgData has no setter for this field, so it is assigned directly. That works only
            // because the mapper shares the package and the field is not private; the same holds
            // for force_update_version and mRedownloadCount.
            objectInstance.mDownloadCostTime = jsonParser.getValueAsLong();
        } else if ("mDownloadId".equals(fieldName)) {
            objectInstance.setDownloadId(jsonParser.getValueAsLong());
        } else if ("mDownloadStartTime".equals(fieldName)) {
            objectInstance.setDownloadStartTime(jsonParser.getValueAsLong());
        } else if ("download_url".equals(fieldName)) {
            objectInstance.setDownloadUrl(jsonParser.getValueAsString((String) null));
        } else if ("mError".equals(fieldName)) {
            objectInstance.setError(LoganSquare.typeConverterFor(Throwable.class).parse(jsonParser));
        } else if ("mFilePath".equals(fieldName)) {
            objectInstance.setFilePath(jsonParser.getValueAsString((String) null));
        } else if ("force_update_version".equals(fieldName)) {
            objectInstance.forceUpdateVersion = jsonParser.getValueAsInt();
        } else if ("channel_id".equals(fieldName)) {
            objectInstance.setChannelId(jsonParser.getValueAsInt());
        } else if ("mInstallStartTime".equals(fieldName)) {
            objectInstance.setInstallStartTime(jsonParser.getValueAsLong());
        } else if ("mLocalIcon".equals(fieldName)) {
            objectInstance.setLocalIcon(LoganSquare.typeConverterFor(Drawable.class).parse(jsonParser));
        } else if ("md5".equals(fieldName)) {
            objectInstance.setMd5(jsonParser.getValueAsString((String) null));
        } else if ("mPercent".equals(fieldName)) {
            objectInstance.setPercent(jsonParser.getValueAsInt());
        } else if ("package_name".equals(fieldName)) {
            objectInstance.setPackageName(jsonParser.getValueAsString((String) null));
        } else if ("download_qrcode_url".equals(fieldName)) {
            objectInstance.setQrcodeUrl(jsonParser.getValueAsString((String) null));
        } else if ("mRedownloadCount".equals(fieldName)) {
            objectInstance.mRedownloadCount = jsonParser.getValueAsInt();
        } else if ("download_size".equals(fieldName)) {
            objectInstance.setDownloadSize(jsonParser.getValueAsLong());
        } else if ("mState".equals(fieldName)) {
            objectInstance.setState(LoganSquare.typeConverterFor(State.class).parse(jsonParser));
        } else if ("mTempStateValue".equals(fieldName)) {
            objectInstance.setTempStateValue(jsonParser.getValueAsInt());
        } else if ("version_code".equals(fieldName)) {
            objectInstance.setVersionCode(jsonParser.getValueAsInt());
        } else if ("version_name".equals(fieldName)) {
            objectInstance.setVersionName(jsonParser.getValueAsString((String) null));
        }
    }

    @Override
    public void serialize(PkgData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets the caller merge these fields into an object it has already opened
        // and will close itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Primitive fields are written unconditionally, so a read-back copy gets their exact
        // values, including the initial mDownloadId of -1. Reference fields below are omitted when
        // null; on reading, an absent key leaves the new object's field at its initial value,
        // which is null for each of them, so nulls survive the round trip.
        jsonGenerator.writeBooleanField("default", object.isDefault());
        if (object.getAppData() != null) {
            // The converter writes the key itself, because it is given the field name along with
            // true for writing that name.
            LoganSquare.typeConverterFor(AppData2.class).serialize(object.getAppData(), "mAppData", true, jsonGenerator);
        }
        jsonGenerator.writeNumberField("mAppId", object.getAppId());
        if (object.getIcon() != null) {
            jsonGenerator.writeStringField("icon", object.getIcon());
        }
        // "name" carries the stored name, so parse can restore it through setName.
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        // Written from the getter but restored by direct field assignment in parseField; both
        // reach the same field.
        jsonGenerator.writeNumberField("mDownloadCostTime", object.getDownloadCostTime());
        jsonGenerator.writeNumberField("mDownloadId", object.getDownloadId());
        jsonGenerator.writeNumberField("mDownloadStartTime", object.getDownloadStartTime());
        if (object.getDownloadUrl() != null) {
            jsonGenerator.writeStringField("download_url", object.getDownloadUrl());
        }
        if (object.getError() != null) {
            LoganSquare.typeConverterFor(Throwable.class).serialize(object.getError(), "mError", true, jsonGenerator);
        }
        if (object.getFilePath() != null) {
            jsonGenerator.writeStringField("mFilePath", object.getFilePath());
        }
        jsonGenerator.writeNumberField("force_update_version", object.getForceUpdateVersion());
        jsonGenerator.writeNumberField("channel_id", object.getChannelId());
        jsonGenerator.writeNumberField("mInstallStartTime", object.getInstallStartTime());
        if (object.getLocalIcon() != null) {
            LoganSquare.typeConverterFor(Drawable.class).serialize(object.getLocalIcon(), "mLocalIcon", true, jsonGenerator);
        }
        if (object.getMd5() != null) {
            jsonGenerator.writeStringField("md5", object.getMd5());
        }
        jsonGenerator.writeNumberField("mPercent", object.getPercent());
        if (object.getPackageName() != null) {
            jsonGenerator.writeStringField("package_name", object.getPackageName());
        }
        if (object.getQrcodeUrl() != null) {
            jsonGenerator.writeStringField("download_qrcode_url", object.getQrcodeUrl());
        }
        jsonGenerator.writeNumberField("mRedownloadCount", object.getRedownloadCount());
        jsonGenerator.writeNumberField("download_size", object.getDownloadSize());
        if (object.getState() != null) {
            LoganSquare.typeConverterFor(State.class).serialize(object.getState(), "mState", true, jsonGenerator);
        }
        jsonGenerator.writeNumberField("mTempStateValue", object.getTempStateValue());
        jsonGenerator.writeNumberField("version_code", object.getVersionCode());
        if (object.getVersionName() != null) {
            jsonGenerator.writeStringField("version_name", object.getVersionName());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    private static final TypeConverter<Throwable> getThrowableTypeConverter() {
        if (throwableTypeConverter == null) {
            throwableTypeConverter = LoganSquare.typeConverterFor(Throwable.class);
        }
        return throwableTypeConverter;
    }

    private static final TypeConverter<AppData2> getAppDataTypeConverter() {
        if (appDataTypeConverter == null) {
            appDataTypeConverter = LoganSquare.typeConverterFor(AppData2.class);
        }
        return appDataTypeConverter;
    }

    private static final TypeConverter<Drawable> getDrawableTypeConverter() {
        if (drawableTypeConverter == null) {
            drawableTypeConverter = LoganSquare.typeConverterFor(Drawable.class);
        }
        return drawableTypeConverter;
    }

    private static final TypeConverter<State> getStateTypeConverter() {
        if (stateTypeConverter == null) {
            stateTypeConverter = LoganSquare.typeConverterFor(State.class);
        }
        return stateTypeConverter;
    }
}
