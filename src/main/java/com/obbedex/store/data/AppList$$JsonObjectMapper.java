/*
 * Converts AppList objects to and from JSON for LoganSquare with the Jackson streaming parser and
 * generator. parse checks for an opening object, then walks each key, steps onto its value and
 * hands it to parseField, which fills the matching setter: icons goes through the RangeIcon mapper
 * and each app_list element through the AppData type converter. serialize writes the same four
 * keys back, leaving out null references but always writing rank_id.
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
import java.util.List;

public final class AppList$$JsonObjectMapper extends JsonMapper<AppList> {
  private static final JsonMapper<RangeIcon> RANGEICON__JSONOBJECTMAPPER = LoganSquare.mapperFor(RangeIcon.class);
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public AppList parse(JsonParser jsonParser) throws IOException {
    AppList instance = new AppList();
    // A fresh parser has no current token yet, so one step reaches the first token; a parser
    // already positioned by an outer mapper is left where it is.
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
      // Skips any object or array value that parseField did not consume, such as an unknown key
      // holding {"a":1}; without it the inner keys would be read as keys of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AppList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icons".equals(fieldName)) {
      instance.setIcons(RANGEICON__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("app_list".equals(fieldName)) {
      // Any non-array value, including JSON null, sets the list to null instead of failing.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection1 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData value;
          value = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection1.add(value);
        }
        instance.setAppList(collection1);
      } else {
        instance.setAppList(null);
      }
    } else if ("rank_name".equals(fieldName)) {
      instance.setRankName(jsonParser.getValueAsString(null));
    } else if ("rank_id".equals(fieldName)) {
      instance.setRankId(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(AppList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getIcons() != null) {
      jsonGenerator.writeFieldName("icons");
      RANGEICON__JSONOBJECTMAPPER.serialize(object.getIcons(), jsonGenerator, true);
    }
    List<AppData> lappList = object.getAppList();
    if (lappList != null) {
      jsonGenerator.writeFieldName("app_list");
      jsonGenerator.writeStartArray();
      for (AppData appList : lappList) {
        // Null entries are dropped, so a list [a, null, b] is written as a two-element array.
        if (appList != null) {
          // A null field name with false makes the converter write only the value, since array
          // entries carry no key.
          LoganSquare.typeConverterFor(AppData.class).serialize(appList, null, false, jsonGenerator);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getRankName() != null) {
      jsonGenerator.writeStringField("rank_name", object.getRankName());
    }
    // rank_id is a primitive and is always written, as 0 when never set.
    jsonGenerator.writeNumberField("rank_id", object.getRankId());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
