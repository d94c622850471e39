/*
 * Reads and writes ActivityCenterResult with the Jackson streaming API. parse walks one JSON
 * object, hands each field's value to parseField, then skips whatever that field left unread; only
 * the "labels" array is understood, and each of its elements goes to the item mapper. serialize
 * writes the same key back, inside its own braces only when asked.
 */
package com.obbedex.store.web.activityCenter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ActivityCenterResult$$JsonObjectMapper extends JsonMapper<ActivityCenterResult> {
  private static final JsonMapper<ActivityCenterItem> COM_MUMU_STORE_WEB_ACTIVITYCENTER_ACTIVITYCENTERITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(ActivityCenterItem.class);

  @Override
  public ActivityCenterResult parse(JsonParser jsonParser) throws IOException {
    ActivityCenterResult instance = new ActivityCenterResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as an array or null, is skipped and gives null rather
    // than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField ignored, e.g. an unknown "meta": {...}, so the next
      // token read is the following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ActivityCenterResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("labels".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ActivityCenterItem> collection = new ArrayList<ActivityCenterItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ActivityCenterItem item = COM_MUMU_STORE_WEB_ACTIVITYCENTER_ACTIVITYCENTERITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection.add(item);
        }
        instance.setActivityCenterItems(collection);
      } else {
        // A labels value that is not an array, such as null, clears the list instead of leaving an
        // empty one.
        instance.setActivityCenterItems(null);
      }
    }
  }

  @Override
  public void serialize(ActivityCenterResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ActivityCenterItem> lslabels = object.getActivityCenterItems();
    if (lslabels != null) {
      jsonGenerator.writeFieldName("labels");
      jsonGenerator.writeStartArray();
      for (ActivityCenterItem lslabelsElement : lslabels) {
        // Null entries are left out, so a three-item list holding one null is written as a
        // two-element array.
        if (lslabelsElement != null) {
          COM_MUMU_STORE_WEB_ACTIVITYCENTER_ACTIVITYCENTERITEM__JSONOBJECTMAPPER.serialize(lslabelsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
