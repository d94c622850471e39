/*
 * Parses one flat JSON object into SearchMixData plus an optional nested AppData. Each key is
 * first offered to the SearchMixData setters, and any key they reject goes to the shared AppData
 * mapper. Serialising reverses this: the AppData fields are written into the same object as the
 * SearchMixData fields. Exceptions raised by individual fields are printed and skipped, so one bad
 * value does not stop the object being read.
 */
package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppData$$JsonObjectMapper;

import java.io.IOException;

/**
 * Maps JSON to SearchMixData. Keys it does not recognise are passed to the AppData mapper and
 * collected into one AppData.
 */
public class SearchMixData$$JsonObjectMapper extends JsonMapper<SearchMixData> implements TypeConverter<SearchMixData> {

    /**
     * A single static instance that handles both reading and writing of the embedded AppData.
     */
    private final static AppData$$JsonObjectMapper appData$$JsonObjectMapper = new AppData$$JsonObjectMapper();

    /**
     * The webUrl parameter carries the field name. Exceptions are printed so that a bad AppData
     * field leaves the remaining keys still parsed.
     */
    private void parseFieldWithAppData(AppData _object, String webUrl, JsonParser jsonParser) {
        try {
            if (_object != null) {
                appData$$JsonObjectMapper.parseField(_object, webUrl, jsonParser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the key belongs to SearchMixData and false when it should go to AppData.
     * An exception is printed and counts as handled, so that key is not passed on to AppData.
     */
    private boolean parseFieldWithoutAppData(SearchMixData _object, String fieldName, JsonParser jsonParser) {
        // getValueAsInt and getValueAsLong return 0 for values they cannot convert, and
        // getValueAsString returns null for objects and arrays, so odd input gives defaults rather
        // than errors.
        try {
            if ("image_url".equals(fieldName)) {
                _object.setImageUrl(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("target".equals(fieldName)) {
                _object.setTarget(jsonParser.getValueAsInt());
                return true;
            } else if ("target_type".equals(fieldName)) {
                _object.setTargetType(jsonParser.getValueAsInt());
                return true;
            } else if ("title".equals(fieldName)) {
                _object.setTitle(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("url".equals(fieldName)) {
                _object.setUrl(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("valid_time_from".equals(fieldName)) {
                _object.setValidTimeFrom(jsonParser.getValueAsLong());
                return true;
            } else if ("valid_time_to".equals(fieldName)) {
                _object.setValidTimeTo(jsonParser.getValueAsLong());
                return true;
            } else if ("video_url".equals(fieldName)) {
                _object.setVideoUrl(jsonParser.getValueAsString((String) null));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public SearchMixData parse(JsonParser jsonParser) throws IOException {
        SearchMixData _object = new SearchMixData();
        // Created lazily, so input containing only SearchMixData keys leaves appData null.
        AppData appData = null;
        // A fresh parser has no current token yet, so it is advanced to the first one.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as a null literal or an array, is skipped entirely and
        // gives null rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            // Example: {"title":"x","name":"y"} sets title on _object, sends "name" to a newly
            // created AppData, and that AppData is attached after the loop.
            if (!parseFieldWithoutAppData(_object, fieldName, jsonParser)) {
                if (appData == null) {
                    appData = new AppData();
                }
                parseFieldWithAppData(appData, fieldName, jsonParser);
            }
            // This moves past any object or array value the handlers left unread, so the next
            // token is the next field name or END_OBJECT; scalars are unaffected.
            jsonParser.skipChildren();
        }
        if (appData != null) {
            _object.setAppData(appData);
        }
        return _object;
    }

    /**
     * Handles SearchMixData keys only. Unrecognised keys are ignored here instead of going to
     * AppData.
     */
    @Override
    public void parseField(SearchMixData _object, String fieldName, JsonParser jsonParser) throws IOException {
        // The true/false result is discarded, so unknown keys are dropped here.
        parseFieldWithoutAppData(_object, fieldName, jsonParser);
    }

    @Override
    public void serialize(SearchMixData _object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With false, the fields are written into an object the caller has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Passing false flattens the AppData fields into this object, which matches the flat
        // layout that parse expects.
        if (_object.getAppData() != null) {
            appData$$JsonObjectMapper.serialize(_object.getAppData(), jsonGenerator, false);
        }
        if (_object.getImageUrl() != null) {
            jsonGenerator.writeStringField("image_url", _object.getImageUrl());
        }
        // Numeric fields are always written, even when zero; string fields are written only when
        // non-null.
        jsonGenerator.writeNumberField("target", _object.getTarget());
        jsonGenerator.writeNumberField("target_type", _object.getTargetType());
        if (_object.getTitle() != null) {
            jsonGenerator.writeStringField("title", _object.getTitle());
        }
        if (_object.getUrl() != null) {
            jsonGenerator.writeStringField("url", _object.getUrl());
        }
        jsonGenerator.writeNumberField("valid_time_from", _object.getValidTimeFrom());
        jsonGenerator.writeNumberField("valid_time_to", _object.getValidTimeTo());
        if (_object.getVideoUrl() != null) {
            jsonGenerator.writeStringField("video_url", _object.getVideoUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    @Override
    public void serialize(SearchMixData resultWrapper, String fieldName, boolean writeStartAndEnd, JsonGenerator jsonGenerator) throws IOException {
    }
}
