/*
 * Reads and writes CommonPackageInfo as a JSON object with the keys action_type and url. parse
 * checks that the parser is on an object, then feeds each key to parseField and skips any nested
 * value left over.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CommonPackageInfo$$JsonObjectMapper extends JsonMapper<CommonPackageInfo> {

  @Override
  public CommonPackageInfo parse(JsonParser jsonParser) throws IOException {
    CommonPackageInfo instance = new CommonPackageInfo();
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
  public void parseField(CommonPackageInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("action_type".equals(fieldName)) {
      // getValueAsInt turns a numeric string such as "3" into 3 and gives 0 for values it cannot
      // convert, so a bad action_type reads as 0.
      instance.setActionType(jsonParser.getValueAsInt());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CommonPackageInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeNumberField("action_type", object.getActionType());

    // url is written only when set, while action_type is always emitted, even as 0.
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
