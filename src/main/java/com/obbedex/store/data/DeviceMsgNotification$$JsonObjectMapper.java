/*
 * Reads and writes DeviceMsgNotification as a JSON object with an "action" string and a nested
 * "params" object. The nested object is handled by the Message mapper kept in a static field.
 * parse loops over the object's members and passes each value to parseField, skipping unknown
 * ones. serialize writes only non-null fields.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class DeviceMsgNotification$$JsonObjectMapper extends JsonMapper<DeviceMsgNotification> {
  private static final JsonMapper<DeviceMsgNotification.Message> COM_MUMU_STORE_DATA_DEVICEMSGNOTIFICATION_MESSAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceMsgNotification.Message.class);

  @Override
  public DeviceMsgNotification parse(JsonParser jsonParser) throws IOException {
    DeviceMsgNotification instance = new DeviceMsgNotification();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null gives null rather than a default instance.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      // skipChildren after each field drops the subtree of any unrecognised object or array value.
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceMsgNotification instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("action".equals(fieldName)) {
      // The new instance starts with action "notify". A missing key keeps that default, while an
      // explicit "action": null replaces it with null.
      instance.setAction(jsonParser.getValueAsString(null));
    } else if ("params".equals(fieldName)) {
      instance.setParams(COM_MUMU_STORE_DATA_DEVICEMSGNOTIFICATION_MESSAGE__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(DeviceMsgNotification object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null action is omitted, so parsing this output back yields "notify" again rather than
    // null.
    if (object.getAction() != null) {
      jsonGenerator.writeStringField("action", object.getAction());
    }
    if (object.getParams() != null) {
      jsonGenerator.writeFieldName("params");
      COM_MUMU_STORE_DATA_DEVICEMSGNOTIFICATION_MESSAGE__JSONOBJECTMAPPER.serialize(object.getParams(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
