/*
 * Checks under Robolectric that the QR code dialog created for the second channel package of app
 * 1003 opens, names its app, and shows a bitmap that matches, at one pixel, the image served at
 * that package's QR code URL.
 */
package com.obbedex.store.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import java.net.URL;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR code dialog of a package shows its app and loads the stand-in's download QR image. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeDialogTest {
    @Test
    public void dialogShowsTheChannelsQrCode() throws Exception {
        // The dialog is created on an Activity, so the test first gets one from Start.launch.
        android.app.Activity activity = Start.launch(null);
        AppData app = (AppData) StoreManager.getAppComponent().getAppDetailMerged(1003, null).blockingFirst();
        // Index 1 picks the second channel package; its QR URL path is checked below.
        PkgData pkg = (PkgData) app.getChannelsPackageInfo().get(1);
        QrCodeDialog dialog = QrCodeDialog.create(activity, pkg);
        // Waits before reading the views so the dialog's QR image has time to arrive.
        Start.idle(1500);
        assertTrue(dialog.isShowing());
        assertEquals("赤壁风云", String.valueOf(((TextView) dialog.findViewById(R.id.name)).getText()));
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // Downloads and decodes the same URL again, so the dialog's bitmap can be compared with
        // what the server actually serves.
        Bitmap served = BitmapFactory.decodeStream(new URL(pkg.getQrcode()).openStream());
        assertTrue(pkg.getQrcode(), pkg.getQrcode().endsWith("/static/img/qr/dl_com.red.cliff.war.uc.png"));
        // Only the pixel at (1, 1) is compared between the served image and the shown one.
        assertEquals(served.getPixel(1, 1), qr.getPixel(1, 1));
    }
}
