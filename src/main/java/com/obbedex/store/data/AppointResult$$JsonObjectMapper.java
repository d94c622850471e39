/*
 * Reads and writes AppointResult JSON with Jackson for LoganSquare: parse walks the object's keys
 * and parseField copies app_id, reservation_amount and tips into the instance, while serialize
 * writes them back.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AppointResult$$JsonObjectMapper extends JsonMapper<AppointResult> {
  @Override
  public AppointResult parse(JsonParser jsonParser) throws IOException {
    AppointResult instance = new AppointResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not an object, such as a bare number or null, is skipped and yields null
      // instead of an empty result.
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
  public void parseField(AppointResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
      // Both integers come from getValueAsInt, which gives 0 for values it cannot convert, such as
      // a JSON null.
      instance.setAppId(jsonParser.getValueAsInt());
    } else if ("reservation_amount".equals(fieldName)) {
      instance.setReservationAmount(jsonParser.getValueAsInt());
    } else if ("tips".equals(fieldName)) {
      instance.setTips(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(AppointResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The two integers are always written, so an unset result produces app_id 0 and
    // reservation_amount 0; tips is left out when null.
    jsonGenerator.writeNumberField("app_id", object.getAppId());
    jsonGenerator.writeNumberField("reservation_amount", object.getReservationAmount());
    if (object.getTips() != null) {
      jsonGenerator.writeStringField("tips", object.getTips());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
