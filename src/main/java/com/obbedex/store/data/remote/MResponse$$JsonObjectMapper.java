/*
 * LoganSquare mapper for MResponse<M> that reads and writes code, msg and data, delegating the
 * data payload to the mapper for M.
 */
package com.obbedex.store.data.remote;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MResponse$$JsonObjectMapper<M> extends JsonMapper<MResponse<M>> {
  private final JsonMapper<M> dataMap;

  /**
   * The mapper puts itself in the shared map before looking up the data mapper, so a type that
   * refers back to MResponse<M> during that lookup finds this instance.
   */
  public MResponse$$JsonObjectMapper(final ParameterizedType type, final ParameterizedType referenceClass, final SimpleArrayMap<ParameterizedType, JsonMapper> mappers) {
    mappers.put(type, this);;
    dataMap = LoganSquare.mapperFor(referenceClass, mappers);;
  }

  @Override
  public MResponse<M> parse(com.fasterxml.jackson.core.JsonParser jp) throws IOException {
    MResponse<M> instance = new MResponse<M>();
    // A fresh parser has no current token, so it advances once. A top-level value that is not an
    // object is skipped and yields null.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // For each field: read the name, step onto the value, and let parseField read it. skipChildren
    // then discards any object or array left unread, such as under unknown keys.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MResponse<M> instance, String fieldName, com.fasterxml.jackson.core.JsonParser jp) throws IOException {
    if ("code".equals(fieldName)) {
      instance.setCode(jp.getValueAsInt());
    } else if ("data".equals(fieldName)) {
      instance.setData(dataMap.parse(jp));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jp.getValueAsString((String) null));
    }
  }

  @Override
  public void serialize(MResponse<M> object, com.fasterxml.jackson.core.JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    jgen.writeNumberField("code", object.getCode());
    // code is always written, while data and msg are left out when null. A default instance
    // therefore writes only {"code":-1}.
    if (object.getData() != null) {
      jgen.writeFieldName("data");
      dataMap.serialize((M) object.getData(), jgen, true);
    }
    if (object.getMsg() != null) {
      jgen.writeStringField("msg", object.getMsg());
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
