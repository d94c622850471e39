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
    // Same start as the other mappers: d0() runs when there is no current token, and anything but
    // START_OBJECT returns null.
    if (jsonParser.t() == null) {
      jsonParser.d0();
    }
    if (jsonParser.t() != JsonToken.START_OBJECT) {
      jsonParser.e0();
      return null;
    }
    while (jsonParser.d0() != JsonToken.END_OBJECT) {
      final String fieldName = jsonParser.n();
      jsonParser.d0();
      parseField(instance, fieldName, jsonParser);
      jsonParser.e0();
    }
    return instance;
  }

  @Override
  public void parseField(Maker instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Any other key is ignored.
    if ("tag_id".equals(fieldName)) {
      instance.c(jsonParser.W());
    }
    else if ("name".equals(fieldName)) {
      instance.d(jsonParser.b0(null));
    }
  }

  @Override
  public void serialize(Maker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    // tag_id is always written, as 0 when never set, while name is left out when null.
    jsonGenerator.writeNumberField("tag_id", object.a());
    if (object.b() != null) {
      jsonGenerator.writeStringField("name", object.b());
    }
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
