package com.obbedex.store.data;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class DownloadInfo$$JsonObjectMapper extends JsonMapper<DownloadInfo> {
  @Override
  public DownloadInfo parse(g jp) throws IOException {
    DownloadInfo instance = new DownloadInfo();
    if (jp.c() == null) {
      jp.a();
    }
    // Any input other than START_OBJECT here gives null.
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
  public void parseField(DownloadInfo instance, String fieldName, g jp) throws IOException {
    // Keys with no matching branch are ignored, and missing keys leave 0 or null.
    if ("md5".equals(fieldName)) {
      instance.setMd5(jp.m());
    } else if ("mobile_url".equals(fieldName)) {
      instance.setMobileUrl(jp.a((String) null));
    } else if ("size".equals(fieldName)) {
      instance.setSize(jp.n());
    } else if ("url".equals(fieldName)) {
      instance.setUrl(jp.a((String) null));
    }
  }

  @Override
  public void serialize(DownloadInfo object, d_2 jGen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jGen.c();
    }

    // md5 and size are always written. A null url or mobileUrl is left out, so parsing it back
    // gives null again.
    jGen.a("md5", object.getMd5());

    if (object.getMobileUrl() != null) {
      jGen.a("mobile_url", object.getMobileUrl());
    }

    jGen.a("size", object.getSize());

    if (object.getUrl() != null) {
      jGen.a("url", object.getUrl());
    }

    if (writeStartAndEnd) {
      jGen.d();
    }
  }
}
