/*
 * Plays short muted previews inside list cards using one ExoPlayer shared by the whole list.
 * Callers hand in MiniGameProxy holders; playVideo stops whatever played before, points the player
 * at the holder's PlayerView surface and starts a media source cached by URL, while
 * playingViewHolder and playingUrl record which card owns the player. Player callbacks mark the
 * card playing when ready and reset it on idle, end or error, and a card leaving the screen stops
 * its video. Detaching the list releases the player, cache and pending hover tasks; attaching
 * again rebuilds them.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import recommend.MiniGameProxy;

import com.obbedex.store.util.DebugLog;
import com.obbedex.store.util.VideoCacheManager;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class VideoCardRecyclerView extends RecyclerView {
    /**
     * Owns the player and the media source factory; it is replaced whenever the player is rebuilt
     * after a detach.
     */
    private VideoCacheManager playerManager;

    private ExoPlayer exoPlayer;

    /**
     * Set on window detach and checked on attach to decide whether player and manager must be
     * built anew.
     */
    private boolean playerReleased;

    /**
     * Switch read by preloadVideo and playVideo; while false both return without touching the
     * player.
     */
    private boolean playEnabled;

    private MiniGameProxy playingViewHolder;

    private String playingUrl;

    /**
     * Holders registered through attachHoverListener or trackHolder, each added at most once.
     */
    private final ArrayList attachedHolders = new ArrayList(5);

    /**
     * Media sources keyed by URL, so a card shown again reuses its source instead of building a
     * new one; emptied when the player is released.
     */
    private final HashMap mediaSourceCache = new HashMap(5);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoCardRecyclerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        playerManager = new VideoCacheManager(context,"VideoCardRecyclerView");
        exoPlayer = playerManager.createPlayer(context);

        initPlayerListener();
    }


    private void initPlayerListener() {
        // This always re-enables playback, which is why onAttachedToWindow saves and restores the
        // flag around the call.
        playEnabled = true;
        if (exoPlayer == null) {
            return;
        }

        // Volume zero keeps every preview silent.
        exoPlayer.setVolume(0.0f);
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The card's playing state turns on only once the player is ready to render, not
                // while it is still buffering.
                if(playbackState == Player.STATE_READY) {
                    if(playingViewHolder != null) {
                        playingViewHolder.setVideoPlaying(true);
                    }
                }
                else if(playbackState == Player.STATE_BUFFERING) {
                    // no action
                }
                else {
                    // Idle and ended both land here, as does any error below, so the card is reset
                    // and the player stopped.
                    stopPlayback();
                }
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                stopPlayback();
            }
        });

    }

    private void stopPlayback() {
        // Holder and URL are cleared so a later playVideo for the same card starts again instead
        // of returning early as already playing.
        if(playingViewHolder != null) {
            playingViewHolder.setVideoPlaying(false);
            playingViewHolder = null;
        }
        if(playingUrl != null) {
            playingUrl = null;
        }
        if(exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    public void stopCurrentVideo() {
        stopHolderVideo(playingViewHolder);
    }

    public void stopCurrentVideoSafely() {
        stopHolderVideo(playingViewHolder);
    }

    /**
     * Loads a card's video paused at the start without recording the card as playing, so a later
     * playVideo still sets up its surface and starts it.
     */
    public void preloadVideo(MiniGameProxy holder) {
        if(holder == null || exoPlayer == null || playEnabled==false) {
            return;
        }

        String url = holder.getVideoUrl();
        if(url == null || url.isEmpty()) {
            return;
        }

        DebugLog.logDebug("VideoCardRecyclerView","preparePreloadVideo: " + holder + " " + url);

        try {
            // Look up the cached source, building and caching one only on a miss.
            MediaSource mediaSource =
                    mediaSourceCache != null ? (MediaSource) mediaSourceCache.get(url) : null;
            if (mediaSource == null && playerManager != null) {
                mediaSource = playerManager.createMediaSource(Uri.parse(url));
                if (mediaSource != null && mediaSourceCache != null) {
                    mediaSourceCache.put(url, mediaSource);
                }
            }

            if (mediaSource != null) {
                exoPlayer.setMediaSource(mediaSource);
                exoPlayer.prepare();
                exoPlayer.seekTo(0L);
            }

            // Preloading must not start playback, so a play request left over from earlier
            // playback is cleared.
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
            }

        } catch (Exception ignoreSetMediaSourceError) {
            ignoreSetMediaSourceError.printStackTrace();
        }
    }

    public void playVideo(MiniGameProxy holder) {
        if(holder == null || exoPlayer == null || playEnabled==false) {
            return;
        }

        String url = holder.getVideoUrl();
        if(url == null || url.isEmpty()) {
            return;
        }

        DebugLog.logDebug("VideoCardRecyclerView","prepareStartVideo: " + holder + " " + url + " " + playingUrl);
        // A different card, or the same card with a new URL, first resets the previous card and
        // stops the player.
        if(holder != playingViewHolder || (url.equals(playingUrl) == false)) {
            // stop old video
            stopHolderVideo(playingViewHolder);
        }

        // Same card and same URL means the player is already on it, so nothing is rebuilt.
        if(holder == playingViewHolder && url.equals(playingUrl)){
            // already playing
            return;
        }

        PlayerView playerView = holder.getPlayerView();
        // Without a PlayerView there is nowhere to render, and the previous video has already been
        // stopped.
        if (playerView == null) {
            return;
        }
        playerView.setPlayer(exoPlayer);

        // The player draws straight onto whichever surface type the PlayerView created, texture or
        // surface.
        View surface = playerView.getVideoSurfaceView();
        if (surface instanceof TextureView) {
            exoPlayer.setVideoTextureView((TextureView) surface);
        } else if (surface instanceof SurfaceView) {
            exoPlayer.setVideoSurfaceView((SurfaceView) surface);
        }

        try {
            MediaSource mediaSource =
                    mediaSourceCache != null ? (MediaSource) mediaSourceCache.get(url) : null;
            if (mediaSource == null && playerManager != null) {
                mediaSource = playerManager.createMediaSource(Uri.parse(url));
                if (mediaSource != null && mediaSourceCache != null) {
                    mediaSourceCache.put(url, mediaSource);
                }
            }
            if (mediaSource != null) {
                exoPlayer.setMediaSource(mediaSource);
                exoPlayer.prepare();
                // Seeking to zero restarts a cached source from the beginning rather than where it
                // last stopped.
                exoPlayer.seekTo(0L);
            }
            if (!exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception ignoreSetMediaSourceError) {
            ignoreSetMediaSourceError.printStackTrace();
        }

        // These are recorded even if building the source failed, so a later stop still resets this
        // card.
        playingViewHolder = holder;
        playingUrl = url;
    }

    public MiniGameProxy getPlayingViewHolder() {
        return this.playingViewHolder;
    }

    public void stopHolderVideo(MiniGameProxy holder) {
        if(holder == null || exoPlayer == null) {
            return;
        }

        DebugLog.logDebug("VideoCardRecyclerView","prepareStopVideo: " + holder + " " + playingUrl);
        // Only the owning card stops the player; any other card just has its playing flag cleared,
        // leaving the current video running.
        if(holder == playingViewHolder) {
            stopPlayback();
        }
        else {
            holder.setVideoPlaying(false);
        }
    }

    public void attachHoverListener(MiniGameProxy holder) {
        if (holder == null) {
            return;
        }

        if (!attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
        }

        // A new listener replaces any earlier one on the view, so binding a card again does not
        // stack listeners.
        holder.itemView.setOnHoverListener(new HoverPreloadListener(this, holder, this.mainHandler));
    }

    public void trackHolder(MiniGameProxy holder) {
        if (holder == null) {
            return;
        }

        if (!attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);

        // A card leaving the screen stops its video, so the shared player does not keep rendering
        // into a detached view.
        ViewHolder holder = getChildViewHolder(child);
        if(holder instanceof MiniGameProxy) {
            stopHolderVideo((MiniGameProxy) holder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stopped before release so the holder's playing state is reset. The player is recreated
        // on the next attach.
        stopHolderVideo(playingViewHolder);

        if(exoPlayer != null) {
            exoPlayer.release();
        }
        playerReleased = true;
        if (playerManager != null) {
            playerManager.release();
        }
        // Cached sources were built by the released manager, so they are dropped as well.
        if (mediaSourceCache != null) {
            mediaSourceCache.clear();
        }
        // Removing every message drops pending hover plays, so none runs against the released
        // player.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (playerReleased) {
            playerReleased = false;
            playerManager = new VideoCacheManager(getContext(), "VideoCardRecyclerView");
            exoPlayer = playerManager.createPlayer(getContext());
            // playEnabled is saved and restored because initPlayerListener sets it to true; a
            // switch turned off before the detach stays off.
            boolean enabled = playEnabled;
            initPlayerListener();
            playEnabled = enabled;
        }
    }

    public void setPlaySwitch(boolean enabled) {
        if (enabled!=playEnabled){
            playEnabled = enabled;
        }
        // Turning the switch off stops the current card at once; turning it on starts nothing
        // until the next playVideo.
        if (!enabled){
            try {
                stopCurrentVideoSafely();
            }catch (Exception ignore){
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Starts a card's video once the pointer has rested on it briefly.
     */
    private static class HoverPreloadListener implements View.OnHoverListener {
        private final VideoCardRecyclerView owner;
        private final MiniGameProxy holder;
        private final Handler handler;
        private long lastHoverTime = 0;
        private boolean hoverExited = false;

        public HoverPreloadListener(VideoCardRecyclerView owner, MiniGameProxy holder, Handler handler) {
            this.owner = owner;
            this.holder = holder;
            this.handler = handler;
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (event == null || owner == null || holder == null) {
                return false;
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                long now = event.getEventTime();
                // Enters less than 1000 ms after the last accepted one are ignored: an enter at
                // 5000 ms schedules a play, one at 5600 ms does nothing, one at 6100 ms schedules
                // again; an ignored enter also leaves hoverExited as it was.
                if (lastHoverTime <= 0 || (now - lastHoverTime) > 1000) {
                    lastHoverTime = now;
                    hoverExited = false;
                    handler.removeCallbacksAndMessages(1001);
                    // The play runs 100 ms later and only if no hover exit arrived meanwhile, so
                    // an enter at 5000 ms followed by an exit at 5050 ms plays nothing.
                    handler.postDelayed(this::playIfStillHovered, 100L);
                }
            }
            else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                hoverExited = true;
            }
            // Returning false leaves the hover event to the view's other handling.
            return false;
        }

        private void playIfStillHovered() {
            if (!hoverExited) {
                owner.playVideo(holder);
            }
        }
    }
}
