/*
 * Converts AppData to and from JSON through LoganSquare's Jackson streaming API. parse walks one
 * JSON object and passes each field name to parseField, which fills the matching property and
 * silently skips names it does not know. Channel package entries are parsed by the shared PkgData
 * mapper, and recommended apps recurse into parse. While parsing, every channel gets a
 * back-reference to its AppData and the app id, and one channel becomes the default. serialize
 * writes only a subset of the fields, so a parse-then-serialize round trip keeps just those.
 */
package com.obbedex.vending.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AppData$$JsonObjectMapper extends JsonMapper<AppData> implements TypeConverter<AppData> {
  /**
   * Looked up once when the class loads and shared by the channel parsing and channel serializing
   * code.
   */
  private static final JsonMapper<PkgData> CHANNEL_DATA_MAPPER = LoganSquare.mapperFor(PkgData.class);

  @Override
  public AppData parse(JsonParser jsonParser) throws IOException {
    AppData instance = new AppData();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // A value that is not an object produces null rather than an empty AppData.
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(AppData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("download_count".equals(fieldName)) {
      instance.setDownloadCount((long) jsonParser.m());
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jsonParser.a((String) null));
    } else if ("app_id".equals(fieldName)) {
      instance.setAppId(jsonParser.m());
      // app_id and channels_package_info can arrive in either order. This call covers channels
      // parsed before the id, and the call after the channel loop covers channels parsed after it.
      assignChannelAppId(instance.getAppId(), instance.getChannelPackages());
    } else if ("channels_package_info".equals(fieldName)) {
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        List<PkgData> list = new ArrayList<>(2);
        PkgData defaultChannel = null;
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          PkgData channelData = CHANNEL_DATA_MAPPER.parse(jsonParser);
          // Entries that parse to null are skipped, so the list can be shorter than the JSON
          // array.
          if (channelData == null) {
            continue;
          }
          list.add(channelData);
          // the flagged channel wins, otherwise the first one is used
          if (channelData.isDefault || defaultChannel == null) {
            // With entries A, B (flagged) and C (flagged), the choice moves from A to B to C, so
            // the last flagged entry wins. With none flagged, A stays.
            defaultChannel = channelData;
          }
          channelData.setAppData(instance);
        }
        assignChannelAppId(instance.getAppId(), list);
        instance.channelPackages = list;
        instance.defaultChannel = defaultChannel;
      } else {
        // A non-array value clears the list but leaves any previously set defaultChannel in place.
        instance.channelPackages = null;
      }
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.a((String) null));
    } else if ("rating".equals(fieldName)) {
      // getValueAsString keeps a numeric rating as its text form. The same applies to developer,
      // updated_at and the other fields read this way.
      instance.setRating(jsonParser.getValueAsString());
    } else if ("developer".equals(fieldName)) {
      instance.setDeveloper(jsonParser.getValueAsString());
    } else if ("slogan".equals(fieldName)) {
      instance.setSlogan(jsonParser.a((String) null));
    } else if ("intro".equals(fieldName)) {
      instance.setIntro(jsonParser.a((String) null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.a((String) null));
    } else if ("updated_at".equals(fieldName)) {
      instance.setUpdatedAt(jsonParser.getValueAsString());
    } else if ("operate_tag".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot be read as a number. Later integer fields
      // behave the same way.
      instance.setOperateTag(jsonParser.getValueAsInt());
    } else if ("tags".equals(fieldName)) {
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          list.add(jsonParser.a((String) null));
        }

        instance.setTags(list);
      } else {
        instance.setTags((List<String>) null);
      }
    } else if ("play_time".equals(fieldName)) {
      instance.setPlayTime(jsonParser.a((String) null));
    } else if ("video_image_url".equals(fieldName)) {
      instance.setVideoImageUrl(jsonParser.a((String) null));
    } else if ("video_url".equals(fieldName)){
      instance.setVideoUrl(jsonParser.a((String) null));
    } else if ("image_url".equals(fieldName)){
      instance.setImageUrl(jsonParser.getValueAsString());
    } else if ("previews".equals(fieldName)){
      // ignored
    } else if ("recommend_app_list".equals(fieldName)) {
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        ArrayList<AppData> list = new ArrayList<AppData>(6);
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          // Each element goes back through this parse. An element that is not an object adds a
          // null entry here, whereas the channel loop skips nulls.
          list.add(parse(jsonParser));
        }

        instance.recommendAppList = list;
      } else {
        instance.recommendAppList = null;
      }
    } else if ("article_id".equals(fieldName)) {
      instance.setArticleId(jsonParser.getValueAsInt());
    } else if ("recommend_article_url".equals(fieldName)) {
      instance.recommendArticleUrl = jsonParser.a((String) null);
    } else if ("image_type".equals(fieldName)) {
      instance.setImageType(jsonParser.getValueAsInt());
    } else if ("banner_image".equals(fieldName)) {
      instance.setBannerImage(jsonParser.getValueAsString());
    } else if ("qq_group_qrcode_url".equals(fieldName)) {
      instance.setQqGroupQrcodeUrl(jsonParser.getValueAsString());
    } else if ("reservation_amount".equals(fieldName)) {
      // 预约数
      instance.setReservationAmount(jsonParser.getValueAsLong());
    } else if ("user_make_reservation".equals(fieldName)) {
      // Only the value 1 counts as true. 0, any other number or a missing value gives false.
      // search_ad below follows the same rule.
      instance.setUserMakeReservation(jsonParser.getValueAsInt() == 1);
    } else if ("create_type".equals(fieldName)) {
      instance.setCreateType(jsonParser.getValueAsInt());
    } else if ("reservation_go_live_time".equals(fieldName)) {
      instance.setReservationGoLiveTime(jsonParser.getValueAsString());
    } else if ("downloads".equals(fieldName)) {
      instance.setDownloads(jsonParser.getValueAsLong());
    } else if ("activities_info".equals(fieldName)) {
      // ignored
    } else if ("search_ad".equals(fieldName)) {
      instance.setSearchAd(jsonParser.getValueAsInt() == 1);
    } else if ("target".equals(fieldName)) {
      instance.setTarget(jsonParser.getValueAsInt());
    } else if ("wanka_type".equals(fieldName)) {
      instance.setWankaType(jsonParser.getValueAsInt());
    }
  }

  /**
   * Does nothing unless the id is positive and the list exists, so an app_id of 0 leaves the
   * channels' ids as they were parsed.
   */
  private void assignChannelAppId(int appId, List<PkgData> channelPackages) {
    if (appId > 0 && channelPackages != null) {
      for (PkgData channel : channelPackages) {
        channel.setAppId(appId);
      }
    }
  }

  @Override
  public void serialize(AppData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // The opening and closing generator calls are made only when writeStartAndEnd is true.
    // Otherwise the fields go into whatever structure the caller has open.
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    if (object.getIcon() != null) {
      jsonGenerator.a("icon", object.getIcon());
    }
    // app_id is always written, even when it is 0. rating below is also written even when it is
    // null, unlike the null-checked strings.
    jsonGenerator.a("app_id", object.getAppId());
    List<PkgData> lslot = object.channelPackages;
    if (lslot != null) {
      jsonGenerator.a("channels_package_info");
      jsonGenerator.a();
      for (PkgData channel : lslot) {
        if (channel != null) {
          // Each channel is written as its own complete object, and null entries are left out of
          // the array.
          CHANNEL_DATA_MAPPER.serialize(channel, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    if (object.getName() != null) {
      jsonGenerator.a("name", object.getName());
    }
    jsonGenerator.a("rating", object.getRating());
    if (object.getSlogan() != null) {
      jsonGenerator.a("slogan", object.getSlogan());
    }
    List<String> lslot2 = object.getTags();
    if (lslot2 != null) {
      jsonGenerator.a("tags");
      jsonGenerator.a();
      for (String tag : lslot2) {
        if (tag != null) {
          // Null tags are dropped, so the written array can be shorter than the list.
          jsonGenerator.b(tag);
        }
      }
      jsonGenerator.b();
    }
    if (object.getVideoImageUrl() != null) {
      jsonGenerator.a("video_image_url", object.getVideoImageUrl());
    }
    if (object.getVideoUrl() != null) {
      jsonGenerator.a("video_url", object.getVideoUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }

  @Override
  public void serialize(AppData object, String fieldName, boolean writeStartAndEnd, JsonGenerator jsonGenerator) throws IOException {}
}
