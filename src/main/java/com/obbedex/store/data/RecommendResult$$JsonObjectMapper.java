/*
 * Maps RecommendResult to and from JSON with five flat keys and no nested objects:
 * recommend_action as an int, and guide_content, guide_title, pkg_name and url as strings. parse
 * requires the parser to be on an object and walks its keys, letting parseField set the matching
 * property while unknown keys are skipped. serialize always writes the int and writes each string
 * only when it is non-null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecommendResult$$JsonObjectMapper extends JsonMapper<RecommendResult> {
    @Override // com.bluelinelabs.logansquare.JsonMapper
    public RecommendResult parse(JsonParser jp) throws IOException {
        RecommendResult instance = new RecommendResult();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // Input that is not an object returns null.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Nested values under unknown keys are skipped here so the loop resumes on the next
            // key.
            jp.skipChildren();
        }
        return instance;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void parseField(RecommendResult instance, String fieldName, JsonParser jp) throws IOException {
        if ("recommend_action".equals(fieldName)) {
            // A missing action stays at the int default 0, and one that cannot be converted also
            // becomes 0; neither isRecommendActionOne nor hasUrlAction returns true for 0.
            instance.setRecommendAction(jp.getValueAsInt());
        } else if ("guide_content".equals(fieldName)) {
            instance.setGuideContent(jp.getValueAsString(null));
        } else if ("guide_title".equals(fieldName)) {
            instance.setGuideTitle(jp.getValueAsString(null));
        } else if ("pkg_name".equals(fieldName)) {
            instance.setPkgName(jp.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jp.getValueAsString(null));
        }
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void serialize(RecommendResult object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        jgen.writeNumberField("recommend_action", object.getRecommendAction());
        if (object.getGuideContent() != null) {
            jgen.writeStringField("guide_content", object.getGuideContent());
        }
        if (object.getGuideTitle() != null) {
            jgen.writeStringField("guide_title", object.getGuideTitle());
        }
        // pkg_name is read from the field rather than the getter; both return the same value.
        String pkgName = object.pkgName;
        if (pkgName != null) {
            jgen.writeStringField("pkg_name", pkgName);
        }
        if (object.getUrl() != null) {
            jgen.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
