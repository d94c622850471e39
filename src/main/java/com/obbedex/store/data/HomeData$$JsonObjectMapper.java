/*
 * Reads and writes HomeData as JSON through LoganSquare. parse walks one object and hands each key
 * to parseField. For the three list keys, parseField builds an ArrayList and parses each element
 * with the Banner or Subject mapper or the AppData type converter. serialize writes the same keys
 * back, passing each element to the same helpers. The Banner and Subject mappers are looked up
 * once, when the class is initialized, and shared by every call.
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

public final class HomeData$$JsonObjectMapper extends JsonMapper<HomeData> {
  /**
   * Resolved at class initialization, so LoganSquare must already be able to supply mappers for
   * Banner and Subject.
   */
  private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
  private static final JsonMapper<Subject> COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Subject.class);

  /**
   * Set on the first call to the getter below and reused after that. It stays null until then.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }
  @Override
  public HomeData parse(JsonParser jsonParser) throws IOException {
    HomeData instance = new HomeData();
    // Same entry steps as the other mappers: advance onto the first token if needed, and return
    // null for anything that is not an object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a list field the parser already sits on END_ARRAY, so this skips nothing there. It
      // only matters for nested values under unknown keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(HomeData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("banners".equals(fieldName)) {
      // An array gives a new list, which is empty for []. Any other value, including JSON null,
      // sets the field to null. Each element is parsed from its own first token, and whatever the
      // mapper returns is added as is.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<Banner> collection1 = new ArrayList<Banner>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              Banner collection1_item = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
              collection1.add(collection1_item);
          }
          instance.setBanners(collection1);
      }
      else {
          instance.setBanners(null);
      }
    }
    else if ("reservation_image_url".equals(fieldName)) {
      instance.setReservationImageUrl(jsonParser.getValueAsString(null));
    }
    else if ("reserve_app_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<AppData> collection1 = new ArrayList<AppData>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              // AppData elements are read through a TypeConverter rather than a JsonMapper,
              // starting at the element's current token.
              AppData collection1_item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
              collection1.add(collection1_item);
          }
          instance.setReserveAppList(collection1);
      }
      else {
          instance.setReserveAppList(null);
      }
    }
    else if ("recommend_topics".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<Subject> collection1 = new ArrayList<Subject>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              Subject collection1_item = COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER.parse(jsonParser);
              collection1.add(collection1_item);
          }
          instance.setRecommendTopics(collection1);
      }
      else {
          instance.setRecommendTopics(null);
      }
    }
  }

  @Override
  public void serialize(HomeData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The raw lists are cast without a check, so an element of another type throws
    // ClassCastException in the loop. A null list leaves the key out entirely, while an empty list
    // writes [].
    List<Banner> collection1 = (List<Banner>) object.getBanners();
    if (collection1 != null) {
      jsonGenerator.writeFieldName("banners");
      jsonGenerator.writeStartArray();
      for (Banner banner : collection1) {
        // Null elements are skipped, so a list of [a, null, b] is written as two items.
        if (banner != null) {
          COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(banner, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getReservationImageUrl() != null) {
      jsonGenerator.writeStringField("reservation_image_url", object.getReservationImageUrl());
    }
    List<AppData> collection2 = (List<AppData>) object.getReserveAppList();
    if (collection2 != null) {
      jsonGenerator.writeFieldName("reserve_app_list");
      jsonGenerator.writeStartArray();
      for (AppData appData : collection2) {
        if (appData != null) {
          // A null field name with false tells the converter to write a bare value inside the
          // array rather than a named field.
          LoganSquare.typeConverterFor(AppData.class).serialize(appData, null, false, jsonGenerator);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Subject> collection3 = (List<Subject>) object.getRecommendTopics();
    if (collection3 != null) {
      jsonGenerator.writeFieldName("recommend_topics");
      jsonGenerator.writeStartArray();
      for (Subject subject : collection3) {
        if (subject != null) {
          COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER.serialize(subject, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
