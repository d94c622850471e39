/*
 * Converts a SearchRecommendResult to and from a JSON object with two arrays, "discover" and
 * "hot", and reads every element through the AppData type converter. parse confirms that the input
 * is an object and passes each key to parseField. parseField fills the matching list and ignores
 * any other key. serialize writes each list that is not null, discover first and then hot.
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

public final class SearchRecommendResult$$JsonObjectMapper extends JsonMapper<SearchRecommendResult> {
  /**
   * Caches the AppData converter the first time the getter below runs, and is shared by all
   * instances of this mapper.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public SearchRecommendResult parse(JsonParser jsonParser) throws IOException {
    SearchRecommendResult instance = new SearchRecommendResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // After parseField has read the value, skipChildren skips any object or array it did not
    // consume, such as the value of an unknown key. A parsed array leaves the parser on its
    // closing bracket, so skipChildren does nothing there.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchRecommendResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The two keys are handled the same way. An array value becomes a new ArrayList with one
    // converted element per entry, and any other value sets the field to null. When a key appears
    // twice, the later value replaces the earlier one.
    if ("discover".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection0 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData collection0Item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection0.add(collection0Item);
        }
        instance.setDiscover(collection0);
      } else {
        instance.setDiscover(null);
      }
    } else if ("hot".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection1 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData collection1Item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection1.add(collection1Item);
        }
        instance.setHot(collection1);
      } else {
        instance.setHot(null);
      }
    }
  }

  @Override
  public void serialize(SearchRecommendResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    java.util.List<AppData> lslist0 = object.getDiscover();
    if (lslist0 != null) {
      jsonGenerator.writeFieldName("discover");
      jsonGenerator.writeStartArray();

      for (AppData lslist0Item : lslist0) {
        if (lslist0Item != null) {
          LoganSquare.typeConverterFor(AppData.class).serialize(lslist0Item, null, false, jsonGenerator);
        }

      }

      jsonGenerator.writeEndArray();
    }
    // Follows the same steps as discover. Because its key comes second, "hot" always follows
    // "discover" in the output when both lists are set.
    java.util.List<AppData> lslist1 = object.getHot();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("hot");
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
