/*
 * Abstract holder for a video card. VideoCardRecyclerView reads its URL and player view, then
 * calls setVideoPlaying as the shared player starts or stops on it.
 */
package recommend;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.obbedex.store.view.ExposureViewHolder;

/**
 * 可播放视频的卡片Holder：VideoCardRecyclerView 用同一个静音播放器，按需把视频播到卡片的 PlayerView 上。
 */
public abstract class MiniGameProxy extends ExposureViewHolder {

    public MiniGameProxy(View itemView) {
        super(itemView);
    }

    /**
     * 卡片的视频地址，null 或空表示没有视频
     */
    public abstract String getVideoUrl();

    /**
     * 播放器输出的 View，null 表示无法播放
     */
    public abstract PlayerView getPlayerView();

    /**
     * 播放开始(true)或停止(false)时由 VideoCardRecyclerView 回调
     */
    public abstract void setVideoPlaying(boolean playing);
}
