/*
 * Converts a StoreConfig to and from a JSON object with three integer fields. parse checks for an
 * object, and parseField sets each recognised key through the matching setter. serialize writes
 * all three numbers every time, because int fields cannot be null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StoreConfig$$JsonObjectMapper extends JsonMapper<StoreConfig> {
  @Override
  public StoreConfig parse(JsonParser jsonParser) throws IOException {
    StoreConfig instance = new StoreConfig();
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
  public void parseField(StoreConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("exposure_sample_threshold".equals(fieldName)) {
      instance.setExposureSampleThreshold(jsonParser.getValueAsInt());
    } else if ("memorial_day_switch".equals(fieldName)) {
      instance.setMemorialDaySwitch(jsonParser.getValueAsInt());
    } else if ("os_switch".equals(fieldName)) {
      instance.setOsSwitch(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(StoreConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeNumberField("exposure_sample_threshold", object.getExposureSampleThreshold());
    jsonGenerator.writeNumberField("memorial_day_switch", object.getMemorialDaySwitch());
    jsonGenerator.writeNumberField("os_switch", object.getOsSwitch());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
