/*
 * Converts a SearchResult to and from a JSON object with two arrays, "hot" and "result", and reads
 * and writes each element through the AppData type converter. parse moves across the object one
 * key at a time and lets parseField fill the list that matches, skipping unknown keys. serialize
 * writes the lists that are not null, hot first.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class SearchResult$$JsonObjectMapper extends JsonMapper<SearchResult> {
  /**
   * Caches the AppData converter after the getter below fetches it; it is one static field shared
   * by all instances.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public SearchResult parse(JsonParser jsonParser) throws IOException {
    SearchResult instance = new SearchResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field steps over nested data that parseField ignored, so an unknown
    // key with an object or array value does not break the key loop.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    // For each key, an array builds a fresh ArrayList with one element per entry, an empty array
    // gives an empty list, and any other value, including null, sets the field to null.
    if ("hot".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection0 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData collection0Item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection0.add(collection0Item);
        }
        instance.setHot(collection0);
      } else {
        instance.setHot(null);
      }
    } else if ("result".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection1 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData collection1Item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection1.add(collection1Item);
        }
        instance.setResult(collection1);
      } else {
        instance.setResult(null);
      }
    }
  }

  @Override
  public void serialize(SearchResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    java.util.List<AppData> lslist0 = object.getHot();
    if (lslist0 != null) {
      jsonGenerator.writeFieldName("hot");
      jsonGenerator.writeStartArray();

      for (AppData lslist0Item : lslist0) {
        if (lslist0Item != null) {
          LoganSquare.typeConverterFor(AppData.class).serialize(lslist0Item, null, false, jsonGenerator);
        }

      }

      jsonGenerator.writeEndArray();
    }
    java.util.List<AppData> lslist1 = object.getResult();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("result");
      jsonGenerator.writeStartArray();

      for (AppData lslist1Item : lslist1) {
        if (lslist1Item != null) {
          LoganSquare.typeConverterFor(AppData.class).serialize(lslist1Item, null, false, jsonGenerator);
        }

      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
