/*
 * Reads and writes CardData JSON objects with Jackson's streaming API under LoganSquare's
 * JsonMapper contract. parse loops over the object's fields and passes each value to parseField,
 * which sets the matching property. In parseField, app_info goes through the TypeConverter
 * LoganSquare holds for AppData, and tags is read as an array of strings. serialize writes the
 * keys in the same order as parseField checks them. It always emits the int fields and skips null
 * strings, a null tag list and a null app info.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.AppData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CardData$$JsonObjectMapper extends JsonMapper<CardData> {
    /**
     * Cache for the AppData converter, empty until the accessor below first runs.
     */
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

    /**
     * Looks the converter up from LoganSquare on the first call and returns the cached instance
     * afterwards.
     */
    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    @Override
    public CardData parse(JsonParser parser) throws IOException {
        CardData cardData = new CardData();
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        // A non-object value, such as JSON null, is skipped and gives null rather than an empty
        // CardData.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();
            parseField(cardData, fieldName, parser);
            // Skips any unread object or array value, so unknown nested keys do not throw off the
            // field loop.
            parser.skipChildren();
        }
        return cardData;
    }

    @Override
    public void parseField(CardData cardData, String fieldName, JsonParser parser) throws IOException {
        if ("app_info".equals(fieldName)) {
            // The converter reads the value at the current token; because CardData starts with a
            // non-null AppData, only a present app_info key replaces it.
            cardData.setAppInfo((AppData) LoganSquare.typeConverterFor(AppData.class).parse(parser));
        } else if ("card_id".equals(fieldName)) {
            cardData.setCardId(parser.getValueAsInt());
        } else if ("image_url".equals(fieldName)) {
            cardData.setImageUrl(parser.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            cardData.setName(parser.getValueAsString(null));
        } else if ("tags".equals(fieldName)) {
            // A non-array value, including JSON null, sets tags to null. Elements go through
            // getValueAsString(null), so 3 becomes "3" and a JSON null element becomes a null
            // entry.
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList tags = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    tags.add(parser.getValueAsString(null));
                }
                cardData.setTags(tags);
                return;
            }
            cardData.setTags(null);
        } else if ("target_id".equals(fieldName)) {
            cardData.setTargetId(parser.getValueAsInt());
        } else if ("target_type".equals(fieldName)) {
            cardData.setTargetType(parser.getValueAsInt());
        } else if ("title".equals(fieldName)) {
            cardData.setTitle(parser.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            // Like the other int keys, a missing or non-numeric value leaves 0 (default) or gives
            // 0 from getValueAsInt.
            cardData.setType(parser.getValueAsInt());
        } else if ("url".equals(fieldName)) {
            cardData.setUrl(parser.getValueAsString(null));
        } else if ("video_url".equals(fieldName)) {
            cardData.setVideoUrl(parser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(CardData cardData, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        if (cardData.getAppInfo() != null) {
            // Passing true makes the converter write the "app_info" field name itself before the
            // value.
            LoganSquare.typeConverterFor(AppData.class).serialize(cardData.getAppInfo(), "app_info", true, generator);
        }
        generator.writeNumberField("card_id", cardData.getCardId());
        if (cardData.getImageUrl() != null) {
            generator.writeStringField("image_url", cardData.getImageUrl());
        }
        if (cardData.getName() != null) {
            generator.writeStringField("name", cardData.getName());
        }
        List tags = cardData.getTags();
        if (tags != null) {
            generator.writeFieldName("tags");
            generator.writeStartArray();
            Iterator it = tags.iterator();
            while (it.hasNext()) {
                // Elements must be Strings; another type in the raw list throws
                // ClassCastException.
                String tag = (String) it.next();
                // Null entries are skipped, so a parsed ["a", null] is written as ["a"].
                if (tag != null) {
                    generator.writeString(tag);
                }
            }
            generator.writeEndArray();
        }
        generator.writeNumberField("target_id", cardData.getTargetId());
        generator.writeNumberField("target_type", cardData.getTargetType());
        if (cardData.getTitle() != null) {
            generator.writeStringField("title", cardData.getTitle());
        }
        generator.writeNumberField("type", cardData.getType());
        if (cardData.getUrl() != null) {
            generator.writeStringField("url", cardData.getUrl());
        }
        if (cardData.getVideoUrl() != null) {
            generator.writeStringField("video_url", cardData.getVideoUrl());
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
