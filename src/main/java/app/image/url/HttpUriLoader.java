package app.image.url;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 解析网络图片uri
 */
public class HttpUriLoader implements DisplayInfo {
  /**
   * Matching is exact and case-sensitive. A Uri with no scheme gives null, which the set never
   * contains, so handles returns false.
   */
  private static final Set SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList("http", "https")));
  private final DisplayInfo loader;

  /**
   * 工厂类，直接走build方法调用到{@link HttpUriLoader}
   */
  public static class Factory implements ModelLoaderFactory {
    @Override
    public DisplayInfo build(ApkInfoFactory factory) {
      return new HttpUriLoader(factory.build(UrlModel.class, InputStream.class));
    }
  }

  public HttpUriLoader(DisplayInfo urlLoader) {
    loader = urlLoader;
  }

  @Override
  public boolean handles(Object model) {
    // A model that is not a Uri throws ClassCastException here rather than returning false.
    return isSupportedUri((Uri)model);
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, load.Options options) {
    return buildLoadData((Uri) model, width, height, options);
  }

  public LoadData buildLoadData(Uri uri, int width, int height, load.Options options) {
    // The full uri string is rewrapped, so query and fragment reach the UrlModel loader unchanged.
    UrlModel uriAsUrl = new UrlModel(uri.toString());

    return loader.buildLoadData(uriAsUrl, width, height, options);
  }

  public boolean isSupportedUri(Uri uri) {
    String scheme = uri.getScheme();
    return SUPPORTED_SCHEMES.contains(scheme);
  }
}
