/*
 * Reads an AppData from a Jackson streaming parser for LoganSquare, and writes part of one back.
 * parse walks the object's fields and hands each value to parseField. parseField converts scalars
 * itself and passes nested objects and arrays to per-type mappers, recursing into parse for
 * recommended apps. While reading channel packages it links each package back to the AppData,
 * picks a primary package and stamps the app id. The mapper keeps no state between calls apart
 * from the shared static nested mappers.
 */
package com.obbedex.store.data;

import android.content.pm.PackageManager;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.StoreManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AppData$$JsonObjectMapper extends JsonMapper<AppData> implements
        TypeConverter<AppData> {
    /**
     * Nested mappers are looked up from LoganSquare's registry once, when this class initializes,
     * and every parse and serialize call on any instance shares them.
     */
    private static final JsonMapper<PkgData> COM_MUMU_STORE_ENTITY_CHANNELDATA__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(PkgData.class);
    private static final JsonMapper<Activity> COM_MUMU_STORE_ENTITY_ACTIVITY__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(Activity.class);
    private static final JsonMapper<Announcements> COM_MUMU_STORE_ENTITY_ANNOUNCEMENT__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(Announcements.class);
    private static final JsonMapper<Snapshot> COM_MUMU_STORE_ENTITY_SNAPSHOT__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(Snapshot.class);
    private static final JsonMapper<ReservationReward> COM_MUMU_STORE_ENTITY_RESERVATION_REWARD__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(ReservationReward.class);
    private static final JsonMapper<Tag> COM_MUMU_STORE_ENTITY_Tags__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(Tag.class);
    private static final JsonMapper<RankingInfo> COM_MUMU_STORE_DATA_RANGEINFO__JSONOBJECTMAPPER = LoganSquare
            .mapperFor(RankingInfo.class);
    private static final JsonMapper<CommonPackageInfo> COM_MUMU_STORE_DATA_COMMON_PACKAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(CommonPackageInfo.class);

    /**
     * Resolved from the application object whenever a mapper is constructed, so
     * StoreManager.getApplication() must already return a non-null application at that point.
     */
    PackageManager mPackageManager = StoreManager.getApplication().getPackageManager();

    /**
     * Stamps appId onto every package in the list. Values of zero or below, including the -1 that
     * AppData starts with, are ignored, as is a null list. Both the app_id and
     * channels_package_info branches call it, so packages are stamped whichever key comes first:
     * if app_id comes first, the channel branch stamps the new list; otherwise the app_id branch
     * stamps the list already stored.
     */
    private void assignChannelAppId(int appId, List<PkgData> pkgDataList) {
        if (appId > 0 && pkgDataList != null) {
            for (PkgData data : pkgDataList) {
                data.setAppId(appId);
            }
        }
    }

    /**
     * TypeConverter entry point used when an AppData is a field of another object. It writes
     * neither the field name nor a value, so such a field is absent from the output; only the
     * three-argument serialize below produces JSON.
     */
    @Override
    public void serialize(AppData object, String fieldName, boolean writeFieldNameForObject,
            JsonGenerator jsonGenerator) throws IOException {
        // 不输出任何内容
    }

    @Override
    public AppData parse(JsonParser jsonParser) throws IOException {
        AppData instance = new AppData();
        // A parser that has not been advanced yet has no current token, and stepping once puts it
        // on the first token so the START_OBJECT check below sees real input.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as a JSON null or a scalar, yields null rather than
        // an empty AppData. skipChildren consumes an array here so the caller's parser stays
        // aligned. Lists below that are built with no null check then receive a null entry.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass lands on a field name, moves onto its value and hands it to parseField. The
        // trailing skipChildren skips the whole value of an object or array that parseField did
        // not consume, such as an unknown key. After scalars, or arrays that parseField walked to
        // END_ARRAY, it does nothing.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(AppData instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Dispatches on the key through a chain of equality checks, and a key that matches no
        // branch sets nothing. A JSON null or a non-numeric value read through the numeric getters
        // gives Jackson's default of 0.
        if ("download_count".equals(fieldName)) {
            // download_count and downloads both write downloadCount, so when an object carries
            // both keys the later one decides the value.
            instance.setDownloadCount(jsonParser.getValueAsInt());
        } else if ("icon".equals(fieldName)) {
            instance.setIcon(jsonParser.getValueAsString(null));
        } else if ("app_id".equals(fieldName)) {
            instance.setAppId(jsonParser.getValueAsInt());
            // 处理 AppData 中的 channel 对应的 appId
            assignChannelAppId(instance.getAppId(), instance.getChannelsPackageInfo());
        } else if ("channels_package_info".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<PkgData> rawList = new ArrayList<PkgData>(2);
                // The first non-null package becomes the primary candidate, and each package
                // flagged as default replaces it, so the last flagged one wins: [A, B*, C*] gives
                // C and [A, B] gives A. Null elements are skipped, and each kept package gets a
                // back-reference to this AppData.
                PkgData defaultDataCandidate = null;
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    PkgData obj = COM_MUMU_STORE_ENTITY_CHANNELDATA__JSONOBJECTMAPPER
                            .parse(jsonParser);
                    if (obj == null) {
                        continue;
                    }
                    rawList.add(obj);
                    if (obj.isDefaultChannel() || defaultDataCandidate == null) {
                        defaultDataCandidate = obj;
                    }
                    obj.setAppData(instance);
                }
                // Takes effect only when app_id came earlier in the object; otherwise the app_id
                // branch stamps this list later.
                assignChannelAppId(instance.getAppId(), rawList);
                instance.channelsPackageInfo = rawList;
                instance.primaryPkgData = defaultDataCandidate;
            } else {
                // A non-array value such as null clears the list but leaves any primaryPkgData
                // chosen earlier in place.
                instance.channelsPackageInfo = null;
            }
        } else if ("name".equals(fieldName)) {
            instance.setName(jsonParser.getValueAsString(null));
        } else if ("origin_name".equals(fieldName)) {
            instance.setOriginName(jsonParser.getValueAsString(null));
        } else if ("rating".equals(fieldName)) {
            instance.setRating(jsonParser.getValueAsString());
        } else if ("developer".equals(fieldName)) {
            instance.setDeveloper(jsonParser.getValueAsString());
        } else if ("slogan".equals(fieldName)) {
            instance.setSlogan(jsonParser.getValueAsString(null));
        } else if ("description".equals(fieldName)) {
            instance.setDescription(jsonParser.getValueAsString(null));
        } else if ("intro".equals(fieldName)) {
            instance.setIntro(jsonParser.getValueAsString(null));
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        } else if ("updated_at".equals(fieldName)) {
            instance.setUpdatedAt(jsonParser.getValueAsString());
        } else if ("operate_tag".equals(fieldName)) {
            instance.setOperateTag(jsonParser.getValueAsInt());
        } else if ("tag_list".equals(fieldName)) {
            // Elements are added as the Tag mapper returns them, so a null element becomes a null
            // entry; a non-array value sets the tags to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Tag> tagList = new ArrayList<Tag>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    tagList.add(COM_MUMU_STORE_ENTITY_Tags__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.setTags(tagList);
            } else {
                instance.setTags(null);
            }
        } else if ("play_time".equals(fieldName)) {
            instance.setPlayTime(jsonParser.getValueAsString(null));
        } else if ("video_image_url".equals(fieldName)) {
            // 视频封面图
            instance.setVideoImageUrl(jsonParser.getValueAsString(null));
        } else if ("video_url".equals(fieldName)) {
            // 视频url
            instance.setVideoUrl(jsonParser.getValueAsString(null));
        } else if ("image_url".equals(fieldName)) {
            // 单张图片
            instance.setImageUrl(jsonParser.getValueAsString());
        } else if ("previews".equals(fieldName)) {
            // 几张截图
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Snapshot> previewList = new ArrayList<Snapshot>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    previewList.add(COM_MUMU_STORE_ENTITY_SNAPSHOT__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.previews = previewList;
            } else {
                instance.previews = null;
            }
        } else if ("recommend_app_list".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<AppData> list = new ArrayList<AppData>(6);
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Recommended apps go through this same mapper recursively, so each nested
                    // AppData gets its own package back-references and app id stamping.
                    list.add(parse(jsonParser));
                }
                instance.recommendApps = list;
            } else {
                instance.recommendApps = null;
            }
        } else if ("article_id".equals(fieldName)) {
            instance.setArticleId(jsonParser.getValueAsInt());
        } else if ("recommend_article_url".equals(fieldName)) {
            instance.recommendArticleUrl = jsonParser.getValueAsString(null);
        } else if ("image_type".equals(fieldName)) {
            instance.setImageType(jsonParser.getValueAsInt());
        } else if ("banner_image".equals(fieldName)) {
            instance.setBannerImage(jsonParser.getValueAsString());
        } else if ("qq_group_qrcode_url".equals(fieldName)) {
            instance.setQqGroupQrcodeUrl(jsonParser.getValueAsString());
        } else if ("reservation_amount".equals(fieldName)) {
            instance.setReservationAmount(jsonParser.getValueAsLong());
        } else if ("user_make_reservation".equals(fieldName)) {
            // Only the number 1 maps to true; 0, 2 or a non-numeric value map to false.
            instance.setUserMakeReservation(jsonParser.getValueAsInt() == 1);
        } else if ("create_type".equals(fieldName)) {
            instance.setCreateType(jsonParser.getValueAsInt());
        } else if ("reservation_go_live_time".equals(fieldName)) {
            instance.setReservationGoLiveTime(jsonParser.getValueAsString());
        } else if ("reservation_go_live_at".equals(fieldName)) {
            instance.setReservationGoLiveAt(jsonParser.getValueAsString());
        } else if ("reserve_uptime".equals(fieldName)) {
            instance.setReserveUptime(jsonParser.getValueAsString());
        } else if ("downloads".equals(fieldName)) {
            instance.setDownloadCount(jsonParser.getValueAsLong());
        } else if ("extra_info".equals(fieldName)) {
            instance.setExtraInfo(jsonParser.getValueAsString());
        } else if ("reservation_tag".equals(fieldName)) {
            instance.setReservationTag(jsonParser.getValueAsString());
        } else if ("activities_info".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Activity> activityList = new ArrayList<Activity>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    activityList.add(COM_MUMU_STORE_ENTITY_ACTIVITY__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.setActivities(activityList);
            } else {
                instance.setActivities(null);
            }
        } else if ("announcements_info".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Announcements> announcementList = new ArrayList<Announcements>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    announcementList.add(COM_MUMU_STORE_ENTITY_ANNOUNCEMENT__JSONOBJECTMAPPER
                            .parse(jsonParser));
                }
                instance.setAnnouncements(announcementList);
            } else {
                instance.setAnnouncements(null);
            }
        } else if ("reservation_rewards".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<ReservationReward> rewardList = new ArrayList<ReservationReward>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    rewardList.add(COM_MUMU_STORE_ENTITY_RESERVATION_REWARD__JSONOBJECTMAPPER
                            .parse(jsonParser));
                }
                instance.setReservationRewards(rewardList);
            } else {
                instance.setReservationRewards(null);
            }
        } else if ("search_ad".equals(fieldName)) {
            // As with user_make_reservation, only 1 counts as true, and the same holds for
            // click_disabled below.
            instance.setSearchAd(jsonParser.getValueAsInt() == 1);
        } else if ("default_tab".equals(fieldName)) {
            instance.setDefaultTab(jsonParser.getValueAsInt());
        } else if ("click_disabled".equals(fieldName)) {
            instance.setClickDisabled(jsonParser.getValueAsInt() == 1);
        } else if ("price".equals(fieldName)) {
            instance.setPrice(jsonParser.getValueAsString(null));
        } else if ("target".equals(fieldName)) {
            instance.setTarget(jsonParser.getValueAsInt());
        } else if ("wanka_type".equals(fieldName)) {
            instance.setWankaType(jsonParser.getValueAsInt());
        } else if ("app_type".equals(fieldName)) {
            instance.setAppType(jsonParser.getValueAsInt());
        } else if ("bg_image".equals(fieldName)) {
            instance.setBgImage(jsonParser.getValueAsString());
        } else if ("show_local_install".equals(fieldName)) {
            instance.setShowLocalInstall(jsonParser.getValueAsInt());
        } else if ("ranking_info".equals(fieldName)) {
            instance.setRankingInfo(COM_MUMU_STORE_DATA_RANGEINFO__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("tiny_icon_type".equals(fieldName)) {
            instance.setTinyIconType(jsonParser.getValueAsInt());
        } else if ("highlight".equals(fieldName)) {
            instance.setHighlight(jsonParser.getValueAsInt());
        } else if ("mini_game_from".equals(fieldName)) {
            instance.setMiniGameFrom(jsonParser.getValueAsInt());
        } else if ("mini_game_id".equals(fieldName)) {
            instance.setMiniGameId(jsonParser.getValueAsString());
        } else if ("common_package_info".equals(fieldName)) {
            // Null results are dropped and only the first remaining entry is kept. Unlike the list
            // fields above, which are reset to null, an empty array or a non-array value leaves
            // commonPackageInfo as it was.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<CommonPackageInfo> packageInfoList = new ArrayList<>(1);
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    CommonPackageInfo packageInfo = COM_MUMU_STORE_DATA_COMMON_PACKAGE__JSONOBJECTMAPPER.parse(jsonParser);
                    if (packageInfo != null) {
                        packageInfoList.add(packageInfo);
                    }
                }
                if (!packageInfoList.isEmpty()) {
                    instance.setCommonPackageInfo(packageInfoList.get(0));
                }
            }
        }

    }

    /**
     * Writes only some fields: icon, name, slogan and the two video URLs when they are non-null,
     * app_id and rating unconditionally, and the channel packages when the list exists. Other
     * fields, such as description or tags, are lost when an AppData is written and read back
     * through this mapper. With writeStartAndEnd false, the caller must open and close the
     * enclosing object itself.
     */
    @Override
    public void serialize(AppData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
            throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        if (object.getIcon() != null) {
            jsonGenerator.writeStringField("icon", object.getIcon());
        }

        // Written even for an instance whose id was never set, which then appears as -1.
        jsonGenerator.writeNumberField("app_id", object.getAppId());

        List<PkgData> lsitForChannelsPackageInfo = object.getChannelsPackageInfo();
        if (lsitForChannelsPackageInfo != null) {
            jsonGenerator.writeFieldName("channels_package_info");
            jsonGenerator.writeStartArray();
            // Each package is written as a complete object by its own mapper, and null entries are
            // left out rather than written as JSON null.
            for (PkgData _item : lsitForChannelsPackageInfo) {
                if (_item != null) {
                    COM_MUMU_STORE_ENTITY_CHANNELDATA__JSONOBJECTMAPPER.serialize(_item,
                            jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getName() != null) {
            jsonGenerator.writeStringField("name", object.getName());
        }
        // Written without a null check, so a rating that was never set appears as a JSON null.
        jsonGenerator.writeStringField("rating", object.getRating());

        if (object.getSlogan() != null) {
            jsonGenerator.writeStringField("slogan", object.getSlogan());
        }
        if (object.getVideoImageUrl() != null) {
            jsonGenerator.writeStringField("video_image_url", object.getVideoImageUrl());
        }
        if (object.getVideoUrl() != null) {
            jsonGenerator.writeStringField("video_url", object.getVideoUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
