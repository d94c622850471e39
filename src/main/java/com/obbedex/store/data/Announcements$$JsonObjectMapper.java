package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * The string literals below are the JSON keys, written in snake_case. Renaming a Java field does
 * not change them.
 */
public final class Announcements$$JsonObjectMapper extends JsonMapper<Announcements> {
    @Override
    public Announcements parse(JsonParser jsonParser) throws IOException {
        Announcements instance = new Announcements();
        if (jsonParser.t() == null) {
            jsonParser.d0();
        }
        // Input that is not START_OBJECT here yields null rather than an empty Announcements.
        if (jsonParser.t() != JsonToken.START_OBJECT) {
            jsonParser.e0();
            return null;
        }

        while (jsonParser.d0() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.n();
            jsonParser.d0();

            parseField(instance, fieldName, jsonParser);
            jsonParser.e0();
        }
        return instance;
    }

    @Override
    public void parseField(Announcements instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("article_id".equals(fieldName)) {
            instance.setArticleId(jsonParser.W());
        } else if ("display_order".equals(fieldName)) {
            instance.setDisplayOrder(jsonParser.W());
        } else if ("announcement_id".equals(fieldName)) {
            instance.setAnnouncementId(jsonParser.W());
        } else if ("browser_location".equals(fieldName)) {
            instance.setBrowserLocation(jsonParser.W());
        } else if ("mobile_url".equals(fieldName)) {
            instance.setMobileUrl(jsonParser.b0(null));
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.b0(null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.b0(null));
        }
    }

    @Override
    public void serialize(Announcements object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c0();
        }


        // Ints are always written, even when 0. Strings are written only when non-null, so a null
        // title is left out and parses back as null.
        jsonGenerator.V("article_id", object.getArticleId());
        jsonGenerator.V("display_order", object.getDisplayOrder());
        jsonGenerator.V("announcement_id", object.getAnnouncementId());
        jsonGenerator.V("browser_location", object.getBrowserLocation());
        if (object.getMobileUrl() != null) {
            jsonGenerator.e0("mobile_url", object.getMobileUrl());
        }
        if (object.getTitle() != null) {
            jsonGenerator.e0("title", object.getTitle());
        }
        if (object.getUrl() != null) {
            jsonGenerator.e0("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.w();
        }
    }
}
