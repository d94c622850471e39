package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Maps snake_case JSON keys to Gift fields. Numeric fields are always written, so a key missing on
 * input comes back out as 0.
 */
public final class Gift$$JsonObjectMapper extends JsonMapper<Gift> {
  @Override
  public Gift parse(JsonParser jsonParser) throws IOException {
    Gift instance = new Gift();
    // Calls d0() once when t() has no token yet, so a fresh parser and one already positioned are
    // both handled.
    if (jsonParser.t() == null) {
      jsonParser.d0();
    }
    // Anything but START_OBJECT, such as a JSON null or an array, yields null rather than an empty
    // Gift.
    if (jsonParser.t() != JsonToken.START_OBJECT) {
      jsonParser.e0();
      return null;
    }
    // Each pass takes the key from n() and calls d0() before handing over to parseField. e0()
    // follows every field, including keys parseField ignores.
    while (jsonParser.d0() != JsonToken.END_OBJECT) {
      final String fieldName = jsonParser.n();
      jsonParser.d0();
      parseField(instance, fieldName, jsonParser);
      jsonParser.e0();
    }
    return instance;
  }

  @Override
  public void parseField(Gift instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys not listed here are ignored and leave the field at its default. The two _ts keys are
    // read with Y() into longs; the other numbers use W().
    if ("content".equals(fieldName)) {
      instance.I(jsonParser.b0(null));
    } else if ("intro".equals(fieldName)) {
      instance.O(jsonParser.b0(null));
    } else if ("icon".equals(fieldName)) {
      instance.D(jsonParser.b0(null));
    } else if ("app_id".equals(fieldName)) {
      instance.E(jsonParser.W());
    } else if ("app_name".equals(fieldName)) {
      instance.F(jsonParser.b0(null));
    } else if ("chn_id".equals(fieldName)) {
      instance.G(jsonParser.W());
    } else if ("code".equals(fieldName)) {
      instance.H(jsonParser.b0(null));
    } else if ("valid_time_to".equals(fieldName)) {
      instance.J(jsonParser.b0(null));
    } else if ("is_expired".equals(fieldName)) {
      instance.K(jsonParser.W());
    } else if ("gift_id".equals(fieldName)) {
      instance.L(jsonParser.W());
    } else if ("expire_in".equals(fieldName)) {
      instance.M(jsonParser.W());
    } else if ("install_require".equals(fieldName)) {
      instance.N(jsonParser.W());
    } else if ("is_all_picked".equals(fieldName)) {
      // Set on the field directly because Gift has no setter for allPicked.
      instance.allPicked = jsonParser.W();
    } else if ("user_pick_gift".equals(fieldName)) {
      instance.Q(jsonParser.W());
    } else if ("pkg_name".equals(fieldName)) {
      instance.R(jsonParser.b0(null));
    } else if ("valid_time_from".equals(fieldName)) {
      instance.S(jsonParser.b0(null));
    } else if ("name".equals(fieldName)) {
      instance.P(jsonParser.b0(null));
    } else if ("valid_time_from_ts".equals(fieldName)) {
      instance.T(jsonParser.Y());
    } else if ("valid_time_to_ts".equals(fieldName)) {
      instance.U(jsonParser.Y());
    }
  }

  @Override
  public void serialize(Gift object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, so a caller can place them in an
    // object it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.c0();
    }
    // Null strings are left out entirely rather than written as JSON null.
    if (object.n() != null) {
      jsonGenerator.writeStringField("content", object.n());
    }
    if (object.t() != null) {
      jsonGenerator.writeStringField("intro", object.t());
    }
    if (object.c() != null) {
      jsonGenerator.writeStringField("icon", object.c());
    }
    jsonGenerator.writeNumberField("app_id", object.d());
    if (object.e() != null) {
      jsonGenerator.writeStringField("app_name", object.e());
    }
    jsonGenerator.writeNumberField("chn_id", object.i());
    if (object.m() != null) {
      jsonGenerator.writeStringField("code", object.m());
    }
    if (object.p() != null) {
      jsonGenerator.writeStringField("valid_time_to", object.p());
    }
    jsonGenerator.writeNumberField("is_expired", object.isExpired);
    jsonGenerator.writeNumberField("gift_id", object.q());
    jsonGenerator.writeNumberField("expire_in", object.r());
    jsonGenerator.writeNumberField("install_require", object.s());
    jsonGenerator.writeNumberField("is_all_picked", object.allPicked);
    jsonGenerator.writeNumberField("user_pick_gift", object.v());
    if (object.w() != null) {
      jsonGenerator.writeStringField("pkg_name", object.w());
    }
    if (object.x() != null) {
      jsonGenerator.writeStringField("valid_time_from", object.x());
    }
    if (object.u() != null) {
      jsonGenerator.writeStringField("name", object.u());
    }
    jsonGenerator.writeNumberField("valid_time_from_ts", object.y());
    jsonGenerator.writeNumberField("valid_time_to_ts", object.z());
    if (writeStartAndEnd) {
      jsonGenerator.w();
    }
  }
}
