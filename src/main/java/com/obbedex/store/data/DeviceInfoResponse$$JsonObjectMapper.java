/*
 * Converts DeviceInfoResponse objects to and from JSON with a streaming Jackson parser and
 * generator, under the LoganSquare JsonMapper contract. parse walks the members of one JSON object
 * and passes each name and value to parseField, which calls the matching setter. The nested
 * "return" object goes through the shared DeviceInfo mapper in both directions.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class DeviceInfoResponse$$JsonObjectMapper extends JsonMapper<DeviceInfoResponse> {
  /**
   * Looked up once and shared by parse and serialize for the nested "return" value.
   */
  private static final JsonMapper<DeviceInfo> COM_MUMU_STORE_DATA_DEVICEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceInfo.class);

  @Override
  public DeviceInfoResponse parse(JsonParser jsonParser) throws IOException {
    DeviceInfoResponse instance = new DeviceInfoResponse();
    // With no current token yet, advancing once puts the parser on the value's first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or a number, yields null. skipChildren
    // consumes an array whole, so the caller's stream stays aligned.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // A parsed nested value leaves the parser on its closing token, where skipChildren does
      // nothing. For an unknown key with an object or array value, it skips the whole subtree.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceInfoResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("return".equals(fieldName)) {
      instance.setDeviceInfo(COM_MUMU_STORE_DATA_DEVICEINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("errcode".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot be read as a number, as with "errcode": null.
      instance.setErrcode(jsonParser.getValueAsInt());
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(DeviceInfoResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getDeviceInfo() != null) {
      jsonGenerator.writeFieldName("return");
      COM_MUMU_STORE_DATA_DEVICEINFO__JSONOBJECTMAPPER.serialize(object.getDeviceInfo(), jsonGenerator, true);
    }
    // errcode is a primitive, so it is written even when 0. A null deviceInfo or message is left
    // out.
    jsonGenerator.writeNumberField("errcode", object.getErrcode());
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
