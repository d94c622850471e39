/*
 * Maps MainTimeLineData to and from a JSON object with a string reservation_go_live_at and an
 * array timeline_app_list of TimelineAppData objects. parse moves onto the object and passes each
 * key with its value to parseField. parseField sets the string directly and builds the list
 * element by element through the TimelineAppData mapper. serialize writes back only the values
 * that are non-null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MainTimeLineData$$JsonObjectMapper extends JsonMapper<MainTimeLineData> {
	/**
	 * Looked up once at class load and reused for every list element.
	 */
	private static final JsonMapper<TimelineAppData> COM_MUMU_STORE_RECOMMEND_DATA_TIMELINEAPPDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(TimelineAppData.class);

	@Override
	public MainTimeLineData parse(JsonParser jsonParser) throws IOException {
		MainTimeLineData instance = new MainTimeLineData();
		if (jsonParser.currentToken() == null) {
			jsonParser.nextToken();
		}
		// Non-object input is skipped and yields null.
		if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.currentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips nested values that parseField did not read, such as those under unknown keys.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(MainTimeLineData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("reservation_go_live_at".equals(fieldName)) {
			// getValueAsString(null) returns null for JSON null or for an object or array value,
			// and the text form for other scalars, so 42 becomes "42".
			instance.setReservationGoLiveAt(jsonParser.getValueAsString(null));
		} else if ("timeline_app_list".equals(fieldName)) {
			// A non-array value sets the list to null instead of leaving the default empty list.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<TimelineAppData> collection = new ArrayList<TimelineAppData>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// Each element goes to the TimelineAppData mapper, and a JSON null element
					// becomes a null entry.
					TimelineAppData item = COM_MUMU_STORE_RECOMMEND_DATA_TIMELINEAPPDATA__JSONOBJECTMAPPER.parse(jsonParser);
					collection.add(item);
				}
				instance.setTimelineAppList(collection);
			} else {
				instance.setTimelineAppList(null);
			}
		}
	}

	@Override
	public void serialize(MainTimeLineData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// A null string omits the key rather than writing JSON null.
		if (object.getReservationGoLiveAt() != null) {
			jsonGenerator.writeStringField("reservation_go_live_at", object.getReservationGoLiveAt());
		}
		java.util.List<TimelineAppData> lsltimelineAppList = object.getTimelineAppList();
		if (lsltimelineAppList != null) {
			jsonGenerator.writeFieldName("timeline_app_list");
			jsonGenerator.writeStartArray();
			for(TimelineAppData lsltimelineAppListElement : lsltimelineAppList) {
				// Null elements are skipped, so the written array can be shorter than the list.
				if (lsltimelineAppListElement != null) {
					COM_MUMU_STORE_RECOMMEND_DATA_TIMELINEAPPDATA__JSONOBJECTMAPPER.serialize(lsltimelineAppListElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
