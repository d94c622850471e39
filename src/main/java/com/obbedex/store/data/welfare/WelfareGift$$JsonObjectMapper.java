/*
 * Maps WelfareGift to and from a JSON object with app_id, name, available_gift_count and icon
 * keys. parse moves to the opening brace, passes each field to parseField and skips whatever that
 * leaves unread. serialize writes the two integers every time and each string only when it is not
 * null.
 */
package com.obbedex.store.data.welfare;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WelfareGift$$JsonObjectMapper extends JsonMapper<WelfareGift> {

  @Override
  public WelfareGift parse(JsonParser jsonParser) throws IOException {
    WelfareGift instance = new WelfareGift();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, including JSON null, is skipped and returns null.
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

  @Override public void parseField(WelfareGift instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
      instance.setAppId(jsonParser.getValueAsInt());
    } else if ("name".equals(fieldName)) {
      // An explicit JSON null replaces the empty-string default with null, and serialize then
      // leaves that name out.
      instance.setName(jsonParser.getValueAsString((String) null));
    } else if ("available_gift_count".equals(fieldName)) {
      instance.setAvailableGiftCount(jsonParser.getValueAsInt());
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(WelfareGift object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Written even when the key was missing on input, in which case it holds 0.
    jsonGenerator.writeNumberField("app_id", object.getAppId());
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeNumberField("available_gift_count", object.getAvailableGiftCount());
    // The default empty icon is still written as an empty string, because only null is skipped.
    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
