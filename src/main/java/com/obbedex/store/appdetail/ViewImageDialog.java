/*
 * Shows snapshot images full screen one at a time, with arrows that page with wraparound, a close
 * button, tap-to-dismiss on the container and mouse-wheel zoom. The constructor clamps the start
 * index and ratio and reads a base image height from a dimension resource. onCreate inflates and
 * binds the layout, then setupViews fills the screen with the window, sizes the image from that
 * height and ratio, and loads the current URL. Paging swaps only the loaded image, not its size.
 */
package com.obbedex.store.appdetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.data.Snapshot;
import com.obbedex.store.util.ImageLoader;

import java.util.List;

public class ViewImageDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.container)
    View mContainerView;
    @BindView(R.id.iv_previous)
    ImageView mArrowLeft;
    @BindView(R.id.iv_next)
    ImageView mArrowRight;
    @BindView(R.id.close)
    ImageView mCloseIv;

    /**
     * Fewer than two entries hide both arrows and make paging do nothing.
     */
    private List<Snapshot> snapshots;
    private Snapshot current;
    private int index;

    private int width;
    private int height;
    private float ratio;

    private int fullHeight;

    public ViewImageDialog(Context context, int width, int height, float ratio, List<Snapshot> snapshots,
                           int selectedIndex) {
        super(context);
        this.snapshots = snapshots;
        index = selectedIndex;
        // An out-of-range start, such as -1 from indexOf, falls back to the first image; the list
        // must not be empty, since setupViews reads the entry at this index.
        if (index < 0 || index >= snapshots.size()) {
            index = 0;
        }
        this.width = width;
        this.height = height;
        // Only ratios strictly between 0 and 10 are kept; anything else, including NaN or infinity
        // from a zero source height, becomes 1 and gives a square image.
        if (ratio > 0 && ratio < 10) {
            this.ratio = ratio;
        } else {
            this.ratio = 1;
        }

        // Base image height in pixels; the image width is this height times ratio.
        fullHeight = context.getResources().getDimensionPixelSize(R.dimen.height_full_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_view_image, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ButterKnife.bind(this, view);

        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mContainerView.setOnClickListener(this);
        view.setOnClickListener(this);

        // Restores the source size saved by onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            width = savedInstanceState.getInt(widthKey);
            height = savedInstanceState.getInt(heightKey);
        }
        setupViews();
    }

    void close() {
        dismiss();
    }

    void showNext() {
        if (snapshots == null || snapshots.size() < 2) {
            return;
        }
        // Wraps forward: with three images, index 2 moves to 0.
        index++;
        if (index >= snapshots.size()) {
            index = 0;
        }
        current = snapshots.get(index);
        ImageLoader.loadImage(current.getUrl(), mImageView);
    }

    void showPrevious() {
        if (snapshots == null || snapshots.size() < 2) {
            return;
        }
        // Wraps backward: with three images, index 0 moves to 2.
        index--;
        if (index < 0) {
            index = snapshots.size() - 1;
        }
        current = snapshots.get(index);
        ImageLoader.loadImage(current.getUrl(), mImageView);
    }


    void closeOnTap() {
        dismiss();
    }

    private void setupViews() {
        if (current == null) {
            current = snapshots.get(index);
        }

        if (snapshots == null || snapshots.size() < 2) {
            mArrowLeft.setVisibility(View.GONE);
            mArrowRight.setVisibility(View.GONE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // These locals hold the display size in pixels and shadow the width and height fields; the
        // zoom bounds below are measured against them.
        final int height = dm.heightPixels;
        final int width = dm.widthPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;
        // -1 is MATCH_PARENT, so the dialog window fills the screen both ways.
        getWindow().setLayout(-1, -1);

        applySize(width, height);
        ImageLoader.loadImage(current.getUrl(), mImageView);

        // Mouse wheel zooms the image by 10% per step, bounded relative to the screen size
        mContainerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
                    float axis = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    // Zooming in stops once the image is wider than 80% of the screen or taller
                    // than 90%, and zooming out stops once either side is at most 20%; returning
                    // false leaves the event unconsumed.
                    if (axis > 0 && (mImageView.getWidth() > width * 0.8f
                            || mImageView.getHeight() > height * 0.9f)) {
                        return false;
                    } else if (axis < 0 && (mImageView.getWidth() <= width * 0.2f
                            || mImageView.getHeight() <= height * 0.2f)) {
                        return false;
                    }
                    float delta = 0;
                    if (axis > 0) {
                        delta = 0.1f;
                    } else {
                        delta = -0.1f;
                    }
                    // Each step scales the current measured size by 10%: a 500 by 800 image
                    // becomes 550 by 880 on a step up, or 450 by 720 on a step down.
                    int w = (int) (mImageView.getWidth() * (1 + delta));
                    int h = (int) (mImageView.getHeight() * (1 + delta));
                    setImageSize(w, h);
                    return true;
                }

                return false;
            }
        });
    }

    private void applySize(int width, int height) {
        // Uses only fullHeight and ratio: fullHeight 1000 and ratio 0.5625 give a 562 by 1000
        // image.
        setImageSize((int) (fullHeight * ratio), fullHeight);
    }

    private void setImageSize(int w, int h) {
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        Log.d("ImageDialog", "image size= " + w + " " + h);
        // The params are edited in place, so the parent must lay out again for the new size to
        // show.
        mImageView.getParent().requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_previous:
                showPrevious();
                break;
            case R.id.iv_next:
                showNext();
                break;
            case R.id.close:
                close();
                break;
            // Tapping the container dismisses, the same as the close button.
            case R.id.container:
                closeOnTap();
                break;
        }
    }

    public final String widthKey = "image_width";
    public final String heightKey = "image_height";

    @Override
    public Bundle onSaveInstanceState() {
        Bundle out = super.onSaveInstanceState();
        out.putInt(widthKey, width);
        out.putInt(heightKey, height);
        return out;
    }
}
