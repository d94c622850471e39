package com.obbedex.store.data.welfare;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WelfareActivity$$JsonObjectMapper extends JsonMapper<WelfareActivity> {

  @Override
  public WelfareActivity parse(JsonParser jsonParser) throws IOException {
    WelfareActivity instance = new WelfareActivity();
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

  @Override public void parseField(WelfareActivity instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("activity_id".equals(fieldName)) {
      instance.setActivityId(jsonParser.W());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString((String) null));
    } else if ("browser_location".equals(fieldName)) {
      instance.setBrowserLocation(jsonParser.W());
    } else if ("image_url".equals(fieldName)) {
      instance.setImageUrl(jsonParser.getValueAsString((String) null));
    } else if ("time_range_color".equals(fieldName)) {
      instance.setTimeRangeColor(jsonParser.W());
    } else if ("time_range_text".equals(fieldName)) {
      instance.setTimeRangeText(jsonParser.getValueAsString((String) null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(WelfareActivity object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    jsonGenerator.writeNumberField("activity_id", object.getActivityId());
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    jsonGenerator.writeNumberField("browser_location", object.getBrowserLocation());
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    jsonGenerator.writeNumberField("time_range_color", object.getTimeRangeColor());
    if (object.getTimeRangeText() != null) {
      jsonGenerator.writeStringField("time_range_text", object.getTimeRangeText());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
