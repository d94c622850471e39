/*
 * Converts TimeLineData to and from JSON with Jackson's streaming parser and generator, in the
 * LoganSquare mapper form. parse walks the fields of one object and hands each to parseField,
 * which fills the title, the foreign title and the app list. List items go to the
 * UpComingGameItemData mapper held in a static field. serialize writes the same three keys and
 * leaves out null values.
 */
package com.obbedex.store.recommend.timeline;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TimeLineData$$JsonObjectMapper extends JsonMapper<TimeLineData> {

	/**
	 * Resolved once through LoganSquare when the class loads and reused for every list item.
	 */
	private static final JsonMapper<UpComingGameItemData> UP_COMING_GAME_ITEM_DATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(UpComingGameItemData.class);

  @Override
  public TimeLineData parse(JsonParser jsonParser) throws IOException {
    TimeLineData instance = new TimeLineData();
    // At the start of a stream there is no current token yet, so the parser is moved to the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any value that is not an object, such as JSON null or an array, is skipped whole and gives
      // null instead of an instance.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever nested value parseField left unread, such as an object under an unknown
      // key, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TimeLineData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<UpComingGameItemData> collection2 = new ArrayList<UpComingGameItemData>();
        // Each element goes through the item mapper, and an element that is not an object becomes
        // a null entry in the list.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          UpComingGameItemData item = UP_COMING_GAME_ITEM_DATA__JSONOBJECTMAPPER.parse(jsonParser);
          collection2.add(item);
        }
        instance.setAppList(collection2);
      }else{
        // A value that is not an array, JSON null included, sets the list to null instead of
        // keeping the default empty list.
        instance.setAppList(null);
      }
    } else if ("foreign_title".equals(fieldName)) {
        instance.setForeignTitle(jsonParser.getValueAsString((String) null));
    } else if ("title".equals(fieldName)) {
        instance.setTitle(jsonParser.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(TimeLineData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When this is false, the caller has already opened the enclosing object and only the fields
    // are written here.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<UpComingGameItemData> lslocalappList = object.getAppList();
    if (lslocalappList != null) {
      jsonGenerator.writeFieldName("app_list");
      jsonGenerator.writeStartArray();
      for (UpComingGameItemData element : lslocalappList) {
        // Null entries are dropped, so they do not survive a write-and-read round trip, and each
        // other element is written as a complete object.
        if (element != null) {
          UP_COMING_GAME_ITEM_DATA__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
      if (object.getForeignTitle() != null) {
          jsonGenerator.writeStringField("foreign_title", object.getForeignTitle());
      }
      if (object.getTitle() != null) {
          jsonGenerator.writeStringField("title", object.getTitle());
      }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
