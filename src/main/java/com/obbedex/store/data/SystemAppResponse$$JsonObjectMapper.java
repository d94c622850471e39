/*
 * Converts SystemAppResponse objects to and from JSON under the keys apps, code and msg. Each
 * element of the apps array is delegated to the SystemAppInfo mapper held in a static field, so
 * every array entry becomes one nested SystemAppInfo object. parse drives the token loop and calls
 * parseField once per key. serialize writes the list, then the code, then the message.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SystemAppResponse$$JsonObjectMapper extends JsonMapper<SystemAppResponse> {
    /**
     * Looked up once when the class loads, then shared by every parse and serialize call for
     * nested entries.
     */
    private static final JsonMapper<SystemAppInfo> COM_MUMU_STORE_DATA_SYSTEMAPPINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(SystemAppInfo.class);

    @Override
    public SystemAppResponse parse(JsonParser jsonParser) throws IOException {
        SystemAppResponse systemAppResponse = new SystemAppResponse();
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
            parseField(systemAppResponse, fieldName, jsonParser);
            // Once the apps array has been read fully, the parser sits on END_ARRAY, so this call
            // has nothing left to skip there.
            jsonParser.skipChildren();
        }
        return systemAppResponse;
    }

    @Override
    public void parseField(SystemAppResponse systemAppResponse, String fieldName, JsonParser jsonParser) throws IOException {
        if ("apps".equals(fieldName)) {
            // A JSON array becomes a new ArrayList, and any other value, including null, sets apps
            // to null. Each loop step moves onto an element and lets the nested mapper consume it
            // up to its END_OBJECT. For example, [{"title":"A"},null] yields a list holding one
            // SystemAppInfo and one null entry.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<SystemAppInfo> arrayList = new ArrayList<>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    arrayList.add(COM_MUMU_STORE_DATA_SYSTEMAPPINFO__JSONOBJECTMAPPER.parse(jsonParser));
                }
                systemAppResponse.setApps(arrayList);
                // Returning here stops the array case from falling through to the line that sets
                // apps to null.
                return;
            }
            systemAppResponse.setApps(null);
        } else if ("code".equals(fieldName)) {
            systemAppResponse.setCode(jsonParser.getValueAsInt());
        } else if ("msg".equals(fieldName)) {
            systemAppResponse.setMsg(jsonParser.getValueAsString(null));
        }
    }

    /**
     * Null entries in apps are skipped, so a list parsed from [obj, null] is written back as a
     * one-element array. A null list leaves out the apps key entirely. code is always written and
     * is 0 by default, while a null msg is omitted.
     */
    @Override
    public void serialize(SystemAppResponse systemAppResponse, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<SystemAppInfo> apps = systemAppResponse.getApps();
        if (apps != null) {
            jsonGenerator.writeFieldName("apps");
            jsonGenerator.writeStartArray();
            for (SystemAppInfo info : apps) {
                if (info != null) {
                    COM_MUMU_STORE_DATA_SYSTEMAPPINFO__JSONOBJECTMAPPER.serialize(info, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        jsonGenerator.writeNumberField("code", systemAppResponse.getCode());
        if (systemAppResponse.getMsg() != null) {
            jsonGenerator.writeStringField("msg", systemAppResponse.getMsg());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
