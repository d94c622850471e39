/*
 * Reads and writes a WankaDownloadInfo as a JSON object with the keys apkUrl and
 * download_url_backups. parse checks that the stream sits on an object, then walks its keys and
 * hands each value to parseField. parseField fills the instance through its setters and ignores
 * unknown keys. serialize writes the properties back and leaves out null ones.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WankaDownloadInfo$$JsonObjectMapper extends JsonMapper<WankaDownloadInfo> {

    @Override
    public WankaDownloadInfo parse(JsonParser jsonParser) throws IOException {
        WankaDownloadInfo instance = new WankaDownloadInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as null or an array, is skipped and yields null
        // instead of an instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the rest of an unknown nested value so that the next read lands on a key;
            // after a scalar or a fully read array it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WankaDownloadInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("download_url_backups".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> collection = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(jsonParser.getValueAsString(null));
                }
                instance.setDownloadUrlBackups(collection);
            } else {
                // A non-array value such as null replaces the default empty list with null.
                instance.setDownloadUrlBackups(null);
            }
        } else if ("apkUrl".equals(fieldName)) {
            instance.setApkUrl(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WankaDownloadInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<String> lslist_download_url_backups = object.getDownloadUrlBackups();
        if (lslist_download_url_backups != null) {
            jsonGenerator.writeFieldName("download_url_backups");
            jsonGenerator.writeStartArray();
            for (String _item : lslist_download_url_backups) {
                // Null entries are dropped, so a list of a, null, b is written as an array of two
                // strings.
                if (_item != null) {
                    jsonGenerator.writeString(_item);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getApkUrl() != null) {
            jsonGenerator.writeStringField("apkUrl", object.getApkUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
