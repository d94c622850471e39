/*
 * Converts ReservationReward to and from a flat JSON object with the keys count, icon, is_reached
 * and text. parse insists on an object and otherwise returns null, then passes each key to
 * parseField. serialize always writes the two ints and writes icon and text only when they are
 * non-null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReservationReward$$JsonObjectMapper extends JsonMapper<ReservationReward> {
    @Override // com.bluelinelabs.logansquare.JsonMapper
    public ReservationReward parse(JsonParser jp) throws IOException {
        ReservationReward instance = new ReservationReward();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Keeps the loop aligned when an unrecognized key holds an object or array.
            jp.skipChildren();
        }
        return instance;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void parseField(ReservationReward instance, String fieldName, JsonParser jp) throws IOException {
        if ("count".equals(fieldName)) {
            instance.setCount(jp.getValueAsInt());
        } else if ("icon".equals(fieldName)) {
            instance.setIcon(jp.getValueAsString(null));
        } else if ("is_reached".equals(fieldName)) {
            // is_reached is kept as the raw int, and isReached on the model compares it with 1.
            instance.setReachedFlag(jp.getValueAsInt());
        } else if ("text".equals(fieldName)) {
            instance.setText(jp.getValueAsString(null));
        }
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void serialize(ReservationReward object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        jgen.writeNumberField("count", object.getCount());
        if (object.getIcon() != null) {
            jgen.writeStringField("icon", object.getIcon());
        }
        // The raw flag is written back, so a value such as 2 survives a round trip unchanged.
        jgen.writeNumberField("is_reached", object.getReachedFlag());
        if (object.getText() != null) {
            jgen.writeStringField("text", object.getText());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
