/*
 * Converts between JSON manifests and ApkPureXapkJsonData using the Jackson streaming parser under
 * LoganSquare's JsonMapper contract. parse walks one JSON object field by field and hands each
 * value to parseField, which matches snake_case keys to setters. Nested split_apks objects are
 * delegated to the SplitApksItem mapper held in a static field. serialize writes the same keys
 * back, leaving out null strings and null lists but always writing the two int fields.
 */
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
  /**
   * Mapper for split_apks elements, looked up once from LoganSquare when this class loads.
   */
  private static final JsonMapper<SplitApksItem> COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SplitApksItem.class);

  @Override
  public ApkPureXapkJsonData parse(JsonParser jsonParser) throws IOException {
    ApkPureXapkJsonData instance = new ApkPureXapkJsonData();
    // A parser that has not been advanced yet has no current token, so step onto the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // After reading the key, move onto its value so that parseField sees the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value that parseField did not consume, such as an object under an unknown
      // key. After a consumed array or a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ApkPureXapkJsonData instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys not matched here are ignored, leaving the instance field at its default.
    if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.getValueAsString(null));
    } else if ("min_sdk_version".equals(fieldName)) {
      instance.setMinSdkVersion(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jsonParser.getValueAsString(null));
    } else if ("permissions".equals(fieldName)) {
      // A non-array value, including JSON null, stores null rather than an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element is added as a null string.
          collection.add((String) jsonParser.getValueAsString(null));
        }
        instance.setPermissions(collection);
      } else {
        instance.setPermissions(null);
      }
    } else if ("split_apks".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SplitApksItem> collection = new ArrayList<SplitApksItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed by the item mapper; an element that is not an object becomes a
          // null entry.
          collection.add(COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setSplitApks(collection);
      } else {
        instance.setSplitApks(null);
      }
    } else if ("split_configs".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add((String) jsonParser.getValueAsString(null));
        }
        instance.setSplitConfigs(collection);
      } else {
        instance.setSplitConfigs(null);
      }
    } else if ("target_sdk_version".equals(fieldName)) {
      instance.setTargetSdkVersion(jsonParser.getValueAsString(null));
    } else if ("total_size".equals(fieldName)) {
      // getValueAsLong gives 0 for values it cannot convert, and the result is then narrowed to
      // int.
      instance.setTotalSize((int) jsonParser.getValueAsLong());
    } else if ("version_code".equals(fieldName)) {
      instance.setVersionCode(jsonParser.getValueAsString(null));
    } else if ("version_name".equals(fieldName)) {
      instance.setVersionName(jsonParser.getValueAsString(null));
    } else if ("xapk_version".equals(fieldName)) {
      instance.setXapkVersion((int) jsonParser.getValueAsLong());
    }
  }

  @Override
  public void serialize(ApkPureXapkJsonData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, so a caller can place them inside
    // an object it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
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
      jsonGenerator.writeFieldName("permissions");
      jsonGenerator.writeStartArray();
      for (String _item : lslocalPermissions) {
        // Null list elements are dropped, so a list that was read with nulls serializes shorter.
        if (_item != null) {
          jsonGenerator.writeString(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<SplitApksItem> lslocalSplitApks = object.getSplitApks();
    if (lslocalSplitApks != null) {
      jsonGenerator.writeFieldName("split_apks");
      jsonGenerator.writeStartArray();
      for (SplitApksItem _item : lslocalSplitApks) {
        if (_item != null) {
          COM_MUMU_VENDING_INSTALLING_SPLITAPKSITEM__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    List<String> lslocalSplitConfigs = object.getSplitConfigs();
    if (lslocalSplitConfigs != null) {
      jsonGenerator.writeFieldName("split_configs");
      jsonGenerator.writeStartArray();
      for (String _item : lslocalSplitConfigs) {
        if (_item != null) {
          jsonGenerator.writeString(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.getTargetSdkVersion() != null) {
      jsonGenerator.writeStringField("target_sdk_version", object.getTargetSdkVersion());
    }
    // Ints have no null state, so total_size and xapk_version are written even when they are 0.
    jsonGenerator.writeNumberField("total_size", object.getTotalSize());
    if (object.getVersionCode() != null) {
      jsonGenerator.writeStringField("version_code", object.getVersionCode());
    }
    if (object.getVersionName() != null) {
      jsonGenerator.writeStringField("version_name", object.getVersionName());
    }
    jsonGenerator.writeNumberField("xapk_version", object.getXapkVersion());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
