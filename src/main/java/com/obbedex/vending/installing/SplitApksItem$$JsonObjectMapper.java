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
    if (jsonParser.t() == null) {
      jsonParser.d0();
    }
    if (jsonParser.t() != JsonToken.START_OBJECT) {
      jsonParser.e0();
      return null;
    }
    while (jsonParser.d0() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.n();
      jsonParser.d0();
      parseField(instance, fieldName, jsonParser);
      jsonParser.e0();
    }
    return instance;
  }

  @Override
  public void parseField(SplitApksItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file".equals(fieldName)) {
      instance.setFile(jsonParser.b0(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.b0(null));
    }
  }

  @Override
  public void serialize(SplitApksItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    if (object.getFile() != null) {
      jsonGenerator.writeStringField("file", object.getFile());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
