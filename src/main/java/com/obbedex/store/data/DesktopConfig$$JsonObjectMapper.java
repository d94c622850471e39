/*
 * Parses and writes DesktopConfig, which has no properties. parse accepts any JSON object and
 * returns a fresh empty instance, and serialize writes an empty object.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DesktopConfig$$JsonObjectMapper extends JsonMapper<DesktopConfig> {
  @Override
  public DesktopConfig parse(JsonParser jsonParser) throws IOException {
    DesktopConfig instance = new DesktopConfig();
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
      // parseField reads nothing, so this call consumes any nested object or array value whole.
      // Without it the loop would stop at that value's END_OBJECT instead of the outer one.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DesktopConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(DesktopConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // With writeStartAndEnd false nothing at all is written; with true the output is {}.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
