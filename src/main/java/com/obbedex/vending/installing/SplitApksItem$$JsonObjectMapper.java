/*
 * Reads and writes SplitApksItem objects as JSON with the keys file and id, following the same
 * streaming pattern as the manifest mapper. A value that is not an object parses to null, unknown
 * keys are skipped, and null fields are left out when writing.
 */
package com.obbedex.vending.installing;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SplitApksItem$$JsonObjectMapper extends JsonMapper<SplitApksItem> {

  @Override
  public SplitApksItem parse(JsonParser jsonParser) throws IOException {
    SplitApksItem instance = new SplitApksItem();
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
      // Steps past any nested value under a key that parseField ignored.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SplitApksItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file".equals(fieldName)) {
      // Numbers and booleans come back as their text; a JSON null stores null.
      instance.setFile(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SplitApksItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // The manifest mapper passes true for each split_apks element, so every item becomes its own
    // object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getFile() != null) {
      jsonGenerator.writeStringField("file", object.getFile());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
