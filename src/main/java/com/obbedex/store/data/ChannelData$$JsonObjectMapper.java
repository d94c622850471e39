package com.obbedex.store.data;

import android.graphics.drawable.Drawable;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ChannelData$$JsonObjectMapper extends JsonMapper<ChannelData> {
  /**
   * These mappers are looked up once, when the class is loaded.
   */
  private static final JsonMapper<Coupon> COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coupon.class);
  private static final JsonMapper<Gift> COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gift.class);
  private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;
  private static TypeConverter<Drawable> android_graphics_drawable_Drawable_type_converter;

  @Override
  public ChannelData parse(g jp) throws IOException {
    // The instance is created before the shape is checked, and it is dropped if the input is not
    // an object.
    ChannelData instance = new ChannelData();
    if (jp.c() == null) {
      jp.a();
    }
    // Any input other than START_OBJECT here gives null instead of an instance.
    if (jp.c() != j.START_OBJECT) {
      jp.b();
      return null;
    }
    while (jp.a() != j.END_OBJECT) {
      String fieldName = jp.d();
      jp.a();
      parseField(instance, fieldName, jp);
      jp.b();
    }
    return instance;
  }

  @Override
  public void parseField(ChannelData instance, String fieldName, g jp) throws IOException {
    // Keys with no matching branch are ignored. Missing keys keep the constructor defaults:
    // channelId -1, downloadId -1 and status 3.
    if ("default".equals(fieldName)) {
      instance.setDefault(jp.p());
    } else if ("mAppData".equals(fieldName)) {
      instance.setAppData(LoganSquare.typeConverterFor(AppData.class).parse(jp));
    } else if ("mAppId".equals(fieldName)) {
      instance.setAppId(jp.m());
    } else if ("icon".equals(fieldName)) {
      instance.setIcon(jp.a((String) null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jp.a((String) null));
    } else if ("coupons_info".equals(fieldName)) {
      // A value that is not an array, such as JSON null, sets the list to null rather than to an
      // empty list.
      if (jp.c() == j.START_ARRAY) {
        List<Coupon> collection1 = new ArrayList<Coupon>();
        while (jp.a() != j.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER.parse(jp));
        }
        instance.setCoupons(collection1);
      } else {
        instance.setCoupons((List<Coupon>)null);
      }
    } else if ("mDownloadCostTime".equals(fieldName)) {
      // downloadCostTime, forceUpdateVersion and redownloadCount have no setters, so they are
      // assigned directly.
      instance.downloadCostTime = jp.n();
    } else if ("mDownloadId".equals(fieldName)) {
      instance.setDownloadId(jp.n());
    } else if ("mDownloadStartTime".equals(fieldName)) {
      instance.setDownloadStartTime(jp.n());
    } else if ("download_url".equals(fieldName)) {
      instance.setDownloadUrl(jp.a((String) null));
    } else if ("mFilePath".equals(fieldName)) {
      instance.setFilePath(jp.a((String) null));
    } else if ("force_update_version".equals(fieldName)) {
      instance.forceUpdateVersion = jp.m();
    } else if ("gifts_info".equals(fieldName)) {
      if (jp.c() == j.START_ARRAY) {
        List<Gift> collection1 = new ArrayList<Gift>();
        while (jp.a() != j.END_ARRAY) {
          collection1.add(COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.parse(jp));
        }
        instance.setGifts(collection1);
      } else {
        instance.setGifts((List<Gift>)null);
      }
    } else if ("channel_id".equals(fieldName)) {
      instance.setChannelId(jp.m());
    } else if ("mInstallStartTime".equals(fieldName)) {
      instance.setInstallStartTime(jp.n());
    } else if ("mLocal".equals(fieldName)) {
      instance.setLocal(jp.p());
    } else if ("mLocalIcon".equals(fieldName)) {
      instance.setLocalIcon(LoganSquare.typeConverterFor(Drawable.class).parse(jp));
    } else if ("md5".equals(fieldName)) {
      instance.setMd5(jp.a((String) null));
    } else if ("mPercent".equals(fieldName)) {
      instance.setPercent(jp.m());
    } else if ("package_name".equals(fieldName)) {
      instance.setPackageName(jp.a((String) null));
    } else if ("download_qrcode_url".equals(fieldName)) {
      instance.setDownloadQrcodeUrl(jp.a((String) null));
    } else if ("mRedownloadCount".equals(fieldName)) {
      instance.redownloadCount = jp.m();
    } else if ("download_size".equals(fieldName)) {
      instance.setDownloadSize(jp.m());
    } else if ("mStatus".equals(fieldName)) {
      // Going through setStatus means every parsed status is also logged.
      instance.setStatus(jp.m());
    } else if ("version_code".equals(fieldName)) {
      instance.setVersionCode(jp.m());
    } else if ("version_name".equals(fieldName)) {
      instance.setVersionName(jp.a((String) null));
    }
  }

  @Override
  public void serialize(ChannelData object, d_2 jGen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jGen.c();
    }

    // Primitive fields are always written, even when they hold defaults. Strings and objects are
    // written only when they are non-null.
    jGen.a("default", object.isDefault());

    if (object.getAppData() != null) {
      LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppData(), "mAppData", true, jGen);
    }

    jGen.a("mAppId", object.getAppId());

    if (object.getIcon() != null) {
      jGen.a("icon", object.getIcon());
    }

    // getName never returns null, and for local entries it returns the fixed label. That label is
    // what gets stored under "name".
    if (object.getName() != null) {
      jGen.a("name", object.getName());
    }

    List<Coupon> lists = object.getCoupons();
    if (lists != null) {
      jGen.a("coupons_info");
      jGen.a();

      // Null elements are skipped, so the written array can be shorter than the list in memory.
      for (Coupon coupons : lists) {
        if (coupons != null) {
          COM_MUMU_STORE_DATA_COUPON__JSONOBJECTMAPPER.serialize(coupons, jGen, true);
        }
      }

      jGen.b();
    }

    jGen.a("mDownloadCostTime", object.getDownloadCostTime());

    jGen.a("mDownloadId", object.getDownloadId());

    jGen.a("mDownloadStartTime", object.getDownloadStartTime());

    if (object.getDownloadUrl() != null) {
      jGen.a("download_url", object.getDownloadUrl());
    }

    if (object.getFilePath() != null) {
      jGen.a("mFilePath", object.getFilePath());
    }

    jGen.a("force_update_version", object.getForceUpdateVersion());

    List<Gift> list1 = object.getGifts();
    if (list1 != null) {
      jGen.a("gifts_info");
      jGen.a();

      for (Gift gifts : list1) {
        if (gifts != null) {
          COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.serialize(gifts, jGen, true);
        }
      }

      jGen.b();
    }

    jGen.a("channel_id", object.getChannelId());

    jGen.a("mInstallStartTime", object.getInstallStartTime());

    jGen.a("mLocal", object.isLocal());

    if (object.getLocalIcon() != null) {
      LoganSquare.typeConverterFor(Drawable.class).serialize(object.getLocalIcon(), "mLocalIcon", true, jGen);
    }

    if (object.getMd5() != null) {
      jGen.a("md5", object.getMd5());
    }

    jGen.a("mPercent", object.getPercent());

    if (object.getPackageName() != null) {
      jGen.a("package_name", object.getPackageName());
    }

    if (object.getDownloadQrcodeUrl() != null) {
      jGen.a("download_qrcode_url", object.getDownloadQrcodeUrl());
    }

    jGen.a("mRedownloadCount", object.getRedownloadCount());

    jGen.a("download_size", object.getDownloadSize());

    jGen.a("mStatus", object.getStatus());

    jGen.a("version_code", object.getVersionCode());

    if (object.getVersionName() != null) {
      jGen.a("version_name", object.getVersionName());
    }

    if (writeStartAndEnd) {
      jGen.d();
    }
  }

  private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
    if (com_obbedex_store_data_AppData_type_converter == null) {
      com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
    }
    return com_obbedex_store_data_AppData_type_converter;
  }

  private static final TypeConverter<Drawable> getandroid_graphics_drawable_Drawable_type_converter() {
    if (android_graphics_drawable_Drawable_type_converter == null) {
      android_graphics_drawable_Drawable_type_converter = LoganSquare.typeConverterFor(Drawable.class);
    }
    return android_graphics_drawable_Drawable_type_converter;
  }
}
