/*
 * Horizontally scrolling strip of images held in a single inflated LinearLayout. Layout attributes
 * set an image width-to-height ratio, margins and separate heights for wide images (ratio of 1 or
 * more) and tall ones. addImage derives each image's width from the ratio and the chosen height,
 * asks the supplied ImageLoader to fill the view, and reports clicks with the image's index. The
 * loader must be set before images are added, because addImage only loads through a loader already
 * present; the click listener is read at click time.
 */
package com.obbedex.store.widget.gallerylayout;

import android.content.Context;

import com.obbedex.store.R;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 图片展示控件
 */
public class GalleryLayout extends HorizontalScrollView {
    /**
     * Width divided by height of each image, 0.6 by default; values of 1 or more select the
     * landscape height.
     */
    private float imageWhRatio;
    private int portraitHeight;    //纵向时整个控件的高度
    private int landscapeHeight;    //横向时整个控件的高度
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    private LinearLayout container;
    private List<Uri> images;
    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    private int imageWidth;

    public GalleryLayout(Context context) {
        this(context, null);
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initContainer();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GalleryLayout);
        imageWhRatio = typedArray.getFloat(R.styleable.GalleryLayout_mmgl_image_wh_ratio, 0.6F);
        // The general margin becomes the default for all four sides, and each side-specific
        // attribute may then override it.
        marginLeft = marginTop = marginRight = marginBottom = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_image_margin, 0);
        marginLeft = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_image_margin_left, marginLeft);
        marginTop = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_image_margin_top, marginTop);
        marginRight = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_image_margin_right, marginRight);
        marginBottom = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_image_margin_bottom, marginBottom);
        landscapeHeight= typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_landscape_mode_height, 0);
        portraitHeight = typedArray.getDimensionPixelSize(R.styleable.GalleryLayout_mmgl_portrait_mode_height, 0);
        typedArray.recycle();
    }

    private void initContainer() {
        // Inflated without attaching, then added as the scroll view's only child, since a
        // HorizontalScrollView holds one direct child.
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mm_gallery_layout_container, this, false);
        addView(container);
    }

    public void setImageWhRatio(float ratio) {
        imageWhRatio = ratio;
        // Only this view's own height changes here; images already added keep the widths computed
        // when they were added. The view must already have layout params.
        if (imageWhRatio >= 1) {
            if (landscapeHeight != 0) {
                getLayoutParams().height = landscapeHeight;
            }
        } else {
            if (portraitHeight != 0) {
                getLayoutParams().height = portraitHeight;
            }
        }
    }

    public float getImageWhRatio() {
        return imageWhRatio;
    }

    public void setOnItemClickedListener(OnItemClickListener onItemClickedListener) {
        this.onItemClickListener = onItemClickedListener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void addImage(final Uri uri) {
        if (null == images) {
            images = new ArrayList<>();
        }
        //自动设置最初展示时的高度
        if (landscapeHeight == 0) {
            // A height attribute of 0 means unset, so the view's current height is adopted once
            // and kept for later images.
            landscapeHeight = getHeight();
        }
        if (portraitHeight == 0) {
            portraitHeight = getHeight();
        }

        images.add(uri);
        final ImageView imageView = new ImageView(getContext());
        // The index is fixed when the image is added, so a click reports the position the image
        // had at insertion.
        final int position = images.size()- 1;
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(imageView, uri, position);
                }
            }
        });
        final int realHeight = imageWhRatio >= 1 ? landscapeHeight : portraitHeight;
        // Width is the ratio times the height left inside the top and bottom margins; for example,
        // ratio 0.6, height 400 and margins of 10 each give 0.6 × 380 = 228 pixels.
        imageWidth = (int) (imageWhRatio * (realHeight - marginTop - marginBottom));
        if (null != imageLoader) {
            String url = uri.toString();
            // For these two image hosts, a resize query with the computed width and inner height
            // is appended to the URL; other URLs load unchanged.
            if(url.contains("image-cdn.example") || url.contains("image-dev.example:8204")) {
                url = url + "?fop=imageView/0/w/" + imageWidth + "/h/" + (realHeight - marginTop - marginBottom);
                Log.d("loadImage", "addImage: " +  url);
            }
            imageLoader.loadImage(imageView, Uri.parse(url));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        container.addView(imageView, layoutParams);
    }

    /**
     * Removes the image views and stored URIs before re-adding every URI in order.
     */
    public void setImages(List<Uri> images) {
        container.removeAllViews();
        // A copy of the argument is iterated while addImage appends to the fresh list, so click
        // positions restart at 0.
        List<Uri> source = new ArrayList<>(images);
        this.images = new ArrayList<>();
        for (Uri uri : source) {
            addImage(uri);
        }
    }

    /**
     * Returns the live list, or null when no image has been added yet.
     */
    public List<Uri> getImages() {
        return images;
    }

    public interface OnItemClickListener {
        void onItemClick(ImageView view, Uri uri, int position);
    }

    public interface ImageLoader {
        void loadImage(ImageView imageView, Uri uri);
    }
}
