/*
 * Maps DeviceInfo to and from a flat JSON object of twelve string keys with Jackson's streaming
 * API. parse checks that the parser is on an object, then for each key moves to its value and lets
 * parseField choose the setter, skipping nested values afterwards. serialize writes every non-null
 * property. The fields default to empty strings, but values read from JSON can be null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceInfo$$JsonObjectMapper extends JsonMapper<DeviceInfo> {

  @Override
  public DeviceInfo parse(JsonParser jsonParser) throws IOException {
    DeviceInfo instance = new DeviceInfo();
    // Step onto the first token when the parser has not been advanced yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, JSON null included, is skipped and returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DeviceInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each branch replaces a default "" only when its key is present. A JSON null or an object or
    // array value sets the property to null, since getValueAsString falls back to the null
    // default. A number is stored as its text, so 42 becomes "42".
    if ("architecture".equals(fieldName)) {
      instance.setArchitecture(jsonParser.getValueAsString(null));
    } else if ("channel".equals(fieldName)) {
      instance.setChannel(jsonParser.getValueAsString(null));
    } else if ("country".equals(fieldName)) {
      instance.setCountry(jsonParser.getValueAsString(null));
    } else if ("engine".equals(fieldName)) {
      instance.setEngine(jsonParser.getValueAsString(null));
    } else if ("fchannel".equals(fieldName)) {
      instance.setFchannel(jsonParser.getValueAsString(null));
    } else if ("language".equals(fieldName)) {
      instance.setLanguage(jsonParser.getValueAsString(null));
    } else if ("package".equals(fieldName)) {
      instance.setPackage(jsonParser.getValueAsString(null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.getValueAsString(null));
    } else if ("product".equals(fieldName)) {
      instance.setProduct(jsonParser.getValueAsString(null));
    } else if ("product_version".equals(fieldName)) {
      instance.setProductVersion(jsonParser.getValueAsString(null));
    } else if ("usage".equals(fieldName)) {
      instance.setUsage(jsonParser.getValueAsString(null));
    } else if ("version".equals(fieldName)) {
      instance.setVersion(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(DeviceInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Properties still holding their "" default are written as empty strings, so a fresh
    // DeviceInfo produces all twelve keys with "" values; only null properties are left out.
    if (object.getArchitecture() != null) {
      jsonGenerator.writeStringField("architecture", object.getArchitecture());
    }

    if (object.getChannel() != null) {
      jsonGenerator.writeStringField("channel", object.getChannel());
    }

    if (object.getCountry() != null) {
      jsonGenerator.writeStringField("country", object.getCountry());
    }

    if (object.getEngine() != null) {
      jsonGenerator.writeStringField("engine", object.getEngine());
    }

    if (object.getFchannel() != null) {
      jsonGenerator.writeStringField("fchannel", object.getFchannel());
    }

    if (object.getLanguage() != null) {
      jsonGenerator.writeStringField("language", object.getLanguage());
    }

    if (object.getPackage() != null) {
      jsonGenerator.writeStringField("package", object.getPackage());
    }

    if (object.getUuid() != null) {
      jsonGenerator.writeStringField("uuid", object.getUuid());
    }

    if (object.getProduct() != null) {
      jsonGenerator.writeStringField("product", object.getProduct());
    }

    if (object.getProductVersion() != null) {
      jsonGenerator.writeStringField("product_version", object.getProductVersion());
    }

    if (object.getUsage() != null) {
      jsonGenerator.writeStringField("usage", object.getUsage());
    }

    if (object.getVersion() != null) {
      jsonGenerator.writeStringField("version", object.getVersion());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
