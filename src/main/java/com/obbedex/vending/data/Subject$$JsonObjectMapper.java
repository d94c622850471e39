/*
 * Reads and writes Subject objects as JSON. Each topic's app list goes through the AppData2 type
 * converter and its recommended topics through a Subject mapper, so recommendations nest to any
 * depth through recursive parse and serialize calls. parse steps through the fields of one object
 * and hands each to parseField, which builds the two lists element by element and stores scalars
 * through setters. serialize always writes topic_id and writes every other key only when its value
 * is non-null.
 */
package com.obbedex.vending.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Subject$$JsonObjectMapper extends JsonMapper<Subject> {
    /**
     * Taken from LoganSquare rather than built here; parseField and serialize use it for each
     * nested recommended topic, which is itself a Subject.
     */
    private static final JsonMapper<Subject> SUBJECT_MAPPER = LoganSquare.mapperFor(Subject.class);
    private static TypeConverter<AppData2> appDataTypeConverter;

    @Override
    public Subject parse(JsonParser jsonParser) throws IOException {
        Subject instance = new Subject();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value other than an object, JSON null included, yields null instead of a Subject.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the rest of any object or array value that parseField left unread, such as one
            // under an unknown key, so the loop resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Subject objectInstance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("app_list".equals(fieldName)) {
            // A non-array value, such as JSON null, sets the list to null. Returning early leaves
            // that value to the skipChildren call in parse.
            if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
                objectInstance.setAppList((List<AppData2>)null);
                return;
            }
            ArrayList<AppData2> list = new ArrayList<AppData2>();
            // Each nextToken moves onto the first token of the next element, and the converter
            // reads the element from there; the loop stops at the array's closing bracket.
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                list.add(LoganSquare.typeConverterFor(AppData2.class).parse(jsonParser));
            }
            objectInstance.setAppList(list);
        } else if ("intro".equals(fieldName)) {
            objectInstance.setIntro(jsonParser.getValueAsString((String) null));
        } else if ("topic_id".equals(fieldName)) {
            objectInstance.setTopicId(jsonParser.getValueAsInt());
        } else if ("image".equals(fieldName)) {
            objectInstance.setImage(jsonParser.getValueAsString((String) null));
        } else if ("topic_name".equals(fieldName)) {
            objectInstance.setTopicName(jsonParser.getValueAsString((String) null));
        } else if ("short_image".equals(fieldName)) {
            objectInstance.setShortImage(jsonParser.getValueAsString((String) null));
        } else if ("recommend_topics".equals(fieldName)) {
            if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
                objectInstance.setRecommendTopics((List<Subject>)null);
                return;
            }

            ArrayList<Subject> list = new ArrayList<Subject>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                // SUBJECT_MAPPER.parse returns null for an element that is not an object. Example:
                // an array holding one object and one null yields a two-entry list whose second
                // entry is null.
                list.add(SUBJECT_MAPPER.parse(jsonParser));
            }
            objectInstance.setRecommendTopics(list);
        }
    }

    @Override
    public void serialize(Subject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        List<AppData2> appList = object.getAppList();
        // A null list writes no key at all, so reading back leaves appList null. An empty list is
        // written as [], which reads back as an empty list.
        if (appList != null) {
            jsonGenerator.writeFieldName("app_list");
            jsonGenerator.writeStartArray();

            for (AppData2 pkgElement : appList) {
                // Null elements are dropped. Example: a list of a, null, b is written, and read
                // back, with two entries.
                if (pkgElement != null) {
                    // Given a null name and false, the converter writes the bare element value
                    // inside the array instead of a named field.
                    LoganSquare.typeConverterFor(AppData2.class).serialize(pkgElement, null, false, jsonGenerator);
                }
            }

            jsonGenerator.writeEndArray();
        }
        if (object.getIntro() != null) {
            jsonGenerator.writeStringField("intro", object.getIntro());
        }
        jsonGenerator.writeNumberField("topic_id", object.getTopicId());

        if (object.getImage() != null) {
            jsonGenerator.writeStringField("image", object.getImage());
        }
        if (object.getTopicName() != null) {
            jsonGenerator.writeStringField("topic_name", object.getTopicName());
        }
        if (object.getShortImage() != null) {
            jsonGenerator.writeStringField("short_image", object.getShortImage());
        }
        List<Subject> list = object.getRecommendTopics();
        if (list != null) {
            jsonGenerator.writeFieldName("recommend_topics");
            jsonGenerator.writeStartArray();

            for (Subject element : list) {
                if (element != null) {
                    // true makes the nested mapper open and close each element's own object.
                    SUBJECT_MAPPER.serialize(element, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    private static final TypeConverter<AppData2> getAppDataTypeConverter() {
        if (appDataTypeConverter == null) {
            appDataTypeConverter = LoganSquare.typeConverterFor(AppData2.class);
        }
        return appDataTypeConverter;
    }
}
