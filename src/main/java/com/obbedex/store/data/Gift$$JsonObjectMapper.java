/*
 * Converts Gift objects to and from JSON as a LoganSquare JsonMapper built on Jackson's streaming
 * parser and generator. parse checks that the parser sits on an object, then walks it key by key
 * and hands each value to parseField, which maps snake_case keys onto Gift setters or fields.
 * serialize writes the same keys back, optionally wrapped in braces. Unknown keys are ignored on
 * input, and null strings are left out on output.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Gift$$JsonObjectMapper extends JsonMapper<Gift> {
  @Override
  public Gift parse(JsonParser jsonParser) throws IOException {
    // Fields missing from the JSON keep Gift's defaults: null for strings and 0 for ints and
    // longs.
    Gift instance = new Gift();
    // A fresh parser has no current token, so it is advanced once. A parser already placed on a
    // token by a caller, for example on an array element, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as JSON null or an array, is skipped whole and gives
    // null rather than an empty Gift.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      final String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which parseField reads as the current token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps past a nested object or array that parseField did not consume, such as one under an
      // unknown key, so the next loop turn lands on a field name. For scalar values it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Gift instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys that match no branch fall through with no effect. getValueAsString(null) returns null
    // for JSON null or a non-scalar value, and returns numbers in text form, e.g. 42 becomes "42".
    if ("content".equals(fieldName)) {
      instance.setContent(jsonParser.getValueAsString(null));
    } else if ("intro".equals(fieldName)) {
      instance.setIntro(jsonParser.getValueAsString(null));
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.getValueAsString(null));
    } else if ("app_id".equals(fieldName)) {
      // getValueAsInt turns numeric text such as "7" into 7 and returns 0 for values it cannot
      // convert, so an unreadable app_id reads as 0.
      instance.setAppId(jsonParser.getValueAsInt());
    } else if ("app_name".equals(fieldName)) {
      instance.setAppName(jsonParser.getValueAsString(null));
    } else if ("chn_id".equals(fieldName)) {
      instance.setChnId(jsonParser.getValueAsInt());
    } else if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("valid_time_to".equals(fieldName)) {
      instance.setValidTimeTo(jsonParser.getValueAsString(null));
    } else if ("is_expired".equals(fieldName)) {
      instance.setIsExpired(jsonParser.getValueAsInt());
    } else if ("gift_id".equals(fieldName)) {
      instance.setGiftId(jsonParser.getValueAsInt());
    } else if ("expire_in".equals(fieldName)) {
      instance.setExpireIn(jsonParser.getValueAsInt());
    } else if ("install_require".equals(fieldName)) {
      instance.setInstallRequire(jsonParser.getValueAsInt());
    } else if ("is_all_picked".equals(fieldName)) {
      // Gift has no setter for allPicked, so the package-private field is assigned directly.
      instance.allPicked = jsonParser.getValueAsInt();
    } else if ("remain".equals(fieldName)) {
      instance.setRemain(jsonParser.getValueAsInt());
    } else if ("user_pick_gift".equals(fieldName)) {
      instance.setUserPickGift(jsonParser.getValueAsInt());
    } else if ("pkg_name".equals(fieldName)) {
      instance.setPkgName(jsonParser.getValueAsString(null));
    } else if ("valid_time_from".equals(fieldName)) {
      instance.setValidTimeFrom(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("valid_time_from_ts".equals(fieldName)) {
      // The _ts keys are read as long, unlike the string-valued valid_time_from and valid_time_to.
      instance.setValidTimeFromTs(jsonParser.getValueAsLong());
    } else if ("valid_time_to_ts".equals(fieldName)) {
      instance.setValidTimeToTs(jsonParser.getValueAsLong());
    }
  }

  @Override
  public void serialize(Gift object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, the caller supplies the enclosing braces, so these fields
    // can go into an object it already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Strings are written only when non-null. A null therefore becomes an absent key, and parse
    // turns that back into null.
    if (object.getContent() != null) {
      jsonGenerator.writeStringField("content", object.getContent());
    }
    if (object.getIntro() != null) {
      jsonGenerator.writeStringField("intro", object.getIntro());
    }
    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }
    // Numeric fields are always written, so an unset int appears as 0.
    jsonGenerator.writeNumberField("app_id", object.getAppId());
    if (object.getAppName() != null) {
      jsonGenerator.writeStringField("app_name", object.getAppName());
    }
    jsonGenerator.writeNumberField("chn_id", object.getChnId());
    if (object.getCode() != null) {
      jsonGenerator.writeStringField("code", object.getCode());
    }
    if (object.getValidTimeTo() != null) {
      jsonGenerator.writeStringField("valid_time_to", object.getValidTimeTo());
    }
    // is_expired and is_all_picked read the fields directly. The isExpired() method would give a
    // boolean rather than the stored int.
    jsonGenerator.writeNumberField("is_expired", object.isExpired);
    jsonGenerator.writeNumberField("gift_id", object.getGiftId());
    jsonGenerator.writeNumberField("expire_in", object.getExpireIn());
    jsonGenerator.writeNumberField("install_require", object.getInstallRequire());
    jsonGenerator.writeNumberField("is_all_picked", object.allPicked);
    jsonGenerator.writeNumberField("remain", object.getRemain());
    jsonGenerator.writeNumberField("user_pick_gift", object.getUserPickGift());
    if (object.getPkgName() != null) {
      jsonGenerator.writeStringField("pkg_name", object.getPkgName());
    }
    if (object.getValidTimeFrom() != null) {
      jsonGenerator.writeStringField("valid_time_from", object.getValidTimeFrom());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeNumberField("valid_time_from_ts", object.getValidTimeFromTs());
    jsonGenerator.writeNumberField("valid_time_to_ts", object.getValidTimeToTs());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
