/*
 * Makes the glyphs of a TextView look heavier by switching its Paint to FILL_AND_STROKE and
 * setting a stroke width based on the text_stroke_bold dimension. The bold, medium and light
 * variants scale that dimension by 0.5, 0.2 and 0.1. For a dimension that resolves to 4 px, that
 * gives strokes of 2, 0.8 and 0.4 px.
 */
package com.obbedex.store.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.widget.TextView;

import com.obbedex.store.R;

public abstract class TextStrokeUtils {
    /**
     * A null textView makes getPaint throw, and the catch swallows it. The change is made on the
     * view's own Paint, not on a copy.
     */
    public static void setStroke(TextView textView,float stroke){
        try {
            Paint paint = textView.getPaint();
            if(paint!=null){
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(stroke);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setBoldStroke(TextView textView){
        if(textView==null){
            return;
        }
        Resources resources=textView.getResources();
        if(resources!=null){
            // getDimension returns pixels already scaled for screen density, so the stroke widths
            // follow the display.
            setStroke(textView, resources.getDimension(R.dimen.text_stroke_bold)*0.5f);
        }
    }

    public static void setLightStroke(TextView textView){
        if(textView==null){
            return;
        }
        Resources resources=textView.getResources();
        if(resources!=null){
            setStroke(textView, resources.getDimension(R.dimen.text_stroke_bold)*0.1f);
        }
    }
    public static void setMediumStroke(TextView textView){
        if(textView==null){
            return;
        }
        Resources resources=textView.getResources();
        if(resources!=null){
            setStroke(textView, resources.getDimension(R.dimen.text_stroke_bold)*0.2f);
        }
    }
}
