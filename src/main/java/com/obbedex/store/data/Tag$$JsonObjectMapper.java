/*
 * Converts Tag objects to and from JSON. The app_type and tag_type keys feed the game-type and
 * label-type properties, and name and tag_id fill the name and id. The style key is handed to the
 * TagBgStyle mapper kept in a static field, which parses and writes the nested object. parse loops
 * over keys and calls parseField for each; serialize always writes the ints and writes name and
 * style only when they are set.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Tag$$JsonObjectMapper extends JsonMapper<Tag> {
    /**
     * Nested style mapper, looked up once at class load and shared by all calls.
     */
    private static final JsonMapper<TagBgStyle> COM_MUMU_STORE_DATA_TAGBGSTYLE__JSONOBJECTMAPPER = LoganSquare.mapperFor(TagBgStyle.class);

    @Override
    public Tag parse(JsonParser jsonParser) throws IOException {
        Tag tag = new Tag();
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
            parseField(tag, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return tag;
    }

    @Override
    public void parseField(Tag tag, String fieldName, JsonParser jsonParser) throws IOException {
        // app_type pairs with setGameType and tag_type with setLabelType. serialize uses the same
        // pairing, so renaming either key means changing both methods.
        if ("app_type".equals(fieldName)) {
            tag.setGameType(jsonParser.getValueAsInt());
        } else if ("tag_type".equals(fieldName)) {
            tag.setLabelType(jsonParser.getValueAsInt());
        } else if ("name".equals(fieldName)) {
            tag.setName(jsonParser.getValueAsString(null));
        } else if ("tag_id".equals(fieldName)) {
            tag.setTagId(jsonParser.getValueAsInt());
        } else if ("style".equals(fieldName)) {
            // The nested mapper consumes the whole style object and leaves the parser on its
            // END_OBJECT, so the later skipChildren in parse has nothing to skip. A JSON null
            // style gives a null style.
            tag.setStyle(COM_MUMU_STORE_DATA_TAGBGSTYLE__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(Tag tag, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("app_type", tag.getGameType());
        jsonGenerator.writeNumberField("tag_type", tag.getLabelType());
        if (tag.getName() != null) {
            jsonGenerator.writeStringField("name", tag.getName());
        }
        jsonGenerator.writeNumberField("tag_id", tag.getTagId());
        // The field name is written first, and the nested mapper opens and closes its own object,
        // giving "style":{"background":...}.
        if (tag.getStyle() != null) {
            jsonGenerator.writeFieldName("style");
            COM_MUMU_STORE_DATA_TAGBGSTYLE__JSONOBJECTMAPPER.serialize(tag.getStyle(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
