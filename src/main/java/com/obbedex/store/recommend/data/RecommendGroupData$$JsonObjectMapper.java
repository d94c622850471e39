/*
 * Maps RecommendGroupData to and from a JSON object with a nested vertical_card_group object and a
 * video_banners array of Banner objects. parse moves onto the object and passes each key to
 * parseField. parseField delegates the nested object to the CardGroupData mapper and builds the
 * banner list element by element through the Banner mapper. serialize writes the same two keys,
 * each only when non-null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendGroupData$$JsonObjectMapper extends JsonMapper<RecommendGroupData> {
	/**
	 * Both delegate mappers are looked up once when the class loads.
	 */
	private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
	private static final JsonMapper<CardGroupData> COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(CardGroupData.class);

	@Override
	public RecommendGroupData parse(JsonParser jsonParser) throws IOException {
		RecommendGroupData instance = new RecommendGroupData();
		if (jsonParser.currentToken() == null) {
			jsonParser.nextToken();
		}
		// A non-object input is skipped and returns null.
		if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.currentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Consumes any nested value that parseField did not read, such as one under an unknown
			// key.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(RecommendGroupData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("vertical_card_group".equals(fieldName)) {
			// A value that is not an object gives null here, replacing the default CardGroupData.
			instance.setVerticalCardGroup(COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER.parse(jsonParser));
		} else if ("video_banners".equals(fieldName)) {
			// Any non-array value, JSON null included, sets the list to null.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<Banner> collection = new ArrayList<Banner>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// A JSON null element becomes a null entry in the list.
					Banner item = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
					collection.add(item);
				}
				instance.setVideoBanners(collection);
			} else {
				instance.setVideoBanners(null);
			}
		}
	}

	@Override
	public void serialize(RecommendGroupData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// The nested object is written with its own braces under the key.
		if (object.getVerticalCardGroup() != null) {
			jsonGenerator.writeFieldName("vertical_card_group");
			COM_MUMU_STORE_RECOMMEND_DATA_CARDGROUPDATA__JSONOBJECTMAPPER.serialize(object.getVerticalCardGroup(), jsonGenerator, true);
		}
		java.util.List<Banner> lslocalvideoBanners = object.getVideoBanners();
		if (lslocalvideoBanners != null) {
			jsonGenerator.writeFieldName("video_banners");
			jsonGenerator.writeStartArray();
			for(Banner lslocalvideoBannersElement : lslocalvideoBanners) {
				// Null banners are left out of the written array.
				if (lslocalvideoBannersElement != null) {
					COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(lslocalvideoBannersElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
