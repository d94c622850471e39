/*
 * Checks that handing a GalleryLayout its own image list again leaves the same two images, with
 * one clickable view each, and that a click reports the view's position.
 */
package com.obbedex.store.widget.gallerylayout;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screenshot strip of the older app detail dialog, filled again when the detail arrives again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryLayoutTest {
    @Test
    public void settingTheImagesAgainShowsAndReportsOnlyTheNewOnes() {
        GalleryLayout gallery = new GalleryLayout(RuntimeEnvironment.getApplication());
        List<Uri> shots = Arrays.asList(Uri.parse("http://127.0.0.1/1.png"), Uri.parse("http://127.0.0.1/2.png"));
        gallery.setImages(shots);
        // The layout is given back the list it returned, as happens when the same detail arrives
        // twice; the result must be the same two URIs, not an empty or doubled list.
        gallery.setImages(gallery.getImages());
        assertEquals(shots, gallery.getImages());
        // Starts at -1, so a listener that never fires fails the check.
        int[] clicked = {-1};
        gallery.setOnItemClickedListener((view, uri, position) -> clicked[0] = position);
        // The layout's first child is taken as the row that holds one view per image.
        ViewGroup strip = (ViewGroup) gallery.getChildAt(0);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
    }
}
