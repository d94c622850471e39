/*
 * Reads and writes MainPageFirstData JSON, made of four arrays and one nested rank object. parse
 * checks for an object and feeds each field value to parseField. parseField builds banners and
 * daily_recommend with the shared Banner mapper, timeline with the MainTimeLineData mapper, cards
 * with the RecommendSmallCard mapper and rank_info with the MainPageRankInfo mapper. serialize
 * writes banners, rank_info, timeline, daily_recommend and cards in that order, each only when
 * non-null, and drops null list elements.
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
import java.util.Iterator;
import java.util.List;

public final class MainPageFirstData$$JsonObjectMapper extends JsonMapper<MainPageFirstData> {
    /**
     * Element and nested-object mappers, each looked up once when the class loads and shared by
     * parseField and serialize.
     */
    private static final JsonMapper<MainPageRankInfo> COM_MUMU_STORE_RECOMMEND_DATA_MAINPAGERANKINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(MainPageRankInfo.class);
    /**
     * Used for both banners and daily_recommend, so both lists hold Banner elements.
     */
    private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
    private static final JsonMapper<RecommendSmallCard> COM_MUMU_STORE_RECOMMEND_DATA_RECOMMENDSMALLCARD__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendSmallCard.class);
    private static final JsonMapper<MainTimeLineData> COM_MUMU_STORE_RECOMMEND_DATA_MAINTIMELINEDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(MainTimeLineData.class);

    @Override
    public MainPageFirstData parse(JsonParser parser) throws IOException {
        MainPageFirstData mainPageFirstData = new MainPageFirstData();
        // A fresh parser has no current token, so it is moved onto the first one before the object
        // check.
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        // Non-object input is skipped and gives null instead of a MainPageFirstData.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();
            parseField(mainPageFirstData, fieldName, parser);
            // Skips any unread object or array value, so unknown nested keys do not derail the
            // field loop.
            parser.skipChildren();
        }
        return mainPageFirstData;
    }

    @Override
    public void parseField(MainPageFirstData mainPageFirstData, String fieldName, JsonParser parser) throws IOException {
        if ("banners".equals(fieldName)) {
            // A missing banners key keeps the initial empty list, while a JSON null or non-array
            // value sets null. For example, {} leaves [] and serialize writes "banners":[], but
            // {"banners":null} leaves null and serialize omits the key.
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList banners = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is parsed where it stands, and the mapper's result is stored
                    // even when it is null.
                    banners.add((Banner) COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(parser));
                }
                mainPageFirstData.setBanners(banners);
                return;
            }
            mainPageFirstData.setBanners(null);
        } else if ("rank_info".equals(fieldName)) {
            // The nested mapper reads the value starting at the current token, and whatever it
            // returns replaces rankInfo.
            mainPageFirstData.setRankInfo(COM_MUMU_STORE_RECOMMEND_DATA_MAINPAGERANKINFO__JSONOBJECTMAPPER.parse(parser));
        } else if ("timeline".equals(fieldName)) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList timeline = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    timeline.add((MainTimeLineData) COM_MUMU_STORE_RECOMMEND_DATA_MAINTIMELINEDATA__JSONOBJECTMAPPER.parse(parser));
                }
                mainPageFirstData.setTimeline(timeline);
                return;
            }
            // Same rule as banners: an absent key keeps the empty list, and null or a non-array
            // sets null.
            mainPageFirstData.setTimeline(null);
        } else if ("daily_recommend".equals(fieldName)) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList dailyRecommend = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    dailyRecommend.add((Banner) COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(parser));
                }
                mainPageFirstData.setDailyRecommend(dailyRecommend);
                return;
            }
            // Same absent-versus-null rule as banners, with elements read by the shared Banner
            // mapper.
            mainPageFirstData.setDailyRecommend(null);
        } else if ("cards".equals(fieldName)) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList cards = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    cards.add((RecommendSmallCard) COM_MUMU_STORE_RECOMMEND_DATA_RECOMMENDSMALLCARD__JSONOBJECTMAPPER.parse(parser));
                }
                mainPageFirstData.setCards(cards);
                return;
            }
            // Same absent-versus-null rule, with elements read as RecommendSmallCard.
            mainPageFirstData.setCards(null);
        }
    }

    @Override
    public void serialize(MainPageFirstData mainPageFirstData, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        List banners = mainPageFirstData.getBanners();
        if (banners != null) {
            generator.writeFieldName("banners");
            generator.writeStartArray();
            Iterator it = banners.iterator();
            while (it.hasNext()) {
                Banner banner = (Banner) it.next();
                if (banner != null) {
                    COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(banner, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if (mainPageFirstData.getRankInfo() != null) {
            // The field name is written here, and the nested mapper runs with writeStartAndEnd
            // true so it opens and closes its own object.
            generator.writeFieldName("rank_info");
            COM_MUMU_STORE_RECOMMEND_DATA_MAINPAGERANKINFO__JSONOBJECTMAPPER.serialize(mainPageFirstData.getRankInfo(), generator, true);
        }
        List timeline = mainPageFirstData.getTimeline();
        if (timeline != null) {
            generator.writeFieldName("timeline");
            generator.writeStartArray();
            Iterator it = timeline.iterator();
            while (it.hasNext()) {
                MainTimeLineData mainTimeLineData = (MainTimeLineData) it.next();
                if (mainTimeLineData != null) {
                    COM_MUMU_STORE_RECOMMEND_DATA_MAINTIMELINEDATA__JSONOBJECTMAPPER.serialize(mainTimeLineData, generator, true);
                }
            }
            generator.writeEndArray();
        }
        List dailyRecommend = mainPageFirstData.getDailyRecommend();
        if (dailyRecommend != null) {
            generator.writeFieldName("daily_recommend");
            generator.writeStartArray();
            Iterator it = dailyRecommend.iterator();
            while (it.hasNext()) {
                // Casts to Banner; a non-Banner element in the raw list throws ClassCastException.
                Banner banner = (Banner) it.next();
                if (banner != null) {
                    COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(banner, generator, true);
                }
            }
            generator.writeEndArray();
        }
        List cards = mainPageFirstData.getCards();
        if (cards != null) {
            generator.writeFieldName("cards");
            generator.writeStartArray();
            Iterator it = cards.iterator();
            while (it.hasNext()) {
                // Elements must be RecommendSmallCard; another type throws ClassCastException, and
                // null entries are skipped.
                RecommendSmallCard recommendSmallCard = (RecommendSmallCard) it.next();
                if (recommendSmallCard != null) {
                    COM_MUMU_STORE_RECOMMEND_DATA_RECOMMENDSMALLCARD__JSONOBJECTMAPPER.serialize(recommendSmallCard, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
