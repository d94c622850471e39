/*
 * Maps CardGroupData to and from JSON, reading and writing each element of the cards array with
 * the CardData mapper. parse walks the object's fields and parseField assigns them by key.
 * serialize writes card_group_id and type every time, and writes cards, foreign_name and name only
 * when they are non-null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CardGroupData$$JsonObjectMapper extends JsonMapper<CardGroupData> {
    /**
     * Shared CardData mapper, looked up once when the class loads and used for both reading and
     * writing the cards array.
     */
    private static final JsonMapper<CardData> COM_MUMU_STORE_RECOMMEND_DATA_CARDDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(CardData.class);

    @Override
    public CardGroupData parse(JsonParser parser) throws IOException {
        CardGroupData cardGroupData = new CardGroupData();
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        // Non-object input is skipped and returns null; inside a cards array this turns a
        // non-object element into a null entry.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();
            parseField(cardGroupData, fieldName, parser);
            // Skips the rest of any object or array value parseField left unread, keeping the loop
            // on the next field name.
            parser.skipChildren();
        }
        return cardGroupData;
    }

    @Override
    public void parseField(CardGroupData cardGroupData, String fieldName, JsonParser parser) throws IOException {
        if ("card_group_id".equals(fieldName)) {
            cardGroupData.setCardGroupId(parser.getValueAsInt());
        } else if ("cards".equals(fieldName)) {
            // "cards": null or a non-array value replaces the initial empty list with null, after
            // which hasCards returns false; an empty array gives an empty list.
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList cards = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    cards.add((CardData) COM_MUMU_STORE_RECOMMEND_DATA_CARDDATA__JSONOBJECTMAPPER.parse(parser));
                }
                cardGroupData.setCards(cards);
                return;
            }
            cardGroupData.setCards(null);
        } else if ("foreign_name".equals(fieldName)) {
            cardGroupData.setForeignName(parser.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            cardGroupData.setName(parser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            cardGroupData.setType(parser.getValueAsInt());
        }
    }

    @Override
    public void serialize(CardGroupData cardGroupData, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        generator.writeNumberField("card_group_id", cardGroupData.getCardGroupId());
        List cards = cardGroupData.getCards();
        if (cards != null) {
            generator.writeFieldName("cards");
            generator.writeStartArray();
            Iterator it = cards.iterator();
            while (it.hasNext()) {
                // Elements must be CardData; any other type in the raw list throws
                // ClassCastException.
                CardData cardData = (CardData) it.next();
                // Null entries are dropped, so the written array can be shorter than the list.
                if (cardData != null) {
                    COM_MUMU_STORE_RECOMMEND_DATA_CARDDATA__JSONOBJECTMAPPER.serialize(cardData, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if (cardGroupData.getForeignName() != null) {
            generator.writeStringField("foreign_name", cardGroupData.getForeignName());
        }
        if (cardGroupData.getName() != null) {
            generator.writeStringField("name", cardGroupData.getName());
        }
        generator.writeNumberField("type", cardGroupData.getType());
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
