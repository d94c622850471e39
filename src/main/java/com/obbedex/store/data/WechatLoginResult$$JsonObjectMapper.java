/*
 * Reads and writes a WechatLoginResult as a JSON object holding a numeric code, a msg string and a
 * nested data object. parseField reads the scalar keys directly and hands the data value to the
 * UserProfile mapper, which reads from the same parser. serialize mirrors this and delegates the
 * nested object the same way.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WechatLoginResult$$JsonObjectMapper extends JsonMapper<WechatLoginResult> {

    /**
     * Looked up once when the class loads and shared by every parse and serialize call.
     */
    private static final JsonMapper<UserProfile> USER_PROFILE_MAPPER = LoganSquare.mapperFor(UserProfile.class);

    @Override
    public WechatLoginResult parse(JsonParser jsonParser) throws IOException {
        WechatLoginResult instance = new WechatLoginResult();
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
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WechatLoginResult instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("code".equals(fieldName)) {
            instance.setCode(jsonParser.getValueAsInt());
        } else if ("data".equals(fieldName)) {
            // The parser stands on the value's first token here; a value that is not an object,
            // such as null, makes the nested parse return null, so data stays null.
            instance.setData(USER_PROFILE_MAPPER.parse(jsonParser));
        } else if ("msg".equals(fieldName)) {
            instance.setMsg(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WechatLoginResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("code", object.getCode());
        if (object.getData() != null) {
            jsonGenerator.writeFieldName("data");
            // Passes true so that the nested mapper writes the braces of the data object itself.
            USER_PROFILE_MAPPER.serialize(object.getData(), jsonGenerator, true);
        }
        if (object.getMsg() != null) {
            jsonGenerator.writeStringField("msg", object.getMsg());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
