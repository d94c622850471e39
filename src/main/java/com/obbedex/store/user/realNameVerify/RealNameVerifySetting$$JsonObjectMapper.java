/*
 * Converts RealNameVerifySetting to and from JSON through Jackson's streaming parser and
 * generator, as LoganSquare's mapper for that class. parse steps through one JSON object and hands
 * each value to parseField, which maps the keys code, countries, msg and service_link onto the
 * matching setters. Entries of the countries array go to the VerifyCountry mapper held in the
 * static field. serialize works the other way: it always writes code, and writes the other fields
 * only when they are non-null.
 */
package com.obbedex.store.user.realNameVerify;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RealNameVerifySetting$$JsonObjectMapper extends JsonMapper<RealNameVerifySetting> {
  /**
   * Looked up once when the class loads and reused for every country element in both parse and
   * serialize.
   */
  private static final JsonMapper<RealNameVerifySetting.VerifyCountry> COM_MUMU_STORE_USER_REALNAMEVERIFY_REALNAMEVERIFYSETTING_VERIFYCOUNTRY__JSONOBJECTMAPPER = LoganSquare.mapperFor(RealNameVerifySetting.VerifyCountry.class);

  @Override
  public RealNameVerifySetting parse(JsonParser jsonParser) throws IOException {
    RealNameVerifySetting instance = new RealNameVerifySetting();
    // A fresh parser has no current token yet, so it is advanced once; when called in the middle
    // of a stream, the parser already sits on the object's opening token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object (number, string, array or JSON null) is skipped whole and
    // gives null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, so parseField reads the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored a key whose value is an object or array, this jumps past its end so
      // the loop resumes at the next field name; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RealNameVerifySetting instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsInt());
    } else if ("countries".equals(fieldName)) {
      // A JSON null or any value that is not an array sets the list to null instead of failing.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RealNameVerifySetting.VerifyCountry> collection1 = new ArrayList<RealNameVerifySetting.VerifyCountry>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The nested parse returns null for entries that are not objects, so the list can hold
          // null items; for example [{...}, 5] gives two elements, the second null.
          RealNameVerifySetting.VerifyCountry item1 = COM_MUMU_STORE_USER_REALNAMEVERIFY_REALNAMEVERIFYSETTING_VERIFYCOUNTRY__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.setCountries(collection1);
      } else {
        instance.setCountries(null);
      }
    } else if ("msg".equals(fieldName)) {
      // The null default is returned when the value is JSON null or not a scalar.
      instance.setMessage(jsonParser.getValueAsString(null));
    } else if ("service_link".equals(fieldName)) {
      instance.setServiceLink(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RealNameVerifySetting object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // code is a primitive int, so it is always written, including 0.
    jsonGenerator.writeNumberField("code", object.getCode());
    List<RealNameVerifySetting.VerifyCountry> lstCountries = object.getCountries();
    if (lstCountries != null) {
      jsonGenerator.writeFieldName("countries");
      jsonGenerator.writeStartArray();
      for (RealNameVerifySetting.VerifyCountry countriesElement : lstCountries) {
        // Null elements are dropped, so a list holding nulls from parsing comes out shorter when
        // written back.
        if (countriesElement != null) {
          COM_MUMU_STORE_USER_REALNAMEVERIFY_REALNAMEVERIFYSETTING_VERIFYCOUNTRY__JSONOBJECTMAPPER.serialize(countriesElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("msg", object.getMessage());
    }
    if (object.getServiceLink() != null) {
      jsonGenerator.writeStringField("service_link", object.getServiceLink());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
