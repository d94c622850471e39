/*
 * Reads and writes BookedDownload JSON for LoganSquare: parse checks for an object and routes each
 * key to parseField, which stores app_id, download_time and package_name, and serialize writes the
 * same three keys back.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BookedDownload$$JsonObjectMapper extends JsonMapper<BookedDownload> {
  @Override
  public BookedDownload parse(JsonParser jsonParser) throws IOException {
    BookedDownload instance = new BookedDownload();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips unconsumed nested values under unknown keys so parsing continues at the next key of
      // this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BookedDownload instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("app_id".equals(fieldName)) {
      instance.setAppId(jsonParser.getValueAsInt());
    } else if ("download_time".equals(fieldName)) {
      // download_time is read as a long, so values beyond the int range are kept; unconvertible
      // values become 0.
      instance.setDownloadTime(jsonParser.getValueAsLong());
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(BookedDownload object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("app_id", object.getAppId());
    // Both numbers are always written, as 0 when unset, while package_name is omitted if null.
    jsonGenerator.writeNumberField("download_time", object.getDownloadTime());
    if (object.getPackageName() != null) {
      jsonGenerator.writeStringField("package_name", object.getPackageName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
