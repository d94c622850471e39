/*
 * Maps ArticleCard objects to and from JSON for LoganSquare using the Jackson streaming API. parse
 * checks that the value is an object and then, key by key, lets parseField copy three integers and
 * four strings into the instance through its setters; any other key is passed over. serialize
 * writes the same seven keys in a fixed order, integers first.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ArticleCard$$JsonObjectMapper extends JsonMapper<ArticleCard> {
  @Override
  public ArticleCard parse(JsonParser jsonParser) throws IOException {
    ArticleCard instance = new ArticleCard();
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
      // Consumes nested objects or arrays under keys parseField does not handle, so the loop
      // resumes at the next key of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ArticleCard instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("article_id".equals(fieldName)) {
      // getValueAsInt also accepts numeric strings, so "12" becomes 12, while values it cannot
      // convert become 0.
      instance.setArticleId(jsonParser.getValueAsInt());
    } else if ("display_order".equals(fieldName)) {
      instance.setDisplayOrder(jsonParser.getValueAsInt());
    } else if ("tag_color".equals(fieldName)) {
      instance.setTagColor(jsonParser.getValueAsInt());
    } else if ("tag_type".equals(fieldName)) {
      // getValueAsString(null) returns null for JSON null, leaving the field unset, and returns
      // numbers and booleans as their text, so 7 becomes "7".
      instance.setTagType(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("title_image".equals(fieldName)) {
      instance.setTitleImage(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ArticleCard object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("article_id", object.getArticleId());
    jsonGenerator.writeNumberField("display_order", object.getDisplayOrder());
    jsonGenerator.writeNumberField("tag_color", object.getTagColor());
    // Each string is written only when non-null, so unset strings are absent from the output
    // rather than written as null.
    if (object.getTagType() != null) {
      jsonGenerator.writeStringField("tag_type", object.getTagType());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getTitleImage() != null) {
      jsonGenerator.writeStringField("title_image", object.getTitleImage());
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
