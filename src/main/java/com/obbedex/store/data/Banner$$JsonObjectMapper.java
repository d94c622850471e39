/*
 * Translates Banner objects to and from JSON for LoganSquare with the Jackson streaming API. parse
 * opens the object and sends each key to parseField, which fills scalars through setters, builds
 * the tags list of strings, hands app_info to the AppData type converter and writes target_type
 * straight into the package-private field, which has no setter. serialize writes the keys back,
 * omitting null references, always emitting the three integers, and taking type from getType,
 * which depends on the video URL.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Banner$$JsonObjectMapper extends JsonMapper<Banner> {
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public Banner parse(JsonParser jsonParser) throws IOException {
    Banner instance = new Banner();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Banner instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_info".equals(fieldName)) {
      // The converter reads the whole app_info value and its result replaces the default AppData
      // that Banner creates.
      instance.setAppInfo(LoganSquare.typeConverterFor(AppData.class).parse(jsonParser));
    } else if ("comment".equals(fieldName)) {
      instance.setComment(jsonParser.getValueAsString(null));
    } else if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("image_url".equals(fieldName)) {
      instance.setImageUrl(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    } else if ("tags".equals(fieldName)) {
      // A non-array value such as JSON null sets tags to null rather than to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value;
          // A JSON null element becomes a null entry and a number is kept as its text, so ["a",
          // null, 3] gives "a", null, "3".
          value = jsonParser.getValueAsString(null);
          collection1.add(value);
        }
        instance.setTags(collection1);
      } else {
        instance.setTags(null);
      }
    } else if ("target".equals(fieldName)) {
      instance.setTarget(jsonParser.getValueAsInt());
    } else if ("target_type".equals(fieldName)) {
      // target_type has no setter, so the field is assigned directly; this compiles because the
      // mapper shares Banner's package.
      instance.targetType = jsonParser.getValueAsInt();
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsInt());
    } else if ("video_url".equals(fieldName)) {
      instance.setVideoUrl(jsonParser.getValueAsString(null));
    } else if ("web_url".equals(fieldName)) {
      instance.setWebUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Banner object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAppInfo() != null) {
      // Passing the key with true makes the converter write the app_info field name before the
      // value.
      LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppInfo(), "app_info", true, jsonGenerator);
    }
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    List<String> ltags = object.getTags();
    if (ltags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String tags : ltags) {
        // Null tags are dropped, so the written array may be shorter than the list.
        if (tags != null) {
          jsonGenerator.writeString(tags);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // The three integers are always written, as 0 when unset.
    jsonGenerator.writeNumberField("target", object.getTarget());
    jsonGenerator.writeNumberField("target_type", object.targetType);
    // The value comes from getType, not the stored type field: a parsed {"type":3} without
    // video_url is written back as "type":0, and any non-empty video_url gives 1.
    jsonGenerator.writeNumberField("type", object.getType());
    if (object.getVideoUrl() != null) {
      jsonGenerator.writeStringField("video_url", object.getVideoUrl());
    }
    if (object.getWebUrl() != null) {
      jsonGenerator.writeStringField("web_url", object.getWebUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
