/*
 * Lets Glide load an android.net.Uri with an http or https scheme by turning it into a GlideUrl
 * and handing it to the loader registered for GlideUrl to InputStream. The Factory asks Glide's
 * MultiModelLoaderFactory for that inner loader on each build, and buildLoadData leaves all
 * fetching to it.
 */
package app.image.url;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 解析网络图片uri
 */
public class HttpUriLoader implements ModelLoader {
  /**
   * Matched exactly against Uri.getScheme, so an upper-case scheme such as HTTP, or a uri with no
   * scheme (null), is not handled.
   */
  private static final Set SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList("http", "https")));
  private final ModelLoader loader;

  /**
   * 工厂类，直接走build方法调用到{@link HttpUriLoader}
   */
  public static class Factory implements ModelLoaderFactory {
    @Override
    public ModelLoader build(MultiModelLoaderFactory factory) {
      return new HttpUriLoader(factory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {}
  }

  public HttpUriLoader(ModelLoader urlLoader) {
    loader = urlLoader;
  }

  /**
   * The model must be a Uri, and any other type throws ClassCastException here.
   */
  @Override
  public boolean handles(Object model) {
    return isSupportedUri((Uri)model);
  }

  @Override
  public LoadData buildLoadData(Object model, int width, int height, Options options) {
    return buildLoadData((Uri) model, width, height, options);
  }

  public LoadData buildLoadData(Uri uri, int width, int height, Options options) {
    // The full uri string is rewrapped, so query and fragment reach the GlideUrl loader unchanged.
    GlideUrl uriAsUrl = new GlideUrl(uri.toString());

    return loader.buildLoadData(uriAsUrl, width, height, options);
  }

  public boolean isSupportedUri(Uri uri) {
    String scheme = uri.getScheme();
    return SUPPORTED_SCHEMES.contains(scheme);
  }
}
