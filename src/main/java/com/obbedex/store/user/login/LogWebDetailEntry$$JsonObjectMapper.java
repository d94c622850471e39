/*
 * LoganSquare mapper that converts LogWebDetailEntry to and from JSON objects with the keys
 * detail_call_entry and detail_id. parse walks one object token by token and hands each key to
 * parseField, which calls the matching setter and ignores unknown keys; serialize writes only the
 * fields that are non-null.
 */
package com.obbedex.store.user.login;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LogWebDetailEntry$$JsonObjectMapper extends JsonMapper<LogWebDetailEntry> {
  @Override
  public LogWebDetailEntry parse(JsonParser jp) throws IOException {
    LogWebDetailEntry instance = new LogWebDetailEntry();
    // A fresh parser has no current token yet, so it is advanced once to reach the first token.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Input that is not an object, such as an array or a scalar, is skipped as a whole and yields
    // null.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // After a known scalar this does nothing; for an unknown key holding an object or array it
      // skips the whole value, keeping the loop on the outer object's keys.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LogWebDetailEntry instance, String fieldName, JsonParser jp) throws IOException {
    if ("detail_call_entry".equals(fieldName)) {
      // A JSON null yields null here, as does a value that is an object or array.
      instance.setDetailCallEntry(jp.getValueAsString(null));
    } else if ("detail_id".equals(fieldName)) {
      instance.setDetailId(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(LogWebDetailEntry object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    // With false, the caller has already opened an object and only the two fields are written into
    // it.
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.getDetailCallEntry() != null) {
      generator.writeStringField("detail_call_entry", object.getDetailCallEntry());
    }
    if (object.getDetailId() != null) {
      generator.writeStringField("detail_id", object.getDetailId());
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }
}
