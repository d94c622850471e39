package com.obbedex.vending.installing;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ApkPureXapkJsonData$$JsonObjectMapper extends JsonMapper<ApkPureXapkJsonData> {
  private static final JsonMapper<SplitApksItem> COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SplitApksItem.class);

  @Override
  public ApkPureXapkJsonData parse(JsonParser jsonParser) throws IOException {
    ApkPureXapkJsonData instance = new ApkPureXapkJsonData();
    if (jsonParser.t() == null) {
      jsonParser.d0();
    }
    if (jsonParser.t() != JsonToken.START_OBJECT) {
      jsonParser.e0();
      return null;
    }
    while (jsonParser.d0() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.n();
      jsonParser.d0();
      parseField(instance, fieldName, jsonParser);
      jsonParser.e0();
    }
    return instance;
  }

  @Override
  public void parseField(ApkPureXapkJsonData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.b0(null));
    } else if ("min_sdk_version".equals(fieldName)) {
      instance.setMinSdkVersion(jsonParser.b0(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.b0(null));
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jsonParser.b0(null));
    } else if ("permissions".equals(fieldName)) {
      if (jsonParser.t() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.d0() != JsonToken.END_ARRAY) {
          collection.add((String) jsonParser.b0(null));
        }
        instance.setPermissions(collection);
      } else {
        instance.setPermissions(null);
      }
    } else if ("split_apks".equals(fieldName)) {
      if (jsonParser.t() == JsonToken.START_ARRAY) {
        ArrayList<SplitApksItem> collection = new ArrayList<SplitApksItem>();
        while (jsonParser.d0() != JsonToken.END_ARRAY) {
          collection.add(COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setSplitApks(collection);
      } else {
        instance.setSplitApks(null);
      }
    } else if ("split_configs".equals(fieldName)) {
      if (jsonParser.t() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.d0() != JsonToken.END_ARRAY) {
          collection.add((String) jsonParser.b0(null));
        }
        instance.setSplitConfigs(collection);
      } else {
        instance.setSplitConfigs(null);
      }
    } else if ("target_sdk_version".equals(fieldName)) {
      instance.setTargetSdkVersion(jsonParser.b0(null));
    } else if ("total_size".equals(fieldName)) {
      instance.setTotalSize((int) jsonParser.W());
    } else if ("version_code".equals(fieldName)) {
      instance.setVersionCode(jsonParser.b0(null));
    } else if ("version_name".equals(fieldName)) {
      instance.setVersionName(jsonParser.b0(null));
    } else if ("xapk_version".equals(fieldName)) {
      instance.setXapkVersion((int) jsonParser.W());
    }
  }

  @Override
  public void serialize(ApkPureXapkJsonData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }
    if (object.getMinSdkVersion() != null) {
      jsonGenerator.writeStringField("min_sdk_version", object.getMinSdkVersion());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("package_name", object.getPackageName());
    }
    List<String> lslocalPermissions = object.getPermissions();
    if (lslocalPermissions != null) {
      jsonGenerator.D("permissions");
      jsonGenerator.b0();
      for (String _item : lslocalPermissions) {
        if (_item != null) {
          jsonGenerator.d0(_item);
        }
      }
      jsonGenerator.t();
    }

    List<SplitApksItem> lslocalSplitApks = object.getSplitApks();
    if (lslocalSplitApks != null) {
      jsonGenerator.D("split_apks");
      jsonGenerator.b0();
      for (SplitApksItem _item : lslocalSplitApks) {
        if (_item != null) {
          COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.t();
    }

    List<String> lslocalSplitConfigs = object.getSplitConfigs();
    if (lslocalSplitConfigs != null) {
      jsonGenerator.D("split_configs");
      jsonGenerator.b0();
      for (String _item : lslocalSplitConfigs) {
        if (_item != null) {
          jsonGenerator.d0(_item);
        }
      }
      jsonGenerator.t();
    }

    if (object.getTargetSdkVersion() != null) {
      jsonGenerator.writeStringField("target_sdk_version", object.getTargetSdkVersion());
    }
    jsonGenerator.writeNumberField("total_size", object.getTotalSize());
    if (object.getVersionCode() != null) {
      jsonGenerator.writeStringField("version_code", object.getVersionCode());
    }
    if (object.getVersionName() != null) {
      jsonGenerator.writeStringField("version_name", object.getVersionName());
    }
    jsonGenerator.writeNumberField("xapk_version", object.getXapkVersion());
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
