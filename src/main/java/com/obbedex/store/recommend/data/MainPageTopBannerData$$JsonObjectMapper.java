/*
 * Maps MainPageTopBannerData to and from a JSON object whose only recognized key, banners, holds
 * an array of Banner objects. parse checks that the input is an object and then feeds each key to
 * parseField. parseField builds the banner list item by item through the shared Banner mapper, and
 * serialize writes the list back the same way. Other keys are read past and dropped.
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

public final class MainPageTopBannerData$$JsonObjectMapper extends JsonMapper<MainPageTopBannerData> {
	/**
	 * Looked up once at class load and shared by parse and serialize.
	 */
	private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);

	@Override
	public MainPageTopBannerData parse(JsonParser jsonParser) throws IOException {
		MainPageTopBannerData instance = new MainPageTopBannerData();
		if (jsonParser.currentToken() == null) {
			jsonParser.nextToken();
		}
		// Anything but an object is skipped and gives null.
		if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips nested values under keys that parseField ignores.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(MainPageTopBannerData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("banners".equals(fieldName)) {
			// A value that is not an array, including JSON null, sets the list to null, so
			// getTopBanner then returns null.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<Banner> collection = new ArrayList<Banner>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// A JSON null element yields a null Banner entry in the list.
					Banner item = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
					collection.add(item);
				}
				instance.setBanners(collection);
			} else {
				instance.setBanners(null);
			}
		}
	}

	@Override
	public void serialize(MainPageTopBannerData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		java.util.List<Banner> lslocalbanners = object.getBanners();
		// A null list omits the banners key, while an empty list writes banners as [].
		if (lslocalbanners != null) {
			jsonGenerator.writeFieldName("banners");
			jsonGenerator.writeStartArray();
			for(Banner lslocalbannersElement : lslocalbanners) {
				// Null entries are left out of the written array.
				if (lslocalbannersElement != null) {
					COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(lslocalbannersElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
