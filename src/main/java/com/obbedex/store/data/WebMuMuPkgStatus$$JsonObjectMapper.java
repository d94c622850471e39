/*
 * Reads and writes a WebMuMuPkgStatus as a flat JSON object of three numbers and two strings.
 * parse walks the object's keys and passes each value to parseField, which sets the matching
 * property and ignores all other keys. serialize writes the properties back in a fixed order.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WebMuMuPkgStatus$$JsonObjectMapper extends JsonMapper<WebMuMuPkgStatus> {

    @Override
    public WebMuMuPkgStatus parse(JsonParser jsonParser) throws IOException {
        WebMuMuPkgStatus instance = new WebMuMuPkgStatus();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Loops key by key until the object closes, and leaves the parser on each value token
        // before parseField runs.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WebMuMuPkgStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("app_id".equals(fieldName)) {
            // Jackson's getValueAsInt coerces numeric text and returns 0 for values it cannot
            // convert, such as null; a key missing from the JSON also leaves the int at 0.
            instance.setAppId(jsonParser.getValueAsInt());
        } else if ("detail_call_entry".equals(fieldName)) {
            instance.setDetailCallEntry(jsonParser.getValueAsString(null));
        } else if ("download_percent".equals(fieldName)) {
            instance.setDownloadPercent(jsonParser.getValueAsInt());
        } else if ("package_name".equals(fieldName)) {
            instance.setPackageName(jsonParser.getValueAsString(null));
        } else if ("pkg_status".equals(fieldName)) {
            instance.setPkgStatus(jsonParser.getValueAsInt());
        }
    }

    @Override
    public void serialize(WebMuMuPkgStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Numbers are always written, so an app_id that was never set appears as 0, while null
        // strings are left out.
        jsonGenerator.writeNumberField("app_id", object.getAppId());
        if (object.getDetailCallEntry() != null) {
            jsonGenerator.writeStringField("detail_call_entry", object.getDetailCallEntry());
        }
        jsonGenerator.writeNumberField("download_percent", object.getDownloadPercent());
        if (object.getPackageName() != null) {
            jsonGenerator.writeStringField("package_name", object.getPackageName());
        }
        jsonGenerator.writeNumberField("pkg_status", object.getPkgStatus());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
