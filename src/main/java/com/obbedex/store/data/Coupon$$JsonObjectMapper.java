/*
 * Converts Coupon objects to and from flat JSON objects of 29 keys using Jackson's streaming API.
 * parse confirms the parser is on an object, then calls parseField once per key with the parser on
 * that key's value. parseField picks the setter by exact key match and ignores any other key.
 * serialize writes the properties back under the same keys, strings only when non-null and numbers
 * always.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Coupon$$JsonObjectMapper extends JsonMapper<Coupon> {

  @Override
  public Coupon parse(JsonParser jsonParser) throws IOException {
    Coupon instance = new Coupon();
    // A parser not yet advanced has no current token, so it is moved once onto the first token of
    // the value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, JSON null included, is skipped entirely and produces null, not an empty
    // Coupon.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren passes over any object or array value that parseField did not consume. This
      // leaves the parser on that value's closing token, so the next nextToken lands on the
      // following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Coupon instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through every branch and are ignored; a key repeated in the input is
    // applied each time, so its last value wins.
    if ("content".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null and for object or array values, and the
      // setter then stores that null.
      instance.setContent(jsonParser.getValueAsString(null));
    } else if ("intro".equals(fieldName)) {
      instance.setIntro(jsonParser.getValueAsString(null));
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.getValueAsString(null));
    } else if ("app_id".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot be read as an integer and truncates decimals,
      // so 12.9 stores 12.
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
      // is_expired stays a raw int here; Coupon.isExpired() treats only 1 as true.
      instance.setIsExpired(jsonParser.getValueAsInt());
    } else if ("coupon_id".equals(fieldName)) {
      instance.setCouponId(jsonParser.getValueAsInt());
    } else if ("expire_in".equals(fieldName)) {
      instance.setExpireIn(jsonParser.getValueAsInt());
    } else if ("install_require".equals(fieldName)) {
      instance.setInstallRequire(jsonParser.getValueAsInt());
    } else if ("minimum_charges".equals(fieldName)) {
      // The number is read as double and narrowed to float, so a price such as 9.99 is kept only
      // to float precision.
      instance.setMinimumCharges((float)jsonParser.getValueAsDouble());
    } else if ("pick_time_to".equals(fieldName)) {
      instance.setPickTimeTo(jsonParser.getValueAsString(null));
    } else if ("pick_to".equals(fieldName)) {
      instance.setPickTo(jsonParser.getValueAsInt());
    } else if ("user_pick_coupon".equals(fieldName)) {
      instance.setUserPickCoupon(jsonParser.getValueAsInt());
    } else if ("pkg_name".equals(fieldName)) {
      instance.setPkgName(jsonParser.getValueAsString(null));
    } else if ("valid_time_from".equals(fieldName)) {
      instance.setValidTimeFrom(jsonParser.getValueAsString(null));
    } else if ("usable_channel".equals(fieldName)) {
      instance.setUsableChannel(jsonParser.getValueAsString(null));
    } else if ("usable_game".equals(fieldName)) {
      instance.setUsableGame(jsonParser.getValueAsString(null));
    } else if ("valid_time_desc".equals(fieldName)) {
      instance.setValidTimeDesc(jsonParser.getValueAsString(null));
    } else if ("valid_time_type".equals(fieldName)) {
      instance.setValidTimeType(jsonParser.getValueAsInt());
    } else if ("value".equals(fieldName)) {
      instance.setValue((float)jsonParser.getValueAsDouble());
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("valid_days".equals(fieldName)) {
      instance.setValidDays(jsonParser.getValueAsInt());
    } else if ("remain".equals(fieldName)) {
      instance.setRemain(jsonParser.getValueAsInt());
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsInt());
    } else if ("valid_time_from_ts".equals(fieldName)) {
      // The two timestamps are read as long, so values beyond the int range are kept whole.
      instance.setValidTimeFromTs(jsonParser.getValueAsLong());
    } else if ("valid_time_to_ts".equals(fieldName)) {
      instance.setValidTimeToTs(jsonParser.getValueAsLong());
    }
  }

  @Override
  public void serialize(Coupon object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // String properties are written only when non-null, so a null field is absent from the output.
    // Parsing that output back leaves the Coupon default, which is null, or "" for
    // valid_time_desc.
    if (object.getContent() != null) {
      jsonGenerator.writeStringField("content", object.getContent());
    }

    if (object.getIntro() != null) {
      jsonGenerator.writeStringField("intro", object.getIntro());
    }

    if (object.getIcon() != null) {
      jsonGenerator.writeStringField("icon", object.getIcon());
    }

    // Numeric properties are always written, 0 included, so a parsed Coupon cannot tell a missing
    // app_id from an explicit 0.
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

    jsonGenerator.writeNumberField("is_expired", object.getIsExpired());

    jsonGenerator.writeNumberField("coupon_id", object.getCouponId());

    jsonGenerator.writeNumberField("expire_in", object.getExpireIn());

    jsonGenerator.writeNumberField("install_require", object.getInstallRequire());

    // minimum_charges and value go out as float numbers, the precision they were stored with.
    jsonGenerator.writeNumberField("minimum_charges", object.getMinimumCharges());

    if (object.getPickTimeTo() != null) {
      jsonGenerator.writeStringField("pick_time_to", object.getPickTimeTo());
    }

    jsonGenerator.writeNumberField("pick_to", object.getPickTo());

    jsonGenerator.writeNumberField("user_pick_coupon", object.getUserPickCoupon());

    if (object.getPkgName() != null) {
      jsonGenerator.writeStringField("pkg_name", object.getPkgName());
    }

    if (object.getValidTimeFrom() != null) {
      jsonGenerator.writeStringField("valid_time_from", object.getValidTimeFrom());
    }

    if (object.getUsableChannel() != null) {
      jsonGenerator.writeStringField("usable_channel", object.getUsableChannel());
    }

    if (object.getUsableGame() != null) {
      jsonGenerator.writeStringField("usable_game", object.getUsableGame());
    }

    if (object.getValidTimeDesc() != null) {
      jsonGenerator.writeStringField("valid_time_desc", object.getValidTimeDesc());
    }

    jsonGenerator.writeNumberField("valid_time_type", object.getValidTimeType());

    jsonGenerator.writeNumberField("value", object.getValue());

    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }

    jsonGenerator.writeNumberField("valid_days", object.getValidDays());

    jsonGenerator.writeNumberField("remain", object.getRemain());

    jsonGenerator.writeNumberField("type", object.getType());

    // Timestamps are written as long numbers, 0 when never set.
    jsonGenerator.writeNumberField("valid_time_from_ts", object.getValidTimeFromTs());

    jsonGenerator.writeNumberField("valid_time_to_ts", object.getValidTimeToTs());

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
