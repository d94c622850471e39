/*
 * Reads and writes Cookie as JSON with LoganSquare's streaming JsonMapper. parse walks one object
 * token by token and hands each key to parseField, which fills the four string properties through
 * Cookie's setters. serialize writes the same properties back under the same keys (url, value,
 * domain, all), so a round trip keeps every non-null property.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Cookie$$JsonObjectMapper extends JsonMapper<Cookie> {
  @Override
  public Cookie parse(JsonParser jsonParser) throws IOException {
    Cookie instance = new Cookie();
    // A parser that has not been advanced yet has no current token, so parse steps onto the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Anything other than an object, such as JSON null or an array, gives null. skipChildren
      // moves past a whole array so the caller's parser stays in step.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps over a nested object or array value that parseField did not read, so the loop ends
      // at this object's own END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Cookie instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("url".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null or a nested value, and the text for a
      // number or boolean.
      instance.setUrl(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)) {
      instance.setValue(jsonParser.getValueAsString(null));
    } else if ("domain".equals(fieldName)) {
      instance.setDomain(jsonParser.getValueAsString(null));
    } else if ("all".equals(fieldName)) {
      instance.setAll(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Cookie object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (object.getValue() != null) {
      jsonGenerator.writeStringField("value", object.getValue());
    }
    if (object.getDomain() != null) {
      jsonGenerator.writeStringField("domain", object.getDomain());
    }
    if (object.getAll() != null) {
      jsonGenerator.writeStringField("all", object.getAll());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
