/*
 * Maps DeviceMsgNotification.Message to a flat JSON object with four string keys: "app_name",
 * "content", "package" and "title". parse reads members until the closing brace and routes each
 * one to parseField. Unknown keys are ignored. serialize writes back only the non-null strings
 * under the same keys, so the two methods round-trip.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class DeviceMsgNotification$Message$$JsonObjectMapper extends JsonMapper<DeviceMsgNotification.Message> {

  @Override
  public DeviceMsgNotification.Message parse(JsonParser jsonParser) throws IOException {
    DeviceMsgNotification.Message instance = new DeviceMsgNotification.Message();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // JSON null or any other non-object value yields null.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Drops the inner tokens of any object or array value so they never reach the loop as field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceMsgNotification.Message instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_name".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null and for object or array values.
      instance.setAppName(jsonParser.getValueAsString(null));
    } else if ("content".equals(fieldName)) {
      instance.setContent(jsonParser.getValueAsString(null));
    } else if ("package".equals(fieldName)) {
      // The "package" key is stored as packageName, because "package" is a Java keyword.
      instance.setPackageName(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(DeviceMsgNotification.Message object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object and these keys are written
    // into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAppName() != null) {
      jsonGenerator.writeStringField("app_name", object.getAppName());
    }
    if (object.getContent() != null) {
      jsonGenerator.writeStringField("content", object.getContent());
    }
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("package", object.getPackageName());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
