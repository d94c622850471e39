/*
 * Converts CardGroupTabData to and from JSON. parse requires an object, walks its fields and lets
 * parseField set card_group_id, foreign_name, name and type by key, passing over any other key.
 * serialize writes the two ints every time and the two strings only when non-null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CardGroupTabData$$JsonObjectMapper extends JsonMapper<CardGroupTabData> {
    @Override
    public CardGroupTabData parse(JsonParser parser) throws IOException {
        CardGroupTabData cardGroupTabData = new CardGroupTabData();
        // Advances a fresh parser onto its first token; a parser already on the object is left
        // where it is.
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        // Non-object input, such as JSON null, is skipped and gives null.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();
            parseField(cardGroupTabData, fieldName, parser);
            // An unknown key whose value is an object or array is skipped to its end here, since
            // parseField ignores it.
            parser.skipChildren();
        }
        return cardGroupTabData;
    }

    @Override
    public void parseField(CardGroupTabData cardGroupTabData, String fieldName, JsonParser parser) throws IOException {
        if ("card_group_id".equals(fieldName)) {
            // getValueAsInt gives 0 for a value that cannot be read as a number.
            cardGroupTabData.setCardGroupId(parser.getValueAsInt());
        } else if ("foreign_name".equals(fieldName)) {
            // A JSON null yields null through the default argument, and a number yields its text.
            cardGroupTabData.setForeignName(parser.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            cardGroupTabData.setName(parser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            cardGroupTabData.setType(parser.getValueAsInt());
        }
    }

    @Override
    public void serialize(CardGroupTabData cardGroupTabData, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false the four fields are written into an object the caller
        // opened.
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        generator.writeNumberField("card_group_id", cardGroupTabData.getCardGroupId());
        if (cardGroupTabData.getForeignName() != null) {
            generator.writeStringField("foreign_name", cardGroupTabData.getForeignName());
        }
        if (cardGroupTabData.getName() != null) {
            generator.writeStringField("name", cardGroupTabData.getName());
        }
        generator.writeNumberField("type", cardGroupTabData.getType());
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
