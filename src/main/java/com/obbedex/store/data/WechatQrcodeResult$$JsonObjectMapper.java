/*
 * Reads and writes a WechatQrcodeResult as a JSON object with a numeric code, a msg string and a
 * nested data object holding the QR code details. parseField reads the scalars directly and hands
 * the data value to the WechatQrcodeData mapper on the same parser. serialize writes code first,
 * then data and msg when they are not null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WechatQrcodeResult$$JsonObjectMapper extends JsonMapper<WechatQrcodeResult> {

    /**
     * Fetched once through LoganSquare and shared by all calls, so nested reading and writing
     * follow that class's own mapper.
     */
    private static final JsonMapper<WechatQrcodeResult.WechatQrcodeData> QRCODE_DATA_MAPPER = LoganSquare.mapperFor(WechatQrcodeResult.WechatQrcodeData.class);

    @Override
    public WechatQrcodeResult parse(JsonParser jsonParser) throws IOException {
        WechatQrcodeResult instance = new WechatQrcodeResult();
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
    public void parseField(WechatQrcodeResult instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("code".equals(fieldName)) {
            instance.setCode(jsonParser.getValueAsInt());
        } else if ("data".equals(fieldName)) {
            // If data is JSON null or any other non-object, the nested parse skips it and returns
            // null, so getTicket and getUrl later return null.
            instance.setData(QRCODE_DATA_MAPPER.parse(jsonParser));
        } else if ("msg".equals(fieldName)) {
            instance.setMsg(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WechatQrcodeResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // code has no null state, so it is written even when it was never set, as 0.
        jsonGenerator.writeNumberField("code", object.getCode());
        if (object.getData() != null) {
            jsonGenerator.writeFieldName("data");
            QRCODE_DATA_MAPPER.serialize(object.getData(), jsonGenerator, true);
        }
        if (object.getMsg() != null) {
            jsonGenerator.writeStringField("msg", object.getMsg());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
