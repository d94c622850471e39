/*
 * Extends the video card list with a top banner that sits over the list and whose touches the list
 * receives. onTouchEvent keeps a copy of each down event and, when the matching up arrives with no
 * other event between, replays both onto the banner button if the up falls inside it, otherwise
 * onto the banner container, as long as the up is above an optional shadow line. The banner's
 * video is played and stopped through the parent's shared player, and pause and release stop
 * whatever video is current.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbedex.store.view.AppButton;

import home.presenter.BaseBannerHandler;

public class MainPageRecyclerView extends VideoCardRecyclerView {
    private AppButton topBannerButton;

    private View topBannerContainer;

    private MotionEvent pendingDownEvent = null;

    /**
     * -1 means no shadow line is set, so taps at any height count as banner taps.
     */
    private float shadowBottom = -1;

    public void setShadowBottom(float shadowBottom) {
        this.shadowBottom = shadowBottom;
    }

    public MainPageRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 顶部大 Banner 的视频：它不是列表项，滚出或滚回时由 onTopBannerHidden / onTopBannerVisible 停止或播放
     */
    private BaseBannerHandler topBanner;

    /**
     * Unlike attachTopBanner, this also adds the banner to the parent's tracked holders.
     */
    public void setVideoBanner(BaseBannerHandler banner) {
        topBanner = banner;
        trackHolder(banner);
    }

    public void attachTopBanner(BaseBannerHandler banner) {
        topBanner = banner;
    }

    public void onTopBannerVisible(BaseBannerHandler banner) {
        // Only the registered banner may start playing, so a stale handler calling back cannot
        // take over the shared player.
        if (banner != null && banner == topBanner) {
            playVideo(banner);
        }
    }

    public void onTopBannerHidden(BaseBannerHandler banner) {
        // Stops the given banner whether or not it is the registered one; if it is not the card
        // playing, only its playing flag is reset.
        stopHolderVideo(banner);
    }

    /**
     * 页面不可见时停止当前视频
     */
    public void pause() {
        stopCurrentVideo();
    }

    /**
     * 页面销毁时停止视频并放开顶部 Banner
     */
    public void release() {
        stopCurrentVideo();
        topBanner = null;
    }

    public void setTopBannerBtn(AppButton topBannerButton) {
        this.topBannerButton = topBannerButton;
    }

    public void setTopBannerContainer(View topBannerContainer) {
        this.topBannerContainer = topBannerContainer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e!=null&&(topBannerContainer !=null || topBannerButton != null)){
            try {
                if(e.getAction() == MotionEvent.ACTION_DOWN) {
                    // A copy is kept because the framework may recycle the original event after
                    // dispatch.
                    pendingDownEvent = MotionEvent.obtain(e);
                }
                else {
                    // The up must belong to the same gesture: its down time equals the stored
                    // down's event time.
                    if (e.getAction() == MotionEvent.ACTION_UP && pendingDownEvent != null && pendingDownEvent.getEventTime() == e.getDownTime()){
                        if (e.getY() < shadowBottom || shadowBottom == -1) {
                            // Bounds use the button's getX and getY position, compared directly
                            // with the event coordinates the list received.
                            if (topBannerButton != null && e.getX() >= topBannerButton.getX() && e.getX() <= topBannerButton.getX() + topBannerButton.getWidth() &&
                                    e.getY() >= topBannerButton.getY() && e.getY() <= topBannerButton.getY() + topBannerButton.getHeight()){
                                topBannerButton.onTouchEvent(pendingDownEvent);
                                topBannerButton.onTouchEvent(MotionEvent.obtain(e));
                            }else if (topBannerContainer != null) {
                                topBannerContainer.onTouchEvent(pendingDownEvent);
                                topBannerContainer.onTouchEvent(MotionEvent.obtain(e));
                            }
                        }
                    }

                    // Any event other than a down, including a move, drops the stored down, so a
                    // drag that ends on the banner is not replayed as a tap.
                    if (pendingDownEvent != null) {
                        pendingDownEvent = null;
                    }
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }

        // The event always reaches the list as well, so scrolling works whether or not the banner
        // also received it.
        return super.onTouchEvent(e);
    }
}
