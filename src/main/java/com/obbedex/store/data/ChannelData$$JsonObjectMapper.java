/*
 * Converts ChannelData to and from JSON with Jackson's streaming parser and generator, for
 * LoganSquare. parse walks one JSON object and hands each key and its value to parseField, which
 * matches the key against a fixed set of names and calls the matching setter or assigns the field.
 * serialize writes the same key set back. Coupon and Gift lists go through their own mappers, and
 * AppData and Drawable values go through registered type converters. The JSON keys differ from the
 * Java field names: for example "default" fills defaultFlag and "mAppId" fills appId.
 */
package com.obbedex.store.data;

import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ChannelData$$JsonObjectMapper extends JsonMapper<ChannelData> {
  private static final JsonMapper<Coupon> COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coupon.class);
  private static final JsonMapper<Gift> COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gift.class);
  /**
   * Converter caches set only by the two getters at the end of the class; parseField and serialize
   * look converters up through LoganSquare directly.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static TypeConverter<Drawable> android_graphics_drawable_Drawable_type_converter;

  @Override
  public ChannelData parse(JsonParser jp) throws IOException {
    ChannelData instance = new ChannelData();
    // A fresh parser has no current token yet, so it steps onto the first one. When this call is
    // nested, the parser already sits on the object's start token.
    if (jp.currentToken() == null) {
      jp.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty ChannelData.
    if (jp.currentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.currentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // Skips the rest of an object or array value that parseField did not read, such as one under
      // an unknown key, so the next turn starts at a field name. After a scalar or a fully read
      // array it does nothing.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ChannelData instance, String fieldName, JsonParser jp) throws IOException {
    // Keys that match no branch are dropped. Jackson's getValueAs methods return false, 0 or the
    // given null when a value cannot be converted, so a mistyped value sets a default instead of
    // failing.
    if ("default".equals(fieldName)) {
      instance.setDefault(jp.getValueAsBoolean());
    } else if ("mAppData".equals(fieldName)) {
      instance.setAppData(LoganSquare.typeConverterFor(AppData.class).parse(jp));
    } else if ("mAppId".equals(fieldName)) {
      instance.setAppId(jp.getValueAsInt());
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jp.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jp.getValueAsString(null));
    } else if ("coupons_info".equals(fieldName)) {
      // A list key holding anything but an array, such as null, sets the list to null. An empty
      // array gives an empty list.
      if (jp.currentToken() == JsonToken.START_ARRAY) {
        List<Coupon> collection1 = new ArrayList<Coupon>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER.parse(jp));
        }
        instance.setCoupons(collection1);
      } else {
        instance.setCoupons((List<Coupon>)null);
      }
    } else if ("mDownloadCostTime".equals(fieldName)) {
      // ChannelData has no setter for the download cost time, so the package-private field is
      // assigned directly; force_update_version and mRedownloadCount are handled the same way.
      instance.downloadCostTime = jp.getValueAsLong();
    } else if ("mDownloadId".equals(fieldName)) {
      instance.setDownloadId(jp.getValueAsLong());
    } else if ("mDownloadStartTime".equals(fieldName)) {
      instance.setDownloadStartTime(jp.getValueAsLong());
    } else if ("download_url".equals(fieldName)) {
      instance.setDownloadUrl(jp.getValueAsString(null));
    } else if ("mFilePath".equals(fieldName)) {
      instance.setFilePath(jp.getValueAsString(null));
    } else if ("force_update_version".equals(fieldName)) {
      instance.forceUpdateVersion = jp.getValueAsInt();
    } else if ("gifts_info".equals(fieldName)) {
      if (jp.currentToken() == JsonToken.START_ARRAY) {
        List<Gift> collection1 = new ArrayList<Gift>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.parse(jp));
        }
        instance.setGifts(collection1);
      } else {
        instance.setGifts((List<Gift>)null);
      }
    } else if ("channel_id".equals(fieldName)) {
      instance.setChannelId(jp.getValueAsInt());
    } else if ("mInstallStartTime".equals(fieldName)) {
      instance.setInstallStartTime(jp.getValueAsLong());
    } else if ("mLocal".equals(fieldName)) {
      instance.setLocal(jp.getValueAsBoolean());
    } else if ("mLocalIcon".equals(fieldName)) {
      instance.setLocalIcon(LoganSquare.typeConverterFor(Drawable.class).parse(jp));
    } else if ("md5".equals(fieldName)) {
      instance.setMd5(jp.getValueAsString(null));
    } else if ("mPercent".equals(fieldName)) {
      instance.setPercent(jp.getValueAsInt());
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jp.getValueAsString(null));
    } else if ("download_qrcode_url".equals(fieldName)) {
      instance.setDownloadQrcodeUrl(jp.getValueAsString(null));
    } else if ("mRedownloadCount".equals(fieldName)) {
      instance.redownloadCount = jp.getValueAsInt();
    } else if ("download_size".equals(fieldName)) {
      instance.setDownloadSize(jp.getValueAsInt());
    } else if ("mStatus".equals(fieldName)) {
      instance.setStatus(jp.getValueAsInt());
    } else if ("version_code".equals(fieldName)) {
      instance.setVersionCode(jp.getValueAsInt());
    } else if ("version_name".equals(fieldName)) {
      instance.setVersionName(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ChannelData object, JsonGenerator jGen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jGen.writeStartObject();
    }

    jGen.writeBooleanField("default", object.isDefault());

    if (object.getAppData() != null) {
      LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppData(), "mAppData", true, jGen);
    }

    jGen.writeNumberField("mAppId", object.getAppId());

    if (object.getIcon() != null) {
      jGen.writeStringField("icon", object.getIcon());
    }

    // getName never returns null: it gives a fixed label when local is set and an empty string for
    // a null name. So the name key is always written, and a null name parses back as an empty
    // string.
    if (object.getName() != null) {
      jGen.writeStringField("name", object.getName());
    }

    List<Coupon> lists = object.getCoupons();
    if (lists != null) {
      jGen.writeFieldName("coupons_info");
      jGen.writeStartArray();

      for (Coupon coupons : lists) {
        // Null elements are dropped: a list [c1, null, c2] is written as two objects and parses
        // back as a two-element list.
        if (coupons != null) {
          COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER.serialize(coupons, jGen, true);
        }
      }

      jGen.writeEndArray();
    }

    jGen.writeNumberField("mDownloadCostTime", object.getDownloadCostTime());

    jGen.writeNumberField("mDownloadId", object.getDownloadId());

    jGen.writeNumberField("mDownloadStartTime", object.getDownloadStartTime());

    if (object.getDownloadUrl() != null) {
      jGen.writeStringField("download_url", object.getDownloadUrl());
    }

    if (object.getFilePath() != null) {
      jGen.writeStringField("mFilePath", object.getFilePath());
    }

    jGen.writeNumberField("force_update_version", object.getForceUpdateVersion());

    List<Gift> list1 = object.getGifts();
    if (list1 != null) {
      jGen.writeFieldName("gifts_info");
      jGen.writeStartArray();

      for (Gift gifts : list1) {
        if (gifts != null) {
          COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.serialize(gifts, jGen, true);
        }
      }

      jGen.writeEndArray();
    }

    jGen.writeNumberField("channel_id", object.getChannelId());

    jGen.writeNumberField("mInstallStartTime", object.getInstallStartTime());

    jGen.writeBooleanField("mLocal", object.isLocal());

    if (object.getLocalIcon() != null) {
      LoganSquare.typeConverterFor(Drawable.class).serialize(object.getLocalIcon(), "mLocalIcon", true, jGen);
    }

    if (object.getMd5() != null) {
      jGen.writeStringField("md5", object.getMd5());
    }

    jGen.writeNumberField("mPercent", object.getPercent());

    if (object.getPackageName() != null) {
      jGen.writeStringField("package_name", object.getPackageName());
    }

    if (object.getDownloadQrcodeUrl() != null) {
      jGen.writeStringField("download_qrcode_url", object.getDownloadQrcodeUrl());
    }

    jGen.writeNumberField("mRedownloadCount", object.getRedownloadCount());

    jGen.writeNumberField("download_size", object.getDownloadSize());

    jGen.writeNumberField("mStatus", object.getStatus());

    jGen.writeNumberField("version_code", object.getVersionCode());

    if (object.getVersionName() != null) {
      jGen.writeStringField("version_name", object.getVersionName());
    }

    if (writeStartAndEnd) {
      jGen.writeEndObject();
    }
  }

  /**
   * Looks the AppData converter up on the first call and keeps it in the static field; later calls
   * return the kept instance.
   */
  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  private static final TypeConverter<Drawable> getandroid_graphics_drawable_Drawable_type_converter() {
    if (android_graphics_drawable_Drawable_type_converter == null) {
      android_graphics_drawable_Drawable_type_converter = LoganSquare.typeConverterFor(Drawable.class);
    }
    return android_graphics_drawable_Drawable_type_converter;
  }
}
