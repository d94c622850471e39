/*
 * Converts Snapshot to and from JSON. parse reads one object and sends type, url, image_url and
 * cover_url to the setters, and serialize writes them back under those keys. The int type is
 * handled differently from the three strings on both sides.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Snapshot$$JsonObjectMapper extends JsonMapper<Snapshot> {
  @Override
  public Snapshot parse(JsonParser jsonParser) throws IOException {
    Snapshot instance = new Snapshot();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Snapshot instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("type".equals(fieldName)) {
      // getValueAsInt turns a numeric string like "2" into 2 and falls back to 0 for null, objects
      // or non-numeric text, so isImage is false for such a snapshot.
      instance.setType(jsonParser.getValueAsInt());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    } else if ("image_url".equals(fieldName)) {
      instance.setImageUrl(jsonParser.getValueAsString(null));
    } else if ("cover_url".equals(fieldName)) {
      instance.setCoverUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Snapshot object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // type is a primitive and is always written, so a snapshot whose type was never set goes out
    // as "type":0. The string properties, by contrast, are dropped when null.
    jsonGenerator.writeNumberField("type", object.getType());
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    if (object.getCoverUrl() != null) {
      jsonGenerator.writeStringField("cover_url", object.getCoverUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
