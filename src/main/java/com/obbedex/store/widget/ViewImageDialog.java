/*
 * Shows a list of image URIs one at a time in a full-screen, untitled dialog with a transparent
 * background. The constructor clamps the start index and aspect ratio. onCreate sets the layout
 * and lets the injector bind the views and click handlers, then initView sizes the window to the
 * display, sizes the image from the aspect ratio, loads the current image and sets up scroll-wheel
 * zoom on the container. Arrow clicks move the index cyclically and reload the image; container
 * and close clicks dismiss the dialog.
 */
package com.obbedex.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife6.ButterKnife;

import com.obbedex.store.R;

import com.obbedex.store.utils.ImageLoaderWrapper;

import java.util.List;

public class ViewImageDialog extends Dialog {
    private Uri currentUri;
    private List<Uri> uris;
    private int index;
    private float aspectRatio;

    ImageView imageView;
    View containerView;
    ImageView arrowLeft;
    ImageView arrowRight;

    public ViewImageDialog(Context context, float aspectRatio, List<Uri> uris, int index) {
        super(context);

        this.uris = uris;
        this.index = index;
        // An out-of-range start index falls back to 0; size() is called here, so uris must not be
        // null.
        if (this.index < 0 || this.index >= this.uris.size()) {
            this.index = 0;
        }

        // Ratios outside the open range 0 to 10 become 1; for example, 12 gives a square.
        if (aspectRatio > 0f && aspectRatio < 10f) { // 不做太宽或太窄的显示
            this.aspectRatio = aspectRatio;
        }
        else {
            this.aspectRatio = 1f;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_image_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Injection needs the content view set first so the ids resolve, and it must come before
        // initView, which uses the bound fields.
        ButterKnife.inject(this);
        initView();
    }

    void close() {
        dismiss();
    }

    void showNextImage() {
        if (uris == null || uris.size() < 2) { // 只有一张图
            return;
        }
        // Wraps around: with 3 images, index 2 moves to 0.
        index = index + 1;
        if (index >= uris.size()) {
            index = 0;
        }
        ImageLoaderWrapper.loadImage(imageView, uris.get(index).toString());
    }

    void showPreviousImage() {
        if (uris == null || uris.size() < 2) { // 只有一张图
            return;
        }
        index = index - 1;
        if (index < 0) {
            // Wraps backward: from index 0 to the last image.
            index = uris.size() - 1;
        }
        ImageLoaderWrapper.loadImage(imageView, uris.get(index).toString());
    }

    void onContainerClicked() {
        dismiss();
    }

    void onImageClicked() {
    }

    private void initView() {
        // currentUri is only taken here, from the clamped index; later navigation changes index
        // but not currentUri.
        if (currentUri == null) {
            currentUri = uris.get(index);
        }

        // Arrows are hidden for fewer than two images, matching the early returns in the
        // navigation methods.
        if (uris == null || uris.size() < 2) { // 只有一张图，不需要显示箭头
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // The window takes the display's full pixel width and height.
        layoutParams.width = width;
        layoutParams.height = height;
        getWindow().setAttributes(layoutParams);

        resizeImage(width, height);

        ImageLoaderWrapper.loadImage(imageView, currentUri.toString());

        containerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent e) {
                boolean handled = false;
                // Handles only vertical wheel scrolls: positive values enlarge and negative values
                // shrink. Returning false leaves the event unhandled once the image is wider than
                // 80% or taller than 90% of the screen (when enlarging), or at or below 20% of
                // either (when shrinking).
                if (e.getAction() == MotionEvent.ACTION_SCROLL) {
                    float axisValue = e.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    if ((axisValue > 0 && (imageView.getWidth() > width * 0.8f || imageView.getHeight() > height * 0.9f)) ||
                            (axisValue < 0 && (imageView.getWidth() <= width * 0.2f || imageView.getHeight() <= height * 0.2f))) {
                        // 向上滚动放大图像，如果已放至最大，就不再处理滚动
                        // 向下滚动缩小图像，如果已缩至最小，就不再处理滚动
                        return false;
                    }
                    // Each step scales by 10% and truncates: a width of 400 becomes 440 when
                    // enlarging or 360 when shrinking.
                    int newWidth = (int) ((1 + (axisValue > 0 ? 0.1f : -0.1f)) * imageView.getWidth());
                    int newHeight = (int) ((1 + (axisValue > 0 ? 0.1f : -0.1f)) * imageView.getHeight());
                    setImageSize(newWidth, newHeight);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void resizeImage(int width, int height) {
        // A wide ratio sizes from the width: a 1080-pixel screen and ratio 2 give 432 by 216.
        // Otherwise it sizes from the height: 1920 pixels and ratio 0.5 give 640 by 1280.
        if (aspectRatio > 1f) { // 往横向显示
            float imageWidth = width / 2.5f;
            setImageSize((int) imageWidth, (int) (imageWidth / aspectRatio));
        }
        else { // 往纵向显示
            float imageHeight = height / 1.5f;
            setImageSize((int) (aspectRatio * imageHeight), (int) imageHeight);
        }
    }

    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // The existing layout params are changed in place, so the image view must already have
        // them; the parent's relayout applies the new size.
        imageView.getParent().requestLayout();
    }
}
