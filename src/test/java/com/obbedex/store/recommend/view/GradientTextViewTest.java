/*
 * Checks that GradientTextView and GradientRadioButton still pick up gradient colors set after
 * they were first laid out. Each view is laid out, given two color resources, laid out again, and
 * must then carry a shader on its paint.
 */
package com.obbedex.store.recommend.view;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import com.obbedex.store.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Colors set on a view or radio button that is already laid out still get drawn as a gradient. */
@RunWith(RobolectricTestRunner.class)
public class GradientTextViewTest {

    @Test
    public void colorsSetAfterLayoutApplyAtNextLayout() {
        GradientTextView view = new GradientTextView(RuntimeEnvironment.getApplication(), null);
        layout(view);
        view.setGradientColors(R.color.common_color_blue, R.color.common_color_blue_30_alpha);
        layout(view);
        assertNotNull(view.getPaint().getShader());

        GradientRadioButton button = new GradientRadioButton(RuntimeEnvironment.getApplication(), null);
        layout(button);
        button.setGradientColors(R.color.common_color_blue, R.color.common_color_blue_30_alpha);
        layout(button);
        assertNotNull(button.getPaint().getShader());
    }

    private static void layout(View view) {
        // The same 200 by 200 EXACTLY spec is used for both axes and both passes. Layout uses the
        // same box, so the second pass sees unchanged, non-zero bounds.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
    }
}
