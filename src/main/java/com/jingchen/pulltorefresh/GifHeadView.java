/*
 * Inflates the gif_headview layout into this RelativeLayout and keeps its GifImageView, so a
 * caller can attach a GifDrawable and later fetch it back to drive the animation.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifHeadView extends RelativeLayout {

    private GifImageView animView;

    public GifHeadView(Context context) {
        this(context, null, 0);
    }

    public GifHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.gif_headview, this, true);
        animView = (GifImageView) findViewById(R.id.giv_anim);
    }

    public void setGifAnim(GifDrawable animDrawable) {
        animView.setImageDrawable(animDrawable);
        // The drawable is stopped right after it is attached, so the header shows a still frame
        // until a caller starts it through getDrawable().
        animDrawable.stop();
    }

    public GifDrawable getDrawable() {
        return (GifDrawable) animView.getDrawable();
    }

}
