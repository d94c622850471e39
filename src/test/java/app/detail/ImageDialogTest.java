/*
 * Opens app 1002's detail page, taps its first screenshot and steps through the viewer. Each shown
 * image is identified by its centre pixel, compared with the same pixel of the screenshot fetched
 * from the local server.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import java.net.URL;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A screenshot tap on the detail page opens the viewer; previous and next wrap round (needs the store stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageDialogTest {
    /** The centre pixel of the big image, and of the stand-in's screenshot n of app 1002. */
    private static int shown(ImageDialog dialog) {
        // Reads the bitmap in the dialog's imageView; the cast expects the drawable to be a
        // BitmapDrawable.
        Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int shot(int n) throws Exception {
        // The server port comes from the system property store.stub.port, or 18080 when it is
        // unset. Image n is /static/img/shot/1002_n.png.
        Bitmap b = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + Integer.getInteger("store.stub.port", 18080)
                + "/static/img/shot/1002_" + n + ".png").openStream());
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void screenshotTapOpensTheViewerWhichWrapsRound() throws Exception {
        MainActivity activity = (MainActivity) Start.launch("mumu://store/appdetail/1002");
        Start.idle(3000);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewGroup shots = detail.getView().findViewById(R.id.app_detail_navigator_layout_screenshot_list);
        shots.getChildAt(1).performClick();   // child 0 is the video
        Start.idle(1000);
        ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
        // The tap on child 1 shows screenshot 1.
        assertEquals(shot(1), shown(dialog));
        dialog.findViewById(R.id.prev).performClick();
        Start.idle(1000);
        assertEquals(shot(4), shown(dialog));   // previous from the first wraps to the last
        dialog.findViewById(R.id.next).performClick();
        // From screenshot 4, next twice passes 1 and lands on 2, so next also wraps round.
        dialog.findViewById(R.id.next).performClick();
        Start.idle(1000);
        assertEquals(shot(2), shown(dialog));
        // Screenshots 1 and 2 must differ, or the pixel comparisons could not tell them apart.
        assertNotEquals(shot(1), shot(2));
    }
}
