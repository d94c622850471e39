/*
 * Reads and writes UserLoginInfo.UserExtraInfo as a JSON object whose only recognised key is
 * vip_level; the parse loop skips every other key.
 */
package com.obbedex.store.data.user;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserLoginInfo$UserExtraInfo$$JsonObjectMapper extends JsonMapper<UserLoginInfo.UserExtraInfo> {
  @Override
  public UserLoginInfo.UserExtraInfo parse(JsonParser jsonParser) throws IOException {
    UserLoginInfo.UserExtraInfo instance = new UserLoginInfo.UserExtraInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returns null for a JSON null or any non-object value, and UserLoginInfo's mapper then stores
    // that null as extraInfo.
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
  public void parseField(UserLoginInfo.UserExtraInfo instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    // A JSON null or non-numeric value becomes 0 through getValueAsInt.
    if ("vip_level".equals(fieldName)) {
      instance.setVipLevel(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(UserLoginInfo.UserExtraInfo object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // vip_level is always written, so a level of 0 still appears in the output.
    jsonGenerator.writeNumberField("vip_level", object.getVipLevel());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
