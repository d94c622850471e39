/*
 * Base for banner holders that play a video. It records a URL and hands the holder to
 * VideoCardRecyclerView's shared player to preload, play on hover or stop. Callers bind or prepare
 * the URL first, then call onDataBound once data is set. setVideoPlaying swaps the cover and the
 * player view.
 */
package home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import com.obbedex.store.recommend.MainPageRecyclerView;
import com.obbedex.store.recommend.VideoCardRecyclerView;

import recommend.MiniGameProxy;

/**
 * 带视频的 Banner 基类：记录视频地址，交给 VideoCardRecyclerView 的共享播放器预加载和播放；
 * 播放时显示播放器、隐藏封面，停止后恢复封面。
 */
public abstract class BaseBannerHandler extends MiniGameProxy {
    /**
     * When null, the player calls below are skipped and only visibility changes.
     */
    private final VideoCardRecyclerView videoCardView;

    private String videoUrl;

    /**
     * 首页顶部大 Banner：视图直接加在 topBannerLayout 上
     */
    public BaseBannerHandler(FrameLayout topBannerLayout, MainPageRecyclerView recyclerView) {
        // The top banner layout itself is the holder's item view.
        super(topBannerLayout);
        this.videoCardView = recyclerView;
    }

    /**
     * 列表中的 Banner 卡片：从 layoutId 加载卡片布局
     */
    public BaseBannerHandler(LayoutInflater inflater, ViewGroup parent, int layoutId, VideoCardRecyclerView videoCardView) {
        super(inflater.inflate(layoutId, parent, false));
        this.videoCardView = videoCardView;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * 记录视频地址并预加载，不开始播放
     */
    public void prepareVideo(String url) {
        videoUrl = url;
        // A null or empty URL is stored but not preloaded.
        if (videoCardView != null && url != null && !url.isEmpty()) {
            videoCardView.preloadVideo(this);
        }
    }

    /**
     * 绑定新的视频地址；地址变化时先停止本卡片的视频，没有视频时只显示封面
     */
    public void bindVideo(String url) {
        // The stop is skipped only for an equal URL. Old "a" and new "a" means no stop; old "a"
        // and new null means stop.
        if (videoCardView != null && (url == null || !url.equals(videoUrl))) {
            videoCardView.stopHolderVideo(this);
        }
        videoUrl = url;
        // The cover shows and the player hides in every case until playback is reported again.
        setVideoPlaying(false);
    }

    /**
     * 数据绑定完成后调用：有视频的卡片注册悬停播放
     */
    public void onDataBound() {
        if (videoCardView == null) {
            return;
        }
        // Cards with a video get a hover listener; cards without one are only tracked by the list.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            videoCardView.attachHoverListener(this);
        } else {
            videoCardView.trackHolder(this);
        }
    }

    /**
     * 视频名称，作为播放器的内容描述；null 表示清除
     */
    public void setVideoName(String name) {
        PlayerView playerView = getPlayerView();
        if (playerView != null) {
            playerView.setContentDescription(name);
        }
    }

    @Override
    public void setVideoPlaying(boolean playing) {
        PlayerView playerView = getPlayerView();
        if (playerView != null) {
            // INVISIBLE rather than GONE keeps the card's layout size while the views swap.
            playerView.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        }
        ImageView cover = getCoverView();
        if (cover != null) {
            cover.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 封面图，播放视频时隐藏
     */
    public abstract ImageView getCoverView();

    @Override
    public abstract PlayerView getPlayerView();

    public abstract String getModuleName();
}
