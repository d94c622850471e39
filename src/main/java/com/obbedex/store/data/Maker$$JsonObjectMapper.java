/*
 * Converts Maker objects to and from JSON through LoganSquare and Jackson. parse checks for an
 * object and walks its keys, sending tag_id and name to the matching setters and ignoring any
 * other key. serialize writes both keys back.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Maker$$JsonObjectMapper extends JsonMapper<Maker> {
  @Override
  public Maker parse(JsonParser jsonParser) throws IOException {
    Maker instance = new Maker();
    // Advances a fresh parser onto its first token. A non-object value such as JSON null gives
    // null.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value under a key that parseField did not consume.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Maker instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag_id".equals(fieldName)) {
      instance.setTagId(jsonParser.getValueAsInt());
    }
    else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Maker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // tag_id is always written, as 0 when unset, while name is written only when non-null.
    jsonGenerator.writeNumberField("tag_id", object.getTagId());
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
