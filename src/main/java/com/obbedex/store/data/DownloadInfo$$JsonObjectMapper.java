/*
 * Converts DownloadInfo to and from JSON for LoganSquare using four flat keys and no nested
 * values. parse reads one object and passes each key with its value to parseField, which sets the
 * matching property and drops unknown keys; serialize writes the same keys back.
 */
package com.obbedex.store.data;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class DownloadInfo$$JsonObjectMapper extends JsonMapper<DownloadInfo> {
  @Override
  public DownloadInfo parse(JsonParser jp) throws IOException {
    DownloadInfo instance = new DownloadInfo();
    if (jp.currentToken() == null) {
      jp.nextToken();
    }
    // A JSON null or any non-object value is skipped and yields null.
    if (jp.currentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.currentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // Skips any object or array value under an unknown key, so the loop resumes at the next
      // field name.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DownloadInfo instance, String fieldName, JsonParser jp) throws IOException {
    if ("md5".equals(fieldName)) {
      instance.setMd5(jp.getValueAsString(null));
    } else if ("mobile_url".equals(fieldName)) {
      instance.setMobileUrl(jp.getValueAsString(null));
    } else if ("size".equals(fieldName)) {
      // A non-numeric size reads as 0.
      instance.setSize(jp.getValueAsLong());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(DownloadInfo object, JsonGenerator jGen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jGen.writeStartObject();
    }

    // size is always written. A null md5, url or mobileUrl is left out, so parsing it back
    // gives null again.
    if (object.getMd5() != null) {
      jGen.writeStringField("md5", object.getMd5());
    }

    if (object.getMobileUrl() != null) {
      jGen.writeStringField("mobile_url", object.getMobileUrl());
    }

    jGen.writeNumberField("size", object.getSize());

    if (object.getUrl() != null) {
      jGen.writeStringField("url", object.getUrl());
    }

    if (writeStartAndEnd) {
      jGen.writeEndObject();
    }
  }
}
