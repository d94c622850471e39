/*
 * Checks the grey mode on a launched BaseActivity. With the saved flag set, initGrayConfig greys
 * the window at once. After tool/config answers with the switch off, the colour returns and the
 * saved flag is stored as false. The grey is read from the colour filter on the decor view's layer
 * paint.
 */
package com.obbedex.store.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import com.obbedex.store.Start;
import com.obbedex.store.util.AccountPrefs;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grey memorial-day mode follows tool/config (BaseActivity.initGrayConfig); the stand-in has it off. */
@RunWith(RobolectricTestRunner.class)
public class GrayModeTest {

    /**
     * Reads View's private mLayerPaint by reflection and returns the first matrix entry, the
     * red-to-red weight. That weight is 1 for an identity matrix and 0.213 for the matrix
     * ColorMatrix.setSaturation(0) builds. If no filter is set, this throws instead of returning.
     */
    static float red(Activity activity) throws Exception {
        Field field = View.class.getDeclaredField("mLayerPaint");
        field.setAccessible(true);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((Paint) field.get(activity.getWindow().getDecorView())).getColorFilter())
                .getColorMatrix(matrix);
        return matrix.getArray()[0];
    }

    @Test
    public void savedMournDayGreysAtOnceThenToolConfigTurnsItOff() throws Exception {
        BaseActivity activity = (BaseActivity) Start.launch(null);
        Start.idle(2000);
        // commit writes synchronously, so the flag is stored before initGrayConfig reads it on the
        // next line.
        AccountPrefs.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_mourn_day", true).commit();
        activity.initGrayConfig(); // as onCreate calls it: the saved flag at once, then tool/config's answer
        assertEquals(0.213f, red(activity), 0.001f);

        Start.idle(2000);
        assertEquals(1f, red(activity), 0.001f);
        // With true as the default, this passes only if the key is actually stored as false, not
        // merely absent.
        assertFalse(AccountPrefs.getSettingsPrefs(activity).getBoolean("is_mourn_day", true));
    }
}
