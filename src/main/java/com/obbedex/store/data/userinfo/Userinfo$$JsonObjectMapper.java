/*
 * Maps Userinfo to and from JSON. Three nested keys (coupons_info, gifts_info, wallet_info) go
 * through one UserGoodItem mapper, and vip_info goes through the UserVipInfo mapper. parse loops
 * over the object's keys and parseField fills each known one. serialize writes them back under the
 * same keys, leaving out null strings and null nested objects, while it always writes the two
 * booleans.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Userinfo$$JsonObjectMapper extends JsonMapper<Userinfo> {
    /**
     * Both mappers are resolved once per class load; the UserGoodItem one is reused for all three
     * item keys.
     */
    private static final JsonMapper<UserVipInfo> USER_VIP_INFO_MAPPER = LoganSquare.mapperFor(UserVipInfo.class);
    private static final JsonMapper<UserGoodItem> USER_GOOD_ITEM_MAPPER = LoganSquare.mapperFor(UserGoodItem.class);

    @Override
    public Userinfo parse(JsonParser jsonParser) throws IOException {
        Userinfo instance = new Userinfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A JSON null or other non-object returns null rather than an empty Userinfo.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Needed so that an unknown key with an object or array value is skipped in full;
            // after a parsed nested object the parser already sits on its closing brace, so
            // nothing is skipped.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Userinfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("avatar".equals(fieldName)) {
            instance.setAvatar(jsonParser.getValueAsString(null));
        } else if ("coupons_info".equals(fieldName)) {
            // The same mapper serves coupons, gifts and wallet, and each key gets its own
            // UserGoodItem instance.
            instance.setCouponsInfo(USER_GOOD_ITEM_MAPPER.parse(jsonParser));
        } else if ("gifts_info".equals(fieldName)) {
            instance.setGiftsInfo(USER_GOOD_ITEM_MAPPER.parse(jsonParser));
        } else if ("is_bind_mobile".equals(fieldName)) {
            // Assigned directly because Userinfo has no setter for bindMobile; a null or
            // non-boolean value becomes false.
            instance.bindMobile = jsonParser.getValueAsBoolean();
        } else if ("is_realname_verified".equals(fieldName)) {
            instance.realnameVerified = jsonParser.getValueAsBoolean();
        } else if ("user_id".equals(fieldName)) {
            instance.setUserId(jsonParser.getValueAsString(null));
        } else if ("mobile".equals(fieldName)) {
            instance.setMobile(jsonParser.getValueAsString(null));
        } else if ("vip_info".equals(fieldName)) {
            // A null or non-object vip_info stores null, and UserLoginInfo.fromProfile then leaves
            // the VIP level at 0.
            instance.setVipInfo(USER_VIP_INFO_MAPPER.parse(jsonParser));
        } else if ("wallet_info".equals(fieldName)) {
            instance.setWalletInfo(USER_GOOD_ITEM_MAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(Userinfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getAvatar() != null) {
            jsonGenerator.writeStringField("avatar", object.getAvatar());
        }
        if (object.getCouponsInfo() != null) {
            jsonGenerator.writeFieldName("coupons_info");
            USER_GOOD_ITEM_MAPPER.serialize(object.getCouponsInfo(), jsonGenerator, true);
        }
        if (object.getGiftsInfo() != null) {
            jsonGenerator.writeFieldName("gifts_info");
            USER_GOOD_ITEM_MAPPER.serialize(object.getGiftsInfo(), jsonGenerator, true);
        }
        // Written even when false, unlike the nullable string and object fields.
        jsonGenerator.writeBooleanField("is_bind_mobile", object.isBindMobile());
        jsonGenerator.writeBooleanField("is_realname_verified", object.isRealnameVerified());
        if (object.getUserId() != null) {
            jsonGenerator.writeStringField("user_id", object.getUserId());
        }
        if (object.getMobile() != null) {
            jsonGenerator.writeStringField("mobile", object.getMobile());
        }
        if (object.getVipInfo() != null) {
            jsonGenerator.writeFieldName("vip_info");
            USER_VIP_INFO_MAPPER.serialize(object.getVipInfo(), jsonGenerator, true);
        }
        if (object.getWalletInfo() != null) {
            jsonGenerator.writeFieldName("wallet_info");
            USER_GOOD_ITEM_MAPPER.serialize(object.getWalletInfo(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
