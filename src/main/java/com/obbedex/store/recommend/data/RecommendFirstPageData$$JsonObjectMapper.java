/*
 * Maps RecommendFirstPageData to and from a JSON object with four keys: banners and
 * dynamic_card_groups as arrays, and card_groups and timeline as nested objects. parse checks that
 * the input is an object and hands each key to parseField. parseField parses arrays element by
 * element and nested objects whole, through the static mappers for Banner, CardGroupTabData,
 * CardGroupData and TimeLineData. serialize writes the same keys in the same order, skipping any
 * whose value is null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.timeline.TimeLineData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendFirstPageData$$JsonObjectMapper extends JsonMapper<RecommendFirstPageData> {
	/**
	 * The four delegate mappers are fetched once at class load and shared by parse and serialize.
	 */
	private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
	private static final JsonMapper<CardGroupTabData> COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPTABDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(CardGroupTabData.class);
	private static final JsonMapper<CardGroupData> COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(CardGroupData.class);
	private static final JsonMapper<TimeLineData> COM_MUMU_STORE_RECOMMEND_TIMELINE_TIMELINEDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(TimeLineData.class);

	@Override
	public RecommendFirstPageData parse(JsonParser jsonParser) throws IOException {
		RecommendFirstPageData instance = new RecommendFirstPageData();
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
			// After a nested mapper returns, the parser sits on that object's END_OBJECT, so this
			// step only consumes values under unknown keys.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(RecommendFirstPageData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("banners".equals(fieldName)) {
			// An array under either list key replaces the default list; any other value, JSON null
			// included, sets the list to null.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<Banner> collection = new ArrayList<Banner>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					Banner item = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
					collection.add(item);
				}
				instance.setBanners(collection);
			} else {
				instance.setBanners(null);
			}
		} else if ("dynamic_card_groups".equals(fieldName)) {
			// Elements are parsed as CardGroupTabData and stored in the raw dynamicCardGroups
			// list, and a null element becomes a null entry.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<CardGroupTabData> collection1 = new ArrayList<CardGroupTabData>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					CardGroupTabData item1 = COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPTABDATA__JSONOBJECTMAPPER.parse(jsonParser);
					collection1.add(item1);
				}
				instance.setDynamicCardGroups(collection1);
			} else {
				instance.setDynamicCardGroups(null);
			}
		} else if ("card_groups".equals(fieldName)) {
			// The CardGroupData mapper returns null for a value that is not an object, so
			// "card_groups": null replaces the default instance with null.
			instance.setCardGroups(COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER.parse(jsonParser));
		} else if ("timeline".equals(fieldName)) {
			// The same rule applies to timeline: a non-object value sets it to null.
			instance.setTimeline(COM_MUMU_STORE_RECOMMEND_TIMELINE_TIMELINEDATA__JSONOBJECTMAPPER.parse(jsonParser));
		}
	}

	@Override
	public void serialize(RecommendFirstPageData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		java.util.List<Banner> lslocalbanners = object.getBanners();
		// A null list leaves the key out, and null elements inside the list are skipped.
		if (lslocalbanners != null) {
			jsonGenerator.writeFieldName("banners");
			jsonGenerator.writeStartArray();
			for(Banner lslocalbannersElement : lslocalbanners) {
				if (lslocalbannersElement != null) {
					COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(lslocalbannersElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		// Every element must be a CardGroupTabData, or the for loop's implicit cast throws
		// ClassCastException.
		java.util.List<CardGroupTabData> lsldynamicCardGroups = object.getDynamicCardGroups();
		if (lsldynamicCardGroups != null) {
			jsonGenerator.writeFieldName("dynamic_card_groups");
			jsonGenerator.writeStartArray();
			for(CardGroupTabData lsldynamicCardGroupsElement : lsldynamicCardGroups) {
				if (lsldynamicCardGroupsElement != null) {
					COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPTABDATA__JSONOBJECTMAPPER.serialize(lsldynamicCardGroupsElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		// Nested objects are written with their own braces, and a null one omits its key.
		if (object.getCardGroups() != null) {
			jsonGenerator.writeFieldName("card_groups");
			COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER.serialize(object.getCardGroups(), jsonGenerator, true);
		}
		if (object.getTimeline() != null) {
			jsonGenerator.writeFieldName("timeline");
			COM_MUMU_STORE_RECOMMEND_TIMELINE_TIMELINEDATA__JSONOBJECTMAPPER.serialize(object.getTimeline(), jsonGenerator, true);
		}
		// The object is closed only when this call opened it.
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
