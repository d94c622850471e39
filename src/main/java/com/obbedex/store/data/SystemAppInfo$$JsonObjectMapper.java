/*
 * Converts SystemAppInfo objects to and from JSON using LoganSquare's mapper base and Jackson's
 * streaming parser and generator. Six snake_case keys map to the bean's properties: download_url,
 * force_update_version, intro, pkg_name, title and version_code. parse walks one object token by
 * token and hands each key to parseField, which sets the matching property. serialize writes the
 * properties back under the same keys. Other mappers, such as the SystemAppResponse one, call
 * parse and serialize for nested entries, so the parser must either sit on the object's
 * START_OBJECT or have no current token yet.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SystemAppInfo$$JsonObjectMapper extends JsonMapper<SystemAppInfo> {
    /**
     * Returns a new SystemAppInfo filled from the object at the parser's position, or null when
     * that position is not an object. On return the parser sits on the object's END_OBJECT.
     */
    @Override
    public SystemAppInfo parse(JsonParser jsonParser) throws IOException {
        SystemAppInfo systemAppInfo = new SystemAppInfo();
        // A freshly created parser has no current token, so it is advanced once. A parser handed
        // over by an enclosing mapper is already on the value and is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or a string, yields null.
        // skipChildren steps over a whole array so the caller's position stays consistent.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a key, moves to its value and dispatches it. For example,
        // {"title":"X","version_code":7} sets title to X and versionCode to 7, and the loop stops
        // at the closing brace.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(systemAppInfo, fieldName, jsonParser);
            // For an unknown key whose value is an object or array, this skips the whole value.
            // For scalar values, and for values parseField has already consumed, it does nothing.
            jsonParser.skipChildren();
        }
        return systemAppInfo;
    }

    /**
     * Keys match exactly and case-sensitively, and an unknown key leaves the field at its default.
     * getValueAsString(null) gives null for a JSON null, and getValueAsInt gives 0 when the value
     * can't be read as a number.
     */
    @Override
    public void parseField(SystemAppInfo systemAppInfo, String fieldName, JsonParser jsonParser) throws IOException {
        if ("download_url".equals(fieldName)) {
            systemAppInfo.setDownloadUrl(jsonParser.getValueAsString(null));
        } else if ("force_update_version".equals(fieldName)) {
            systemAppInfo.setForceUpdateVersion(jsonParser.getValueAsInt());
        } else if ("intro".equals(fieldName)) {
            systemAppInfo.setIntro(jsonParser.getValueAsString(null));
        } else if ("pkg_name".equals(fieldName)) {
            systemAppInfo.setPkgName(jsonParser.getValueAsString(null));
        } else if ("title".equals(fieldName)) {
            systemAppInfo.setTitle(jsonParser.getValueAsString(null));
        } else if ("version_code".equals(fieldName)) {
            systemAppInfo.setVersionCode(jsonParser.getValueAsInt());
        }
    }

    /**
     * With writeStartAndEnd false, only the fields are written, so a caller can place them inside
     * an object it has already opened. Null strings are left out, but both ints are always
     * written, so a default object produces {"force_update_version":0,"version_code":0}.
     */
    @Override
    public void serialize(SystemAppInfo systemAppInfo, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (systemAppInfo.getDownloadUrl() != null) {
            jsonGenerator.writeStringField("download_url", systemAppInfo.getDownloadUrl());
        }
        jsonGenerator.writeNumberField("force_update_version", systemAppInfo.getForceUpdateVersion());
        if (systemAppInfo.getIntro() != null) {
            jsonGenerator.writeStringField("intro", systemAppInfo.getIntro());
        }
        if (systemAppInfo.getPkgName() != null) {
            jsonGenerator.writeStringField("pkg_name", systemAppInfo.getPkgName());
        }
        if (systemAppInfo.getTitle() != null) {
            jsonGenerator.writeStringField("title", systemAppInfo.getTitle());
        }
        jsonGenerator.writeNumberField("version_code", systemAppInfo.getVersionCode());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
