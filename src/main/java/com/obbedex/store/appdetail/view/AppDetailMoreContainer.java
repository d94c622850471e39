/*
 * Shows a hover popup holding a package's QR code image, anchored below a top or bottom view.
 * Hover listeners on the popup and its anchors set per-source flags; refreshVisibility then shows
 * and positions the popup while any flag is set and hides it otherwise. The image URL comes from a
 * PkgDataProvider that must be set before hovering for anything to load.
 */
package com.obbedex.store.appdetail.view;

import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.ImageLoadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AppDetailMoreContainer extends ConstraintLayout {
    private final ImageView logoView;
    private PkgDataProvider moreProvider;
    /**
     * One flag per hover source; the popup stays visible while any of them is true.
     */
    private boolean topHovered;
    private boolean bottomHovered;
    private boolean selfHovered;
    private View bottomAnchor;
    private View topAnchor;

    public AppDetailMoreContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppDetailMoreContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(2131558660, this);
        this.logoView = (ImageView) view.findViewById(2131361900);
        bindHoverListener(this);
        setOnClickListener(AppDetailMoreContainer::trackClick);
    }

    private void bindHoverListener(View view) {
        if (view == null) {
            return;
        }
        // The lambda captures the view it was bound to, so handleHover can tell the container's
        // own listener from an anchor's.
        view.setOnHoverListener((v, event) -> handleHover(view, v, event));
    }

    private boolean handleHover(View targetView, View source, MotionEvent event) {
        if (source == null || event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            // Entering refreshes at once so the popup appears immediately.
            setHoverState(source, true);
            refreshVisibility();
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setHoverState(source, false);
            // Leaving refreshes after 200 ms, so moving the pointer from an anchor onto the popup
            // sets selfHovered before the check runs and the popup stays shown.
            source.postDelayed(this::refreshVisibility, 200L);
        }
        // Only the container's own hover events are consumed; anchors still receive theirs.
        return targetView == this;
    }

    private static void trackClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Each refresh while any flag is set reloads the image and records another exposure event, so
     * a single hover sequence can produce several.
     */
    private void refreshVisibility() {
        if (this.topHovered || this.bottomHovered || this.selfHovered) {
            try {
                setVisibility(View.VISIBLE);
                if (getElevation() != (float) 4) {
                    setElevation(4);
                }
                PkgData pd = null;
                String appDetailMoreContainerImg = null;
                if (moreProvider != null) {
                    pd = moreProvider.getPkgData();
                    if (pd != null) {
                        appDetailMoreContainerImg = pd.getQrcode();
                    }
                }
                if (appDetailMoreContainerImg != null && !appDetailMoreContainerImg.isEmpty() && logoView != null) {
                    ImageLoadUtil.loadImageSafe(getContext(), appDetailMoreContainerImg, logoView);
                    // Exposure is tracked only when a non-empty QR code URL was found.
                    SensorTrackHelper.trackQrCodeExposure("应用详情页顶部", pd);
                }

                // The top anchor has priority; the popup's Y translation is set to the anchor's
                // bottom edge.
                if (this.topHovered && this.topAnchor != null) {
                    setTranslationY(this.topAnchor.getY() + this.topAnchor.getHeight());
                } else if (this.bottomHovered && this.bottomAnchor != null) {
                    setTranslationY(this.bottomAnchor.getY() + this.bottomAnchor.getHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Anchors switch to a hover background while hovered; the container itself only updates its
     * flag.
     */
    private void setHoverState(View view, boolean hovered) {
        if (view == this.topAnchor) {
            this.topHovered = hovered;
            view.setBackgroundResource(hovered ? 2131231045 : 2131231044);
        } else if (view == this.bottomAnchor) {
            this.bottomHovered = hovered;
            view.setBackgroundResource(hovered ? 2131231168 : 2131231167);
        } else if (view == this) {
            this.selfHovered = hovered;
        }
    }

    /**
     * Null is ignored, keeping any anchor already set.
     */
    public void setBottomAnchor(View view) {
        if (view == null) {
            return;
        }
        this.bottomAnchor = view;
        bindHoverListener(view);
    }

    public interface PkgDataProvider {
        PkgData getPkgData();
    }

    public void setAppDetailMoreImpl(PkgDataProvider impl) {
        this.moreProvider = impl;
    }
}
