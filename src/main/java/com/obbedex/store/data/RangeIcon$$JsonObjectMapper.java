/*
 * Maps RangeIcon to and from JSON. RangeIcon has no properties, so every key in an incoming object
 * is dropped and the result is an empty instance, while a non-object value such as null gives
 * null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RangeIcon$$JsonObjectMapper extends JsonMapper<RangeIcon> {
  @Override
  public RangeIcon parse(JsonParser jsonParser) throws IOException {
    RangeIcon instance = new RangeIcon();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // skipChildren steps over a whole array here, so a value like [1,2] is consumed rather than
      // left half-read.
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

  /**
   * Empty, matching a class with no properties; each key's value is passed over by the
   * skipChildren call in parse.
   */
  @Override
  public void parseField(RangeIcon instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(RangeIcon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
