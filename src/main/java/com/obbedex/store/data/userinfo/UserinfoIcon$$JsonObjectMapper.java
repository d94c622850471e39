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

  @Override public void parseField(UserinfoIcon instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("show_reddot".equals(fieldName)) {
      instance.setShowReddot(jsonParser.W());
    }
  }

  @Override
  public void serialize(UserinfoIcon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    jsonGenerator.writeNumberField("show_reddot", object.getShowReddot());
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
