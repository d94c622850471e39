/*
 * Reads and writes TimelineAppData objects as JSON through the Jackson streaming API, as a
 * LoganSquare JsonMapper. parse confirms the parser is on an object, then passes each key and its
 * value to parseField, which sets the matching property. serialize writes the same keys from the
 * getters, handing app_info to the AppData type converter LoganSquare holds. The transient index
 * is neither read nor written here.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.AppData;

import java.io.IOException;

public final class TimelineAppData$$JsonObjectMapper extends JsonMapper<TimelineAppData> {
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    public TimelineAppData parse(JsonParser jp) throws IOException {
        TimelineAppData instance = new TimelineAppData();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // A non-object value such as JSON null returns null, after skipChildren steps over any
        // array so the surrounding parse continues at the next token.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Skips nested content left by parseField, for example an object under an unknown key,
            // so the next nextToken lands on a key or on END_OBJECT.
            jp.skipChildren();
        }
        return instance;
    }

    public void parseField(TimelineAppData instance, String fieldName, JsonParser jp) throws IOException {
        if ("app_info".equals(fieldName)) {
            instance.setAppInfo(LoganSquare.typeConverterFor(AppData.class).parse(jp));
        } else if ("description".equals(fieldName)) {
            instance.setDescription(jp.getValueAsString(null));
        } else if ("reservation_go_live_at".equals(fieldName)) {
            // Kept as text; no date parsing happens here.
            instance.setReservationGoLiveAt(jp.getValueAsString(null));
        } else if ("highlight".equals(fieldName)) {
            // getValueAsInt turns a JSON true into 1, false or null into 0, and a numeric string
            // such as "3" into 3.
            instance.setHighlight(jp.getValueAsInt());
        } else if ("intro".equals(fieldName)) {
            instance.setIntro(jp.getValueAsString(null));
        } else if ("releaseTimePos".equals(fieldName)) {
            instance.setReleaseTimePos(jp.getValueAsInt());
        } else if ("reservation_tag".equals(fieldName)) {
            instance.setReservationTag(jp.getValueAsString(null));
        }
    }

    public void serialize(TimelineAppData object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        if (object.getAppInfo() != null) {
            LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppInfo(), "app_info", true, jgen);
        }
        if (object.getDescription() != null) {
            jgen.writeStringField("description", object.getDescription());
        }
        if (object.getReservationGoLiveAt() != null) {
            jgen.writeStringField("reservation_go_live_at", object.getReservationGoLiveAt());
        }
        // Numeric fields are always written, 0 when unset, whereas null strings and a null
        // app_info are omitted rather than written as null.
        jgen.writeNumberField("highlight", object.getHighlight());
        if (object.getIntro() != null) {
            jgen.writeStringField("intro", object.getIntro());
        }
        jgen.writeNumberField("releaseTimePos", object.getReleaseTimePos());
        if (object.getReservationTag() != null) {
            jgen.writeStringField("reservation_tag", object.getReservationTag());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
