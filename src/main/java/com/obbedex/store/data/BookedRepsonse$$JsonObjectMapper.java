/*
 * Converts BookedRepsonse to and from JSON for LoganSquare with Jackson's streaming API. parse
 * opens the object and passes each key to parseField, which sets the ask_later flag, the
 * server_time long and a pkg_data list whose elements the AppData type converter parses one by
 * one. serialize writes ask_later and server_time unconditionally and the pkg_data array only when
 * the list is non-null.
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

public final class BookedRepsonse$$JsonObjectMapper extends JsonMapper<BookedRepsonse> {
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  @Override
  public BookedRepsonse parse(JsonParser jsonParser) throws IOException {
    BookedRepsonse instance = new BookedRepsonse();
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
  public void parseField(BookedRepsonse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ask_later".equals(fieldName)) {
      // getValueAsBoolean returns false for JSON null or values it cannot convert, the same as an
      // absent key.
      instance.setAskLater(jsonParser.getValueAsBoolean());
    } else if ("pkg_data".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppData> collection1 = new ArrayList<AppData>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppData value;
          // Each element is parsed as it is reached and added even if the result is null, so the
          // list keeps the array's order and length.
          value = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
          collection1.add(value);
        }
        instance.setPkgData(collection1);
      } else {
        // JSON null or a scalar in place of the array leaves pkgData null.
        instance.setPkgData(null);
      }
    } else if ("server_time".equals(fieldName)) {
      instance.setServerTime(jsonParser.getValueAsLong());
    }
  }

  @Override
  public void serialize(BookedRepsonse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("ask_later", object.getAskLater());
    List<AppData> lpkgData = object.getPkgData();
    if (lpkgData != null) {
      jsonGenerator.writeFieldName("pkg_data");
      jsonGenerator.writeStartArray();
      for (AppData pkgData : lpkgData) {
        // Null elements are left out, so a list of three with one null is written as a two-element
        // array.
        if (pkgData != null) {
          // A null name with false writes only the element value, as array entries carry no key.
          LoganSquare.typeConverterFor(AppData.class).serialize(pkgData, null, false, jsonGenerator);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("server_time", object.getServerTime());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
