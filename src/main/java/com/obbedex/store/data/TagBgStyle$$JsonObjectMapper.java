/*
 * Converts TagBgStyle objects to and from JSON using a single key, background, which is read and
 * written directly on the package-private field. The Tag mapper calls parse for a nested style
 * object and calls serialize with writeStartAndEnd true to produce one.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TagBgStyle$$JsonObjectMapper extends JsonMapper<TagBgStyle> {
    @Override
    public TagBgStyle parse(JsonParser jsonParser) throws IOException {
        TagBgStyle tagBgStyle = new TagBgStyle();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value such as null gives a null style, which Tag then stores as its style.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(tagBgStyle, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return tagBgStyle;
    }

    @Override
    public void parseField(TagBgStyle tagBgStyle, String fieldName, JsonParser jsonParser) throws IOException {
        // Any other key is ignored, and a JSON null background stays null.
        if ("background".equals(fieldName)) {
            tagBgStyle.background = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(TagBgStyle tagBgStyle, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        String background = tagBgStyle.background;
        // A null background is left out, so an empty style is written as {}.
        if (background != null) {
            jsonGenerator.writeStringField("background", background);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
