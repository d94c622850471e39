/*
 * Maps MainPageSecondData to and from a JSON object holding three arrays: video_banners of Banner
 * objects, and hot_apps and hot_games of AppData. parse checks that the input is an object, loops
 * over its keys and passes each to parseField. parseField builds a fresh ArrayList for each known
 * array key and hands it to the matching setter. Banner items go through a shared static mapper,
 * and AppData items go through the type converter LoganSquare supplies for AppData. serialize
 * mirrors this, writing each non-null list as an array.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MainPageSecondData$$JsonObjectMapper extends JsonMapper<MainPageSecondData> {
	/**
	 * Looked up once when the class loads and reused for every banner element in both parse and
	 * serialize.
	 */
	private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
	private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

	/**
	 * Fetches the AppData converter from LoganSquare on the first call and caches it in the static
	 * field for later calls.
	 */
	private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
		if (com_obbedex_store_data_AppData_type_converter == null) {
			com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
		}
		return com_obbedex_store_data_AppData_type_converter;
	}

	@Override
	public MainPageSecondData parse(JsonParser jsonParser) throws IOException {
		MainPageSecondData instance = new MainPageSecondData();
		if (jsonParser.currentToken() == null) {
			jsonParser.nextToken();
		}
		// A non-object input is skipped and gives null, not an empty instance.
		if (jsonParser.currentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.currentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips the rest of any object or array value that parseField left unread, such as one
			// under an unknown key; after a parsed array the parser already sits on END_ARRAY, so
			// this does nothing.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(MainPageSecondData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("video_banners".equals(fieldName)) {
			// Only a JSON array replaces the list; JSON null, a string or an object under this key
			// sets the field to null, dropping the default empty list, and parse then skips an
			// object value.
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<Banner> collection = new ArrayList<Banner>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// Each element reaches the Banner mapper positioned on its first token, and a
					// JSON null element makes that mapper return null, so [{...}, null] yields a
					// list of size 2 with null at index 1.
					Banner item = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
					collection.add(item);
				}
				instance.setVideoBanners(collection);
			} else {
				instance.setVideoBanners(null);
			}
		} else if ("hot_apps".equals(fieldName)) {
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<AppData> collection = new ArrayList<AppData>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// The converter reads one array element at the current token and is requested
					// from LoganSquare again for every element.
					AppData item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
					collection.add(item);
				}
				instance.setHotApps(collection);
			} else {
				instance.setHotApps(null);
			}
		} else if ("hot_games".equals(fieldName)) {
			if (jsonParser.currentToken() == JsonToken.START_ARRAY) {
				ArrayList<AppData> collection = new ArrayList<AppData>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					AppData item = LoganSquare.typeConverterFor(AppData.class).parse(jsonParser);
					collection.add(item);
				}
				instance.setHotGames(collection);
			} else {
				instance.setHotGames(null);
			}
		}
	}

	@Override
	public void serialize(MainPageSecondData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// A null list omits the key entirely, so the output has no video_banners field rather than
		// a JSON null.
		java.util.List<Banner> lslocalvideoBanners = object.getVideoBanners();
		if (lslocalvideoBanners != null) {
			jsonGenerator.writeFieldName("video_banners");
			jsonGenerator.writeStartArray();
			for(Banner lslocalvideoBannersElement : lslocalvideoBanners) {
				// Null elements are dropped, so a list [a, null, b] is written as a two-element
				// array and the null entries parse can produce do not survive a round trip.
				if (lslocalvideoBannersElement != null) {
					COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(lslocalvideoBannersElement, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		java.util.List<AppData> lslocalhotApps = object.getHotApps();
		if (lslocalhotApps != null) {
			jsonGenerator.writeFieldName("hot_apps");
			jsonGenerator.writeStartArray();
			for(AppData lslocalhotAppsElement : lslocalhotApps) {
				if (lslocalhotAppsElement != null) {
					// A null field name with false writes only the value, which is what an array
					// element needs.
					LoganSquare.typeConverterFor(AppData.class).serialize(lslocalhotAppsElement, null, false, jsonGenerator);
				}
			}
			jsonGenerator.writeEndArray();
		}
		java.util.List<AppData> lslocalhotGames = object.getHotGames();
		if (lslocalhotGames != null) {
			jsonGenerator.writeFieldName("hot_games");
			jsonGenerator.writeStartArray();
			for(AppData lslocalhotGamesElement : lslocalhotGames) {
				if (lslocalhotGamesElement != null) {
					LoganSquare.typeConverterFor(AppData.class).serialize(lslocalhotGamesElement, null, false, jsonGenerator);
				}
			}
			jsonGenerator.writeEndArray();
		}
		// The object is closed only when this call opened it.
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
