/*
 * Converts a Subject to and from a JSON object that mixes scalar fields, an "app_list" array of
 * AppData, and a "recommend_topics" array whose elements are themselves Subjects. parse checks for
 * an object and passes each key to parseField. parseField reads scalars directly, turns arrays
 * into new lists, and parses nested Subjects with the mapper that LoganSquare returns for Subject.
 * serialize writes the same keys back in a fixed order. It leaves out null strings and lists, but
 * always writes topic_id.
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

public final class Subject$$JsonObjectMapper extends JsonMapper<Subject> {
  /**
   * Holds the AppData converter once the getter below has fetched it; it is static and shared
   * across instances.
   */
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }
  /**
   * Reads and writes each element of recommend_topics, so a Subject can contain Subjects nested to
   * whatever depth the JSON has.
   */
  private static final JsonMapper<Subject> SUBJECT_COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Subject.class);

  @Override
  public Subject parse(JsonParser jsonParser) throws IOException {
    Subject instance = new Subject();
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
  public void parseField(Subject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_list".equals(fieldName)) {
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
    } else if ("intro".equals(fieldName)) {
      instance.setIntro(jsonParser.getValueAsString(null));
    } else if ("topic_id".equals(fieldName)) {
      instance.setTopicId(jsonParser.getValueAsInt());
    } else if ("image".equals(fieldName)) {
      instance.setImage(jsonParser.getValueAsString(null));
    } else if ("topic_name".equals(fieldName)) {
      instance.setTopicName(jsonParser.getValueAsString(null));
    } else if ("short_image".equals(fieldName)) {
      instance.setShortImage(jsonParser.getValueAsString(null));
    } else if ("recommend_topics".equals(fieldName)) {
      // An array builds a new list with one parsed Subject per element. A non-object element
      // parses to null and is still added, so [{}, 5] gives a list of two entries, the second of
      // them null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Subject> collection1 = new ArrayList<Subject>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Subject collection1Item = SUBJECT_COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(collection1Item);
        }
        instance.setRecommendTopics(collection1);
      } else {
        instance.setRecommendTopics(null);
      }
    }
  }

  @Override
  public void serialize(Subject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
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
    if (object.getIntro() != null) {
      jsonGenerator.writeStringField("intro", object.getIntro());
    }
    jsonGenerator.writeNumberField("topic_id", object.getTopicId());
    if (object.getImage() != null) {
      jsonGenerator.writeStringField("image", object.getImage());
    }
    if (object.getTopicName() != null) {
      jsonGenerator.writeStringField("topic_name", object.getTopicName());
    }
    if (object.getShortImage() != null) {
      jsonGenerator.writeStringField("short_image", object.getShortImage());
    }
    java.util.List<Subject> lslist1 = object.getRecommendTopics();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("recommend_topics");
      jsonGenerator.writeStartArray();

      for (Subject lslist1Item : lslist1) {
        if (lslist1Item != null) {
          // Passes true so that each nested Subject gets its own braces inside the array.
          SUBJECT_COM_MUMU_STORE_DATA_SUBJECT__JSONOBJECTMAPPER.serialize(lslist1Item, jsonGenerator, true);
        }

      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
