/*
 * Moves RankingInfo between JSON and objects. parse reads one object and routes primary_text,
 * secondary_text and banner_url to the matching setters, ignoring any other key. serialize writes
 * the three strings back under the same keys, leaving out any that are null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RankingInfo$$JsonObjectMapper extends JsonMapper<RankingInfo> {
  @Override
  public RankingInfo parse(JsonParser jsonParser) throws IOException {
    RankingInfo instance = new RankingInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads one key, moves onto its value and lets parseField take it. skipChildren then
    // jumps any nested value, so an unknown key holding an object does not end the loop early.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RankingInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("primary_text".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null or a nested object or array, and the text
      // for a number or boolean, e.g. 3 becomes "3".
      instance.setPrimaryText(jsonParser.getValueAsString(null));
    } else if ("secondary_text".equals(fieldName)) {
      instance.setSecondaryText(jsonParser.getValueAsString(null));
    } else if ("banner_url".equals(fieldName)) {
      instance.setBannerUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RankingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null properties are left out rather than written as JSON null, so parsing the output again
    // leaves them null all the same.
    if (object.getPrimaryText() != null) {
      jsonGenerator.writeStringField("primary_text", object.getPrimaryText());
    }
    if (object.getSecondaryText() != null) {
      jsonGenerator.writeStringField("secondary_text", object.getSecondaryText());
    }
    if (object.getBannerUrl() != null) {
      jsonGenerator.writeStringField("banner_url", object.getBannerUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
