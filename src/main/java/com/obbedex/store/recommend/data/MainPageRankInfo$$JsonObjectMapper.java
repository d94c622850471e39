/*
 * Converts MainPageRankInfo to and from a JSON object with four integer keys. parse moves the
 * parser onto the object and walks its fields. It hands each value to parseField, which copies the
 * four known keys into the setters and ignores the rest. serialize always writes all four values
 * back through the getters.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MainPageRankInfo$$JsonObjectMapper extends JsonMapper<MainPageRankInfo> {

    @Override
    public MainPageRankInfo parse(JsonParser jsonParser) throws IOException {
        MainPageRankInfo instance = new MainPageRankInfo();
        // A fresh parser has no current token yet, so one step moves it onto the first token of
        // the input.
        if (jsonParser.currentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as an array or JSON null, is skipped whole and
        // yields null rather than an empty instance.
        if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.currentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips nested content under keys parseField ignores, so an object or array value
            // there does not derail the loop; for scalars it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(MainPageRankInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("banners".equals(fieldName)) {
            // getValueAsInt gives 0 for values it cannot read as a number, so "abc" or JSON null
            // leaves the count at 0.
            instance.setBanners(jsonParser.getValueAsInt());
        } else if ("daily_recommend".equals(fieldName)) {
            instance.setDaily_recommend(jsonParser.getValueAsInt());
        } else if ("timeline".equals(fieldName)) {
            instance.setTimeline(jsonParser.getValueAsInt());
        } else if ("top_recommend".equals(fieldName)) {
            instance.setTop_recommend(jsonParser.getValueAsInt());
        }
    }

    @Override
    public void serialize(MainPageRankInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false only the four fields are written, for a caller that has
        // already opened the enclosing object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("banners", object.getBanners());
        jsonGenerator.writeNumberField("daily_recommend", object.getDaily_recommend());
        jsonGenerator.writeNumberField("timeline", object.getTimeline());
        jsonGenerator.writeNumberField("top_recommend", object.getTop_recommend());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
