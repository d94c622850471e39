/*
 * Reads and writes PkgReplacement as JSON for LoganSquare, using the same parse loop as the other
 * mappers in this package: parse accepts only an object, then feeds each key and its value token
 * to parseField. Only two keys are handled, app as an AppData through its registered TypeConverter
 * and wash_image as a string, and every other key is skipped.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PkgReplacement$$JsonObjectMapper extends JsonMapper<PkgReplacement> {
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public PkgReplacement parse(JsonParser jp) throws IOException {
        PkgReplacement instance = new PkgReplacement();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // A value that is not an object, such as null, makes parse return null after skipping it.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Skips any nested value parseField did not consume, including the values of unknown
            // keys.
            jp.skipChildren();
        }
        return instance;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void parseField(PkgReplacement instance, String fieldName, JsonParser jp) throws IOException {
        if ("app".equals(fieldName)) {
            instance.setAppData(LoganSquare.typeConverterFor(AppData.class).parse(jp));
        } else if ("wash_image".equals(fieldName)) {
            instance.setWashImage(jp.getValueAsString(null));
        }
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void serialize(PkgReplacement object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        // Null properties are omitted, so an object with neither set serializes as {} when
        // writeStartAndEnd is true.
        if (object.getAppData() != null) {
            LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppData(), "app", true, jgen);
        }
        if (object.getWashImage() != null) {
            jgen.writeStringField("wash_image", object.getWashImage());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
