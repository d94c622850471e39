/*
 * Converts one VerifyCountry to and from a JSON object with the keys country_code and
 * country_name, as LoganSquare's mapper for that class. parse positions on the object and passes
 * each value to parseField. serialize always writes the code and writes the name only when it is
 * non-null.
 */
package com.obbedex.store.user.realNameVerify;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RealNameVerifySetting$VerifyCountry$$JsonObjectMapper extends JsonMapper<RealNameVerifySetting.VerifyCountry> {
  @Override
  public RealNameVerifySetting.VerifyCountry parse(JsonParser jsonParser) throws IOException {
    RealNameVerifySetting.VerifyCountry instance = new RealNameVerifySetting.VerifyCountry();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null entry inside the countries array ends up here and becomes null.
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
  public void parseField(RealNameVerifySetting.VerifyCountry instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The key country_code feeds setCode; getValueAsInt gives 0 when the value is null or not
    // numeric, and any other key is left to the caller's skip.
    if ("country_code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsInt());
    } else if ("country_name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RealNameVerifySetting.VerifyCountry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("country_code", object.getCode());
    if (object.getName() != null) {
      jsonGenerator.writeStringField("country_name", object.getName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
