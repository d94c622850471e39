/*
 * Converts UserLoginInfo to and from JSON with the Jackson streaming API. parse walks one object
 * token by token and hands each field to parseField, and serialize writes the fields back under
 * the same keys. The nested user_extra_info object goes through the mapper held in
 * USER_EXTRA_INFO_MAPPER in both directions. String and Boolean fields are left out when null,
 * while platform_user_id is always written.
 */
package com.obbedex.store.data.user;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserLoginInfo$$JsonObjectMapper extends JsonMapper<UserLoginInfo> {
    /**
     * Looked up once when the class loads and shared by every parse and serialize call.
     */
    private static final JsonMapper<UserLoginInfo.UserExtraInfo> USER_EXTRA_INFO_MAPPER = LoganSquare.mapperFor(UserLoginInfo.UserExtraInfo.class);

    @Override
    public UserLoginInfo parse(JsonParser jsonParser) throws IOException {
        UserLoginInfo instance = new UserLoginInfo();
        // A fresh parser has no current token, so it is advanced once; a parser already positioned
        // by an outer mapper is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, yields null;
        // skipChildren moves past an array or object so the caller's parser stays in step.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any object or array value that parseField left unread, for example under an
            // unknown key, so the next nextToken lands on the next field name or on the closing
            // brace.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UserLoginInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("mAccount".equals(fieldName)) {
            instance.setAccount(jsonParser.getValueAsString(null));
        } else if ("user_id".equals(fieldName)) {
            instance.setUserId(jsonParser.getValueAsString(null));
        } else if ("has_user_extra_info".equals(fieldName)) {
            // A JSON null stores null rather than false; any other value goes through
            // getValueAsBoolean.
            instance.setHasUserExtraInfo(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsBoolean() : null);
        } else if ("platform_user_id".equals(fieldName)) {
            instance.setPlatformUserId(jsonParser.getValueAsInt());
        } else if ("ticket".equals(fieldName)) {
            instance.setTicket(jsonParser.getValueAsString(null));
        } else if ("token".equals(fieldName)) {
            instance.setToken(jsonParser.getValueAsString(null));
        } else if ("user_extra_info".equals(fieldName)) {
            // Assigned to the field directly because UserLoginInfo has no setter for it; a
            // non-object value here leaves extraInfo null.
            instance.extraInfo = USER_EXTRA_INFO_MAPPER.parse(jsonParser);
        }
    }

    @Override
    public void serialize(UserLoginInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // When false, only the fields are written, so a caller can place them inside an object it
        // has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getAccount() != null) {
            jsonGenerator.writeStringField("mAccount", object.getAccount());
        }
        if (object.getUserId() != null) {
            jsonGenerator.writeStringField("user_id", object.getUserId());
        }
        if (object.getHasUserExtraInfo() != null) {
            jsonGenerator.writeBooleanField("has_user_extra_info", object.getHasUserExtraInfo());
        }
        // Written even when never set, as the int default 0.
        jsonGenerator.writeNumberField("platform_user_id", object.getPlatformUserId());
        if (object.getTicket() != null) {
            jsonGenerator.writeStringField("ticket", object.getTicket());
        }
        if (object.getToken() != null) {
            jsonGenerator.writeStringField("token", object.getToken());
        }
        if (object.extraInfo != null) {
            jsonGenerator.writeFieldName("user_extra_info");
            USER_EXTRA_INFO_MAPPER.serialize(object.extraInfo, jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
