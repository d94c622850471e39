/*
 * Converts UpComingGameItemData to and from JSON with Jackson's streaming API in LoganSquare
 * mapper form, one object per call. parse loops over the object's fields and lets parseField copy
 * the six known keys into the instance. Unknown keys are ignored. serialize writes the values
 * back, always including the two numbers and including each string only when it is not null.
 */
package com.obbedex.store.recommend.timeline;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UpComingGameItemData$$JsonObjectMapper extends JsonMapper<UpComingGameItemData> {

  @Override
  public UpComingGameItemData parse(JsonParser jsonParser) throws IOException {
    UpComingGameItemData instance = new UpComingGameItemData();
    // Moves to the first token when parsing starts on a fresh stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A value that is not an object is skipped and yields null, and the timeline mapper stores
      // that null in its list.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes any object or array left under an unrecognized key so the next loop turn starts
      // at a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UpComingGameItemData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
        // getValueAsInt gives 0 for JSON null or a value it cannot convert, and it converts
        // numeric text, so "12" becomes 12. The highlight field below follows the same rule.
        instance.setAppId(jsonParser.getValueAsInt());
    } else if ("highlight".equals(fieldName)) {
        instance.setHighlight(jsonParser.getValueAsInt());
    } else if ("icon".equals(fieldName)) {
        // Yields null for JSON null and for objects or arrays, while numbers and booleans come
        // back as their text.
        instance.setIcon(jsonParser.getValueAsString((String) null));
    } else if ("name".equals(fieldName)) {
        instance.setName(jsonParser.getValueAsString((String) null));
    } else if ("reservation_go_live_time".equals(fieldName)) {
        instance.setReservationGoLiveTime(jsonParser.getValueAsString((String) null));
    } else if ("extra_info".equals(fieldName)) {
        instance.setExtraInfo(jsonParser.getValueAsString((String) null));

    }
  }

  @Override
  public void serialize(UpComingGameItemData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Both numbers are written even when they are 0, so a field missing from the input reads back
    // as an explicit 0.
    jsonGenerator.writeNumberField("app_id", object.getAppId());
    jsonGenerator.writeNumberField("highlight", object.getHighlight());

    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }
    if (object.getName() != null) {
        jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getReservationGoLiveTime() != null) {
        jsonGenerator.writeStringField("reservation_go_live_time", object.getReservationGoLiveTime());
    }
    if (object.getExtraInfo() != null) {
        jsonGenerator.writeStringField("extra_info", object.getExtraInfo());
    }


      if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
