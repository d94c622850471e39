package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * The string literals below are the JSON keys. Renaming a Java field does not change them.
 */
public final class Activity$$JsonObjectMapper extends JsonMapper<Activity> {

    @Override
    public Activity parse(JsonParser jsonParser) throws IOException {
        Activity instance = new Activity();
        if (jsonParser.t() == null) {
            jsonParser.d0();
        }
        // Input that is not START_OBJECT here yields null rather than an empty Activity.
        if (jsonParser.t() != JsonToken.START_OBJECT) {
            jsonParser.e0();
            return null;
        }
        // Keys are handled one at a time until END_OBJECT. A key that appears twice keeps its last
        // value.
        while (jsonParser.d0() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.n();
            jsonParser.d0();
            parseField(instance, fieldName, jsonParser);
            jsonParser.e0();
        }
        return instance;
    }

    @Override
    public void parseField(Activity instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("article_id".equals(fieldName)) {
            instance.setArticleId(jsonParser.W());
        } else if ("image_url".equals(fieldName)) {
            instance.setImageUrl(jsonParser.b0(null));
        } else if ("activity_id".equals(fieldName)) {
            instance.setActivityId(jsonParser.W());
        } else if ("browser_location".equals(fieldName)) {
            instance.setBrowserLocation(jsonParser.W());
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.b0(null));
        } else if ("time_range_text".equals(fieldName)) {
            instance.setTimeRangeText(jsonParser.b0(null));
        } else if ("time_range_color".equals(fieldName)) {
            instance.setTimeRangeColor(jsonParser.W());
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.b0(null));
        }
    }

    @Override
    public void serialize(Activity object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c0();
        }

        // Int fields are always written, even when 0. Strings are written only when non-null, so a
        // null string is left out and parses back as null.
        jsonGenerator.V("article_id", object.getArticleId());
        if (object.getImageUrl() != null) {
            jsonGenerator.e0("image_url", object.getImageUrl());
        }
        jsonGenerator.V("activity_id", object.getActivityId());
        jsonGenerator.V("browser_location", object.getBrowserLocation());
        if (object.getTitle() != null) {
            jsonGenerator.e0("title", object.getTitle());
        }
        if (object.getTimeRangeText() != null) {
            jsonGenerator.e0("time_range_text", object.getTimeRangeText());
        }
        jsonGenerator.V("time_range_color", object.getTimeRangeColor());
        if (object.getUrl() != null) {
            jsonGenerator.e0("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.w();
        }
    }
}
