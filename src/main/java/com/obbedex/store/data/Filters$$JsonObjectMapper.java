/*
 * Converts Filters to and from JSON: five tag lists plus the current selection type, label id and
 * sort type. parse iterates the object's members and calls parseField. parseField builds each list
 * by running an element mapper over every array item; "tag_types" and "tag_specials" both hold
 * Category items. serialize writes the lists through the same element mappers and then writes the
 * selection values. It reads the label id through getSelectedTypeLabelId, whose fallback can
 * change what is written.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Filters$$JsonObjectMapper extends JsonMapper<Filters> {
  private static final JsonMapper<Maker> COM_MUMU_STORE_DATA_MAKER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Maker.class);
  /**
   * The Category mapper serves both "tag_types" and "tag_specials".
   */
  private static final JsonMapper<Category> COM_MUMU_STORE_DATA_CATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Category.class);
  private static final JsonMapper<Sort> COM_MUMU_STORE_DATA_SORT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sort.class);
  private static final JsonMapper<Stuff> COM_MUMU_STORE_DATA_STUFF__JSONOBJECTMAPPER = LoganSquare.mapperFor(Stuff.class);

  @Override
  public Filters parse(JsonParser jsonParser) throws IOException {
    Filters instance = new Filters();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as null produces a null Filters, not a default instance.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Filters instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag_types".equals(fieldName)) {
      // A non-array value, JSON null included, sets the list to null, while an empty array gives
      // an empty list.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Category> collection1 = new ArrayList<Category>();
        // Each nextToken lands on an item's first token, and the element mapper consumes it up to
        // its closing brace. A JSON null item makes the element mapper return null, so the list
        // can hold null entries.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_CATEGORY__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setCategories(collection1);
      } else {
        instance.setCategories(null);
      }
    } else if ("tag_developers".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Maker> collection1 = new ArrayList<Maker>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_MAKER__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setMakers(collection1);
      } else {
        instance.setMakers(null);
      }
    } else if ("mSelectSortType".equals(fieldName)) {
      // sortType and selectedType are assigned directly as public fields. The label id goes
      // through its setter, which stores the value unchanged.
      instance.sortType = jsonParser.getValueAsString(null);
    } else if ("mSelectedType".equals(fieldName)) {
      instance.selectedType = jsonParser.getValueAsInt();
    } else if ("mSelectedTypeLabelId".equals(fieldName)) {
      instance.setSelectedTypeLabelId(jsonParser.getValueAsInt());
    } else if ("sorted_types".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Sort> collection1 = new ArrayList<Sort>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_SORT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setSorts(collection1);
      } else {
        instance.setSorts(null);
      }
    } else if ("tag_specials".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Category> collection1 = new ArrayList<Category>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_CATEGORY__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setSpecialCategories(collection1);
      } else {
        instance.setSpecialCategories(null);
      }
    } else if ("tag_topics".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<Stuff> collection1 = new ArrayList<Stuff>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_STUFF__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setStuffs(collection1);
      } else {
        instance.setStuffs(null);
      }
    }
  }

  @Override
  public void serialize(Filters object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null elements are skipped on output: a list parsed from [null, {...}] is written back with
    // one item.
    List<Category> list1 = object.getCategories();
    if (list1 != null) {
      jsonGenerator.writeFieldName("tag_types");
      jsonGenerator.writeStartArray();
      for (Category element1 : list1) {
        if (element1 != null) {
          COM_MUMU_STORE_DATA_CATEGORY__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Maker> list2 = object.getMakers();
    if (list2 != null) {
      jsonGenerator.writeFieldName("tag_developers");
      jsonGenerator.writeStartArray();
      for (Maker element2 : list2) {
        if (element2 != null) {
          COM_MUMU_STORE_DATA_MAKER__JSONOBJECTMAPPER.serialize(element2, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    String field3 = object.sortType;
    if (field3 != null) {
      jsonGenerator.writeStringField("mSelectSortType", field3);
    }
    // Both ints are always written, including the defaults 0 and -1.
    int field4 = object.getSelectedType();
    jsonGenerator.writeNumberField("mSelectedType", field4);
    // The getter can substitute the first maker's id. Take selectedType 1, a stored id of 5 and
    // makers tagged 7 and 9: "mSelectedTypeLabelId" is written as 7, and parse reads 7 back.
    int field5 = object.getSelectedTypeLabelId();
    jsonGenerator.writeNumberField("mSelectedTypeLabelId", field5);
    List<Sort> list6 = object.getSorts();
    if (list6 != null) {
      jsonGenerator.writeFieldName("sorted_types");
      jsonGenerator.writeStartArray();
      for (Sort element6 : list6) {
        if (element6 != null) {
          COM_MUMU_STORE_DATA_SORT__JSONOBJECTMAPPER.serialize(element6, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Category> list7 = object.getSpecialCategories();
    if (list7 != null) {
      jsonGenerator.writeFieldName("tag_specials");
      jsonGenerator.writeStartArray();
      for (Category element7 : list7) {
        if (element7 != null) {
          COM_MUMU_STORE_DATA_CATEGORY__JSONOBJECTMAPPER.serialize(element7, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Stuff> list8 = object.getStuffs();
    if (list8 != null) {
      jsonGenerator.writeFieldName("tag_topics");
      jsonGenerator.writeStartArray();
      for (Stuff element8 : list8) {
        if (element8 != null) {
          COM_MUMU_STORE_DATA_STUFF__JSONOBJECTMAPPER.serialize(element8, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Closes the object only if this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
