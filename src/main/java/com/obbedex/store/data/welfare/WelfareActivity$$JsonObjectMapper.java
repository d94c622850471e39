/*
 * Converts WelfareActivity to and from a JSON object holding link, image, title and description
 * strings plus level, total and position integers. parse steps through each field and passes it to
 * parseField, which matches known keys and ignores the rest. serialize writes the fields back
 * under fixed keys, optionally inside its own braces.
 */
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
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, JSON null included, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested content of a value that parseField did not consume, such as an unknown
      // object field.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(WelfareActivity instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Both url and link fill the same property. If both appear, the later one in the input wins,
    // and serialize emits only link, so an input url comes back out as link.
    if ("url".equals(fieldName) || "link".equals(fieldName)) {
      // A JSON null or a non-scalar value gives the null default passed here.
      instance.setLink(jsonParser.getValueAsString((String) null));
    } else if ("image_url".equals(fieldName)) {
      instance.setImageUrl(jsonParser.getValueAsString((String) null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString((String) null));
    } else if ("desc".equals(fieldName)) {
      instance.setDesc(jsonParser.getValueAsString((String) null));
    } else if ("level".equals(fieldName)) {
      // A value that cannot be read as a number is stored as 0.
      instance.setLevel(jsonParser.getValueAsInt());
    } else if ("total".equals(fieldName)) {
      instance.setTotal(jsonParser.getValueAsInt());
    } else if ("position".equals(fieldName)) {
      instance.setPosition(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(WelfareActivity object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out of the output, but the three integers are always written, 0
    // included.
    if (object.getLink() != null) {
      jsonGenerator.writeStringField("link", object.getLink());
    }
    if (object.getImageUrl() != null) {
      jsonGenerator.writeStringField("image_url", object.getImageUrl());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getDesc() != null) {
      jsonGenerator.writeStringField("desc", object.getDesc());
    }
    jsonGenerator.writeNumberField("level", object.getLevel());
    jsonGenerator.writeNumberField("total", object.getTotal());
    jsonGenerator.writeNumberField("position", object.getPosition());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
