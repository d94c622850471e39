/*
 * Converts a SearchEmptyRecommendResult to and from a JSON object that holds one "app_list" array,
 * with each element handled by the AppData type converter that LoganSquare finds. parse checks
 * that the input is an object, then passes each key to parseField, which fills only app_list and
 * skips every other key. serialize writes the list back and leaves the key out when the list is
 * null.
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

public final class SearchEmptyRecommendResult$$JsonObjectMapper extends JsonMapper<SearchEmptyRecommendResult> {
  /**
   * Holds the AppData converter once the getter below has fetched it, and is shared by every
   * instance of this mapper.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public SearchEmptyRecommendResult parse(JsonParser jsonParser) throws IOException {
    SearchEmptyRecommendResult instance = new SearchEmptyRecommendResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, steps onto its value and lets parseField consume it. skipChildren
    // then jumps over any object or array that parseField left unread, so an unknown key such as
    // "extra": {"a": 1} does not knock the loop out of step.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchEmptyRecommendResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_list".equals(fieldName)) {
      // A JSON null or any other non-array value sets appList to null, and an empty array gives an
      // empty list. Each nextToken steps onto the next element, which the converter reads in full,
      // until the closing bracket ends the loop.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection0 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData collection0Item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection0.add(collection0Item);
        }
        instance.setAppList(collection0);
      } else {
        instance.setAppList(null);
      }
    }
  }

  @Override
  public void serialize(SearchEmptyRecommendResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    java.util.List<AppData> lslist0 = object.getAppList();
    if (lslist0 != null) {
      jsonGenerator.writeFieldName("app_list");
      jsonGenerator.writeStartArray();

      for (AppData lslist0Item : lslist0) {
        if (lslist0Item != null) {
          LoganSquare.typeConverterFor(AppData.class).serialize(lslist0Item, null, false, jsonGenerator);
        }

      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
