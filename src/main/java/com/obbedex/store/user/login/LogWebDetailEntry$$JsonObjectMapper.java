package com.obbedex.store.user.login;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LogWebDetailEntry$$JsonObjectMapper extends JsonMapper<LogWebDetailEntry> {
  @Override
  public LogWebDetailEntry parse(JsonParser jp) throws IOException {
    // Returns null, not an empty instance, when the input is not a JSON object.
    LogWebDetailEntry instance = new LogWebDetailEntry();
    if (jp.t() == null) {
      jp.d0();
    }
    if (jp.t() != JsonToken.START_OBJECT) {
      jp.e0();
      return null;
    }
    while (jp.d0() != JsonToken.END_OBJECT) {
      String fieldName = jp.n();
      jp.d0();
      // Only detail_call_entry and detail_id are read. Any other key is passed over without error.
      parseField(instance, fieldName, jp);
      jp.e0();
    }
    return instance;
  }

  @Override
  public void parseField(LogWebDetailEntry instance, String fieldName, JsonParser jp) throws IOException {
    if ("detail_call_entry".equals(fieldName)) {
      instance.setDetailCallEntry(jp.b0(null));
    } else if ("detail_id".equals(fieldName)) {
      instance.setDetailId(jp.b0(null));
    }
  }

  @Override
  public void serialize(LogWebDetailEntry object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.c0();
    }
    // Null fields are left out of the output entirely rather than written as JSON null.
    if (object.getDetailCallEntry() != null) {
      generator.e0("detail_call_entry", object.getDetailCallEntry());
    }
    if (object.getDetailId() != null) {
      generator.e0("detail_id", object.getDetailId());
    }
    if (writeStartAndEnd) {
      generator.w();
    }
  }
}
