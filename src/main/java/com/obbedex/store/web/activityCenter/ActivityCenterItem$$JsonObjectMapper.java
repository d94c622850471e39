/*
 * Converts ActivityCenterItem to and from JSON with Jackson's streaming API for LoganSquare. parse
 * walks one object's fields and hands each value to parseField, which matches the JSON key and
 * calls the setter for it; serialize writes the same keys back.
 */
package com.obbedex.store.web.activityCenter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ActivityCenterItem$$JsonObjectMapper extends JsonMapper<ActivityCenterItem> {
  @Override
  public ActivityCenterItem parse(JsonParser jsonParser) throws IOException {
    ActivityCenterItem object = new ActivityCenterItem();
    // Advances once when the parser hasn't started yet, so a fresh parser works as well as one
    // already positioned on the object's start token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input other than an object, such as an array or a scalar, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips a nested object or array held by an unmatched key, so the loop resumes at the next
      // field name.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ActivityCenterItem object, String fieldName, JsonParser jsonParser) throws IOException {
    // Unmatched keys are ignored. Some keys feed setters with different names: expire_close sets
    // expireSoon and url sets webUrl.
    if ("expire_close".equals(fieldName)) {
      object.setExpireSoon(jsonParser.getBooleanValue());
    } else if ("icon_url".equals(fieldName)) {
      object.setIconUrl(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      object.setId(jsonParser.getIntValue());
    } else if ("selected_icon_url".equals(fieldName)) {
      object.setSelectIconUrl(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      object.setTitle(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)) {
      object.setWebUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ActivityCenterItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The boolean and the id are always written; each string is written only when non-null, so a
    // null title produces no title key.
    jsonGenerator.writeBooleanField("expire_close", object.isExpireSoon());
    if (object.getIconUrl() != null) {
      jsonGenerator.writeStringField("icon_url", object.getIconUrl());
    }
    jsonGenerator.writeNumberField("id", object.getId());
    if (object.getSelectIconUrl() != null) {
      jsonGenerator.writeStringField("selected_icon_url", object.getSelectIconUrl());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getWebUrl() != null) {
      jsonGenerator.writeStringField("url", object.getWebUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
