/*
 * Reads and writes UserinfoIcon as a JSON object holding one show_reddot number, using Jackson's
 * streaming parser and generator. parse walks the object's fields and passes each one to
 * parseField, while serialize writes the field back, optionally inside braces.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserinfoIcon$$JsonObjectMapper extends JsonMapper<UserinfoIcon> {

  @Override
  public UserinfoIcon parse(JsonParser jsonParser) throws IOException {
    UserinfoIcon instance = new UserinfoIcon();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null or an array, is skipped whole and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array left under the current value, so an unknown structured
      // field is passed over entirely.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(UserinfoIcon instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("show_reddot".equals(fieldName)) {
      // getValueAsInt gives 0 for a value it cannot convert, and a missing key leaves the default
      // of 1.
      instance.setShowReddot(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(UserinfoIcon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("show_reddot", object.getShowReddot());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
