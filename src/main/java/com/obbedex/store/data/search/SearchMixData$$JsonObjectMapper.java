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

import result.ResultWrapper;

/**
 * Maps JSON to ResultWrapper. Keys it does not recognise are passed to the AppData mapper and
 * collected into one AppData.
 */
public class SearchMixData$$JsonObjectMapper extends JsonMapper<ResultWrapper> implements TypeConverter<ResultWrapper> {

    /**
     * One instance is shared by every parse.
     */
    private final static AppData$$JsonObjectMapper appData$$JsonObjectMapper = new AppData$$JsonObjectMapper();

    /**
     * Exceptions from the AppData mapper are printed and swallowed, so one bad field does not stop
     * the rest of the object from being read.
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
     * Returns true when the key belongs to ResultWrapper and false when it should go to AppData.
     * An exception is printed and counts as handled, so that key is not passed on to AppData.
     */
    private boolean parseFieldWithoutAppData(ResultWrapper _object, String fieldName, JsonParser jsonParser) {
        try {
            if ("image_url".equals(fieldName)) {
                _object.setImageUrl(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("target".equals(fieldName)) {
                _object.setTarget(jsonParser.W());
                return true;
            } else if ("target_type".equals(fieldName)) {
                _object.setTargetType(jsonParser.W());
                return true;
            } else if ("title".equals(fieldName)) {
                _object.setTitle(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("url".equals(fieldName)) {
                _object.setUrl(jsonParser.getValueAsString((String) null));
                return true;
            } else if ("valid_time_from".equals(fieldName)) {
                _object.setValidTimeFrom(jsonParser.Y());
                return true;
            } else if ("valid_time_to".equals(fieldName)) {
                _object.setValidTimeTo(jsonParser.Y());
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
    public ResultWrapper parse(JsonParser jsonParser) throws IOException {
        ResultWrapper _object = new ResultWrapper();
        // Created lazily, so input containing only ResultWrapper keys leaves appData null.
        AppData appData = null;
        if (jsonParser.t() == null) {
            jsonParser.d0();
        }
        // Any input that is not an object yields null, not an empty wrapper.
        if (jsonParser.t() != JsonToken.START_OBJECT) {
            jsonParser.e0();
            return null;
        }
        while (jsonParser.d0() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.n();
            jsonParser.d0();
            if (!parseFieldWithoutAppData(_object, fieldName, jsonParser)) {
                if (appData == null) {
                    appData = new AppData();
                }
                parseFieldWithAppData(appData, fieldName, jsonParser);
            }
            jsonParser.e0();
        }
        // AppData is attached only when at least one unrecognised key appeared.
        if (appData != null) {
            _object.setAppData(appData);
        }
        return _object;
    }

    /**
     * Handles ResultWrapper keys only. Unrecognised keys are ignored here instead of going to
     * AppData.
     */
    @Override
    public void parseField(ResultWrapper _object, String fieldName, JsonParser jsonParser) throws IOException {
        parseFieldWithoutAppData(_object, fieldName, jsonParser);
    }

    /**
     * String fields are skipped when null. The four numeric fields are always written, including
     * zero defaults.
     */
    @Override
    public void serialize(ResultWrapper _object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c0();
        }
        if (_object.getAppData() != null) {
            LoganSquare.typeConverterFor(AppData.class).serialize(_object.getAppData(), "appData", true, jsonGenerator);
        }
        if (_object.getImageUrl() != null) {
            jsonGenerator.writeStringField("image_url", _object.getImageUrl());
        }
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
            jsonGenerator.w();
        }
    }

    @Override
    public void serialize(ResultWrapper resultWrapper, String fieldName, boolean writeStartAndEnd, JsonGenerator jsonGenerator) throws IOException {
    }
}
