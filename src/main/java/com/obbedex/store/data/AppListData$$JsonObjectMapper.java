/*
 * Converts AppListData to and from JSON by delegating every nested AppList to the AppList mapper
 * fetched once from LoganSquare. parse opens the object and routes each key through parseField,
 * which builds the recommend_ranks list element by element and reads recommend_app_list as a
 * single object. serialize mirrors this, writing each nested AppList with its own braces and
 * omitting null values.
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

public final class AppListData$$JsonObjectMapper extends JsonMapper<AppListData> {
  private static final JsonMapper<AppList> APPLIST__JSONOBJECTMAPPER = LoganSquare.mapperFor(AppList.class);

  @Override
  public AppListData parse(JsonParser jsonParser) throws IOException {
    AppListData instance = new AppListData();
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
  public void parseField(AppListData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("recommend_ranks".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AppList> collection1 = new ArrayList<AppList>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AppList value;
          // A non-object element makes the nested parse return null, so [{...}, 5] yields a
          // two-entry list whose second entry is null.
          value = APPLIST__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value);
        }
        instance.setRecommendRanks(collection1);
      } else {
        // A JSON null or scalar in place of the array leaves recommendRanks null.
        instance.setRecommendRanks(null);
      }
    } else if ("recommend_app_list".equals(fieldName)) {
      instance.setRecommendAppList(APPLIST__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(AppListData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<AppList> lrecommendRanks = object.getRecommendRanks();
    if (lrecommendRanks != null) {
      jsonGenerator.writeFieldName("recommend_ranks");
      jsonGenerator.writeStartArray();
      for (AppList recommendRanks : lrecommendRanks) {
        // Null entries are skipped on output, so the written array can be shorter than the list.
        if (recommendRanks != null) {
          APPLIST__JSONOBJECTMAPPER.serialize(recommendRanks, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // With both values null the output is just {} when braces are requested.
    if (object.getRecommendAppList() != null) {
      jsonGenerator.writeFieldName("recommend_app_list");
      APPLIST__JSONOBJECTMAPPER.serialize(object.getRecommendAppList(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
