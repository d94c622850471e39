/*
 * Converts AppList to and from JSON. parse walks one object and passes each field to parseField,
 * which handles only app_list and rank_name. Each app_list element goes through the type converter
 * LoganSquare returns for AppData, in both directions. serialize writes app_list first, then
 * rank_name, and omits either one when it is null.
 */
package com.obbedex.vending.data;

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
  private static TypeConverter<AppData> appDataTypeConverter;
  @Override
  public AppList parse(JsonParser jsonParser) throws IOException {
    AppList instance = new AppList();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // A value that is not an object produces null instead of an AppList.
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(AppList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_list".equals(fieldName)) {
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        ArrayList<AppData> list = new ArrayList<AppData>();
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          // The converter is fetched from LoganSquare for every element rather than kept.
          list.add((AppData) LoganSquare.typeConverterFor(AppData.class).parse(jsonParser));
        }

        instance.setAppList(list);
      } else {
        // A non-array app_list, such as JSON null, sets the list to null rather than to an empty
        // list.
        instance.setAppList((List<AppData>) null);
      }
    } else if ("rank_name".equals(fieldName)) {
      instance.setRankName(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(AppList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    List<AppData> lslot = object.getAppList();
    if (lslot != null) {
      jsonGenerator.a("app_list");
      jsonGenerator.a();
      for (AppData appData : lslot) {
        if (appData != null) {
          // Each app is written through the converter's four-argument form, with a null field name
          // and writeStartAndEnd set to false.
          LoganSquare.typeConverterFor(AppData.class).serialize(appData, null, false, jsonGenerator);
        }
      }
      jsonGenerator.b();
    }
    if (object.getRankName() != null) {
      jsonGenerator.a("rank_name", object.getRankName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }

  private final static TypeConverter<AppData> getAppDataTypeConverter() {
    if (appDataTypeConverter == null) {
      appDataTypeConverter = LoganSquare.typeConverterFor(AppData.class);
    }
    return appDataTypeConverter;
  }
}
