/*
 * Maps UserBriefInfo to and from JSON. Its single known key, user_info_icon, holds a nested object
 * that the mapper LoganSquare supplies for UserinfoIcon parses and writes. Other keys are skipped
 * while parsing.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserBriefInfo$$JsonObjectMapper extends JsonMapper<UserBriefInfo> {
    private static final JsonMapper<UserinfoIcon> USER_INFO_ICON_MAPPER = LoganSquare.mapperFor(UserinfoIcon.class);

    @Override
    public UserBriefInfo parse(JsonParser jsonParser) throws IOException {
        UserBriefInfo instance = new UserBriefInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object gives null instead of an empty UserBriefInfo.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Moves past any object or array left unread so the loop resumes at the next key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UserBriefInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("user_info_icon".equals(fieldName)) {
            // Whatever the icon mapper returns is stored, including null for a non-object value.
            instance.setIcon(USER_INFO_ICON_MAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(UserBriefInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // A null icon leaves the key out entirely, so the output may be just an empty object.
        if (object.getIcon() != null) {
            jsonGenerator.writeFieldName("user_info_icon");
            USER_INFO_ICON_MAPPER.serialize(object.getIcon(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
