/*
 * Shows an app's download link as a QR code in a dialog with no title and a transparent
 * background. On creation it binds views, then fetches a JSON description of the app's download on
 * a background thread and picks its mobile or plain URL. When the fetch or the data fails, it uses
 * the service's download URL instead. The app icon is then loaded and, if it arrives, passed in as
 * a logo; either way the resulting bitmap goes into the bound image view.
 */
package com.obbedex.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import butterknife6.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.downloader.IOCloseUtils;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.ImageLoaderWrapper;
import com.obbedex.store.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ViewQrCodeDialog extends Dialog {

    ImageView qrCodeView;

    private AppInfo appInfo;

    public ViewQrCodeDialog(Context context, AppInfo info) {
        super(context);
        appInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_qr_code_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Injection fills qrCodeView, which showQrCode later writes to, so it must run before
        // loadQrCode.
        ButterKnife.inject(this);
        loadQrCode();
    }

    void close() {
        dismiss();
    }

    private void loadQrCode() {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream is = null;

                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                // Connect, read and write each give up after ten seconds; a timeout lands in the
                // catch and leads to the fallback URL.
                httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                httpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
                httpClientBuilder.writeTimeout(10, TimeUnit.SECONDS);
                OkHttpClient client = httpClientBuilder.build();

                try {
                    URL url = new URL(FetchDataService.getDownloadUrl(appInfo.getPackageName()));
                    Request request = new Request.Builder().url(url).build();
                    Response httpResponse = client.newCall(request).execute();
                    ResponseBody entity = httpResponse.body();
                    int responseCode = httpResponse.code();

                    // A 206 partial response is accepted alongside 200; any other code closes the
                    // response and returns null.
                    if (responseCode == 200 || responseCode == 206) {
                        is = entity.byteStream();
                        byte[] bytes = readStream(is);
                        String response = new String(bytes);
                        JSONObject jsonObject = new JSONObject(response);
                        long size = jsonObject.optLong("size", 0);
                        // mobile_url wins; if it is absent, url is used, and if both are absent
                        // downloadUrl stays null. For example, {"size":1024,"url":"u"} returns
                        // "u", while a size of 0 rejects even a present URL.
                        String downloadUrl = jsonObject.optString("mobile_url", jsonObject.optString("url", null));

                        // size为0或没有下载地址时视为无效数据
                        if (size == 0 || downloadUrl == null) {
                            return null;
                        } else {
                            return downloadUrl;
                        }
                    } else {
                        httpResponse.close();
                        return null;
                    }
                } catch(Exception e) {
                    return null;
                } finally {
                    if (is != null) {
                        try {
                            IOCloseUtils.closeQuietly(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(String url) {
                super.onPostExecute(url);
                // onPostExecute runs on the main thread, and a null result is replaced with the
                // service's own download URL, so a QR image is attempted in every case.
                if (url == null) {
                    url = FetchDataService.getDownloadUrl(appInfo.getPackageName());
                }
                loadQrImage(url);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and closes it; the caller decodes the bytes
     * with the platform default charset.
     */
    private static byte[] readStream(InputStream is) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        is.close();
        return outStream.toByteArray();
    }

    private void loadQrImage(final String url) {
        // Both callback paths call showQrCode, so a failed icon load still gives a plain code.
        ImageLoaderWrapper.loadBitmap(appInfo.getIcon(), new ImageLoaderWrapper.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                showQrCode(url, bitmap);
            }

            @Override
            public void onFailed() {
                showQrCode(url, null);
            }
        });
    }

    private void showQrCode(String content, Bitmap icon) {
        Bitmap qrCode;
        if (null == icon) {
            qrCode = Utils.generateQrCode(content, 250, null);
        } else {
            // The icon is shrunk to 50x50 pixels, a fifth of the 250-pixel code, before it is
            // embedded as the logo.
            Bitmap logo = Bitmap.createScaledBitmap(icon, 50, 50, true);
            qrCode = Utils.generateQrCode(content, 250, logo);
        }
        qrCodeView.setImageBitmap(qrCode);
    }

}
