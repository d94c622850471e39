/*
 * Parses and writes the MResponse envelope when the data type is known only at run time as a
 * reflected Type. MResponseConverter builds one per response with the data type it extracted.
 * parse walks the top-level object, and parseField chooses how to read data: as a list, a map, a
 * JSONObject, another generic type or a plain class. serialize makes the matching choices from the
 * runtime data object.
 */
package com.obbedex.store.data.remote;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.internal.objectmappers.ObjectMapper;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MResponseMapper extends JsonMapper {
	/**
	 * A null dataType means data is not read at all, as for a raw MResponse.
	 */
	private Type wrapperType;
	private Type dataType;
	public MResponseMapper(Type wrapper, Type data) {
		this.wrapperType = wrapper;
		this.dataType = data;
	}

	/**
	 * This untyped override is required by JsonMapper and forwards to the typed overload.
	 */
	@Override
	public void parseField(Object instance, String fieldName, com.fasterxml.jackson.core.JsonParser jp) throws IOException {
		parseField((MResponse) instance, fieldName, jp);
	}

	@Override
	public MResponse parse(com.fasterxml.jackson.core.JsonParser jp) throws IOException {
		MResponse instance = new MResponse();
		if (jp.getCurrentToken() == null) {
			jp.nextToken();
		}
		// A top-level value that is not an object is skipped and yields null, which
		// MResponseConverter then treats as the whole response.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jp.getCurrentName();
			jp.nextToken();
			parseField(instance, fieldName, jp);
			// skipChildren discards any value parseField left unread, such as data when dataType
			// is null, or unknown keys.
			jp.skipChildren();
		}
		return instance;
	}

	public void parseField(MResponse instance, String fieldName, com.fasterxml.jackson.core.JsonParser jp) throws IOException {
		if ("code".equals(fieldName)) {
			instance.setCode(jp.getValueAsInt());
		} else if ("msg".equals(fieldName)) {
			instance.setMsg(jp.getValueAsString((String) null));
		} else if ("data".equals(fieldName)) {
			// Returning without reading leaves the data value for the skipChildren in parse.
			if (dataType == null)
				return;
			if (dataType instanceof ParameterizedType) {
				ParameterizedType parameterizedType = (ParameterizedType)dataType;
				Type type = parameterizedType.getActualTypeArguments()[0];
				Type rawType = parameterizedType.getRawType();
				// For List<X>, each array element is parsed with X's mapper, so a two-element
				// array becomes an ArrayList of two X. A non-array value gives null data, and
				// parse skips it.
				if (rawType == List.class || rawType == ArrayList.class){
					if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
						ArrayList<Object> arr = new ArrayList<>();
						JsonMapper jsonMapper = MResponseTypes.mapperFor(type);
						// nextToken moves onto each element's first token, and the element mapper
						// consumes the whole element.
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							Object item = jsonMapper.parse(jp);
							arr.add(item);
						}
						instance.setData(arr);
					} else {
						instance.setData(null);
					}
				} else if (rawType == Map.class || rawType == HashMap.class) {
					// A JSON object becomes a map of items parsed by the value mapper, which mapperFor
					// returns for maps. Any other token gives null data.
					instance.setData(jp.getCurrentToken() == JsonToken.START_OBJECT ? MResponseTypes.mapperFor(dataType).parseMap(jp) : null);
				} else {
					// Other generics use mapperFor.
					instance.setData(MResponseTypes.mapperFor(dataType).parse(jp));
				}
			} else if (((Class)dataType).getName().equals(JSONObject.class.getName())){
				// A JSONObject target is read generically as a map and copied key by key. A
				// non-object value gives null data, and a key that JSONObject.put rejects is
				// logged and skipped.
				ObjectMapper mapper = new ObjectMapper();
				Object parsed = mapper.parse(jp);
				if (!(parsed instanceof Map)) {
					instance.setData(null);
					return;
				}
				Map data = (Map) parsed;
				JSONObject obj = new JSONObject();
				for (Object item : data.keySet()){
					try {
						obj.put((String)item, data.get(item));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				instance.setData(obj);
			} else {
				// A plain class uses its own LoganSquare mapper.
				instance.setData(MResponseTypes.mapperFor(dataType).parse(jp));
			}
		}
	}

	@Override
	public void serialize(Object object, com.fasterxml.jackson.core.JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
		serialize((MResponse) object, jgen, writeStartAndEnd);
	}

	/**
	 * Data is written according to its runtime class: a JSONObject as raw text, a List element by
	 * element with nulls as JSON null, a Map through the value mapper, and anything else through
	 * dataType's mapper.
	 */
	public void serialize(MResponse object, com.fasterxml.jackson.core.JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jgen.writeStartObject();
		}
		jgen.writeNumberField("code", object.getCode());
		if (object.getData() != null) {
			jgen.writeFieldName("data");
			if (object.getData() instanceof JSONObject) {
				jgen.writeRawValue(object.getData().toString());
			} else if (object.getData() instanceof List && dataType instanceof ParameterizedType) {
				// Elements use the mapper for the list's type argument: List<AppData> uses
				// AppData's mapper.
				JsonMapper jsonMapper = MResponseTypes.mapperFor(((ParameterizedType) dataType).getActualTypeArguments()[0]);
				jgen.writeStartArray();
				for (Object item : (List) object.getData()) {
					if (item == null) {
						jgen.writeNull();
					} else {
						jsonMapper.serialize(item, jgen, true);
					}
				}
				jgen.writeEndArray();
			} else if (object.getData() instanceof Map && dataType instanceof ParameterizedType) {
				// For a Map type, mapperFor gives the value mapper, whose map overload writes the
				// whole object.
				MResponseTypes.mapperFor(dataType).serialize((Map) object.getData(), jgen);
			} else {
				MResponseTypes.mapperFor(dataType).serialize(object.getData(), jgen, true);
			}
		}
		if (object.getMsg() != null) {
			jgen.writeStringField("msg", object.getMsg());
		}
		if (writeStartAndEnd) {
			jgen.writeEndObject();
		}
	}
}
