/*
 * Maps a Cookies wrapper to and from a JSON object whose only handled key, cookies, holds an
 * array. Each array element is parsed and written by the mapper LoganSquare returns for Cookie.
 * That mapper is fetched once into a static field, so this class handles only the array around the
 * elements.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Cookies$$JsonObjectMapper extends JsonMapper<Cookies> {

  private static final JsonMapper<Cookie> cookieMapper = LoganSquare.mapperFor(Cookie.class);

  @Override
  public Cookies parse(JsonParser jsonParser) throws IOException {
    Cookies instance = new Cookies();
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
  public void parseField(Cookies instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cookies".equals(fieldName)) {
      // A cookies value that is not an array, JSON null for example, sets the list to null rather
      // than leaving it empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Cookie> list = new ArrayList<Cookie>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Whatever the element mapper returns is added unchecked, in array order.
          Cookie cookie = cookieMapper.parse(jsonParser);
          list.add(cookie);
        }
        instance.setCookies(list);
      } else {
        instance.setCookies(null);
      }
    }
  }

  @Override
  public void serialize(Cookies object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List list = object.getCookies();
    if (list != null) {
      jsonGenerator.writeFieldName("cookies");
      jsonGenerator.writeStartArray();
      // The raw list is cast to List<Cookie>, so an element of another type throws
      // ClassCastException here. Null elements are skipped, so they do not survive a round trip.
      for (Cookie cookie : (List<Cookie>) list) {
        if (cookie != null) {
          cookieMapper.serialize(cookie, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
