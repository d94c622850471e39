/*
 * Reads and writes the ticket and url strings of a WechatQrcodeData object. That class has only
 * package-private fields and no accessors, so parseField and serialize read and assign the fields
 * directly. Unknown keys are ignored on input, and null strings are left out on output.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WechatQrcodeResult$WechatQrcodeData$$JsonObjectMapper extends JsonMapper<WechatQrcodeResult.WechatQrcodeData> {

    @Override
    public WechatQrcodeResult.WechatQrcodeData parse(JsonParser jsonParser) throws IOException {
        WechatQrcodeResult.WechatQrcodeData instance = new WechatQrcodeResult.WechatQrcodeData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as JSON null, is skipped and yields null, which the
        // enclosing mapper stores as missing data.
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
    public void parseField(WechatQrcodeResult.WechatQrcodeData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("ticket".equals(fieldName)) {
            // A JSON null yields null, and a number is taken as its text.
            instance.ticket = jsonParser.getValueAsString(null);
        } else if ("url".equals(fieldName)) {
            instance.url = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(WechatQrcodeResult.WechatQrcodeData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Leaving out null keeps a round trip stable, because an absent key parses back to null.
        if (object.ticket != null) {
            jsonGenerator.writeStringField("ticket", object.ticket);
        }
        if (object.url != null) {
            jsonGenerator.writeStringField("url", object.url);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
