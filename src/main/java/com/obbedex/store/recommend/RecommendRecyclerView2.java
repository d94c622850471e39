/*
 * Auto-plays muted preview videos inside the nested group rows of a vertical list. When scrolling
 * goes idle, or 100 ms after the last generic motion event, refreshPlayback gathers the
 * RecommendHolder2 cells of the visible group rows. It keeps the current clip if its cell is still
 * visible enough, and otherwise starts the best cell that has a video URL. One SimpleExoPlayer is
 * shared by all cells, with MediaSources cached and playback positions saved per app id, so a cell
 * resumes where it stopped. Ended or failed clips advance through candidateHolders, the list built
 * by the last refresh, and the same scroll events also drive the sub-nav callbacks.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.util.PlayerFactory;
import com.obbedex.store.util.DeviceUtils;
import com.obbedex.store.recommend.recenthot.MixCardGroupHolder;
import com.obbedex.store.recommend.recenthot.RecentHotHolder;
import com.obbedex.store.recommend.recenthot.RecommendCardGroupHolder;
import com.obbedex.store.recommend.timeline.TimeLineHolder;

import java.util.ArrayList;
import java.util.List;

import app.apk.AppLog;

public class RecommendRecyclerView2 extends RecyclerView implements Player.Listener {

    Rect tempRect = new Rect();

    /**
     * The cell the shared player is attached to, or null. It receives showPlayer when it is
     * dropped and hidePlayer once the player reports STATE_READY while playing.
     */
    RecommendHolder2 playingHolder;

    /**
     * Filled lazily by updateSubNav only; refreshPlayback and the other methods call
     * getLayoutManager directly.
     */
    LinearLayoutManager layoutManager;
    private SubNavStatusListener subNavListener;
    PlayerFactory playerFactory;
    SimpleExoPlayer player;
    MediaSource mediaSource;
    /**
     * MediaSources keyed by app id and added by getMediaSource; release does not clear them, so a
     * newly created player reuses the same source objects.
     */
    SparseArray<MediaSource> mediaSources;
    /**
     * Playback position in milliseconds per app id, written by releasePlayer(true) and read with a
     * default of 0, so an app not played before starts at the beginning. release(true) empties it.
     */
    SparseLongArray savedPositions;
    /**
     * Cells that passed the last refreshPlayback, in the order playNext walks them: the kept
     * playing cell first, if any, then the qualifying cells in collection order.
     */
    List<RecommendHolder2> candidateHolders;
    /**
     * Last state reported to onPlayerStateChanged; the starting 1 equals Player.STATE_IDLE.
     */
    int playbackState = 1;
    /**
     * Gate for refreshPlayback; only setWantsToPlay changes it, so applyWantsToPlay(true) alone
     * starts nothing while this is false.
     */
    boolean wantsToPlay = false;
    /**
     * Reused buffer for getLocationOnScreen in isVisibleEnough, avoiding an allocation per check.
     */
    int[] location = new int[2];
    /**
     * Debounced refresh posted by onGenericMotionEvent; removing itself first drops any copy still
     * queued.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            refreshPlayback();
        }
    };

    /**
     * Same debounce pattern as autoPlayRunnable, but for updateSubNav.
     */
    Runnable subNavRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            updateSubNav();
        }
    };

    public RecommendRecyclerView2(Context context) {
        this(context, null);
    }

    public RecommendRecyclerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The containers start with room for six entries; the player itself is created only when the
     * first cell plays.
     */
    public RecommendRecyclerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mediaSources = new SparseArray<>(6);
        savedPositions = new SparseLongArray(6);
        candidateHolders = new ArrayList<>(6);
        initPlayerFactory(context);
    }

    private void initPlayerFactory(Context context) {
        playerFactory = new PlayerFactory(context, null);
    }

    /**
     * The player starts muted, and registering this view as listener routes its state changes and
     * errors into onPlayerStateChanged and onPlayerError; release removes the listener again.
     */
    private void initPlayer() {
        player = playerFactory.createPlayer(getContext());
        player.setVolume(0.0F);
        player.addListener(this);
    }

    /**
     * Playback and the sub-nav are reevaluated only once a drag or fling has settled, not on every
     * scroll frame.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            refreshPlayback();
            updateSubNav();
        }
    }

    /**
     * When an outer group row leaves the window, the children of its nested grid are searched for
     * the playing cell. If it is found, the player is released with the position saved, so the
     * cell resumes when it comes back. Only the three group holder types are checked, and the cast
     * requires their nested lists to use a GridLayoutManager.
     */
    @Override
    public void onChildDetachedFromWindow(View child) {
        ViewHolder holder = getChildViewHolder(child);
        RecyclerView recyclerView = null;
        if (holder instanceof RecentHotHolder) {
            recyclerView = ((RecentHotHolder) holder).recyclerView;
        } else if (holder instanceof MixCardGroupHolder) {
            recyclerView = ((MixCardGroupHolder) holder).recyclerView;
        } else if (holder instanceof RecommendCardGroupHolder) {
            recyclerView = ((RecommendCardGroupHolder) holder).recyclerView;
        }
        if (recyclerView != null) {
            GridLayoutManager llm = (GridLayoutManager) recyclerView.getLayoutManager();
            for (int i = 0, c = llm.getChildCount(); i < c; i++) {
                View v = llm.getChildAt(i);
                if (v != null) {
                    holder = recyclerView.getChildViewHolder(v);
                    if (holder != null && holder instanceof RecommendHolder2) {
                        RecommendHolder2 h = (RecommendHolder2) holder;
                        if (h == playingHolder) {
                            releasePlayer(true);
                            break;
                        }
                    }
                }
            }
        }
        super.onChildDetachedFromWindow(child);
    }

    /**
     * Does nothing when the cell is already playing. Otherwise the previous cell gets showPlayer,
     * and the player is created if release dropped it. It is then attached to the new cell's
     * PlayerView with rounded clipping, prepared with the app's cached source, seeked to the saved
     * position and started.
     */
    private void playHolder(RecommendHolder2 holder) {
        if (playingHolder != holder) {
            if (playingHolder != null) {
                playingHolder.showPlayer();
            }
            playingHolder = holder;

            if (player == null) {
                initPlayer();
            }
            PlayerView playerView = playingHolder.getPlayerView();
            playerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0
                            , view.getWidth()
                            , view.getHeight()
                            , getContext().getResources().getDimensionPixelOffset(R.dimen._12px));
                }
            });
            playerView.setClipToOutline(true);
            playerView.setPlayer(player);
            // The cast requires the PlayerView's surface to be a TextureView.
            player.setVideoTextureView((TextureView) playerView.getVideoSurfaceView());

            AppData app = playingHolder.getApp();
            mediaSource = getMediaSource(app, true);
            player.prepare(mediaSource);
            // Seeks to 0 for an app without a saved position.
            player.seekTo(getSavedPosition(app));

            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * With savePosition, the value from player.getCurrentPosition() is stored under the app id before the holder is
     * dropped. A false flag leaves any earlier saved entry for that app untouched.
     */
    public void releasePlayer(boolean savePosition) {
        if (playingHolder != null) {
            playingHolder.showPlayer();
            if (savePosition) {
                savedPositions.put(playingHolder.getApp().getAppId(), player.getCurrentPosition());
            }
            playingHolder = null;
        }
        // Clearing mediaSource makes isCurrentSource false for every cell until playHolder runs
        // again. The player is only stopped, not released, so the next playHolder reuses it.
        mediaSource = null;
        if (player != null)
            player.stop();
    }

    /**
     * Does nothing unless wantsToPlay is set. A current cell that is still at least 65% visible
     * and still on its own source is kept and becomes the first candidate; otherwise it is
     * released with its position saved. Then a collected cell becomes a candidate if its ordering
     * key is larger than the kept cell's key (or than -1 when none is kept), it has a video URL,
     * and it is visible enough.
     */
    public void refreshPlayback() {
        if (!wantsToPlay)
            return;
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        RecommendAdapter adapter = (RecommendAdapter) getAdapter();
        if (llm != null && adapter != null) {
            List<RecommendHolder2> holders = collectHolders(llm, adapter);
            int len = holders.size();
            candidateHolders.clear();
            // With no cells in view the current clip is left untouched, although the candidate
            // list has already been emptied.
            if (len < 1)
                return;
            long exposeTime = -1;
            if (playingHolder != null) {
                long playingExposeTime = playingHolder.getExposeTime();
                if (isVisibleEnough(playingHolder) && isCurrentSource(playingHolder)) {
                    candidateHolders.add(playingHolder);
                    exposeTime = playingExposeTime;
                } else {
                    releasePlayer(true);
                }
            }

            RecommendHolder2 candidateHolder = null;
            for (int i = 0; i < len; i++) {
                ViewHolder h = holders.get(i);
                if (h instanceof RecommendHolder2) {
                    RecommendHolder2 holder = (RecommendHolder2) h;

                    AppData app = holder.getApp();

                    // The strict comparison also excludes the kept cell itself, whose key equals
                    // exposeTime.
                    if (holder.getExposeTime() > exposeTime) {
                        if (!TextUtils.isEmpty(app.getVideoUrl()) && isVisibleEnough(holder)) {
                            candidateHolders.add(holder);
                            // The first candidate is chosen, but each later one with a saved
                            // position above 0 replaces it. Example: keys 300000000 with nothing
                            // saved and 300000001 with 4000 ms saved pick the second, resuming the
                            // interrupted clip.
                            if (candidateHolder == null) {
                                candidateHolder = holder;
                            } else {
                                long savedPosition = getSavedPosition(app);
                                if (savedPosition > 0) {
                                    candidateHolder = holder;
                                }
                            }
                        }
                    }
                }
            }

            // A kept cell goes on playing; only when none is kept does the chosen candidate start.
            // With no candidate either, the player is released and all saved positions are
            // dropped.
            if (playingHolder == null) {
                if (candidateHolder != null) {
                    playHolder(candidateHolder);
                } else {
                    release(true);
                }
            }
        }
    }

    /**
     * Walks the outer rows in child order and skips TimeLineHolder and MyBannerHolder rows. For
     * each group row it collects the RecommendHolder2 cells of the nested grid; rows of other
     * types add nothing. The list follows child order, which refreshPlayback relies on when
     * picking.
     */
    private List<RecommendHolder2> collectHolders(LinearLayoutManager llm, RecommendAdapter adapter) {
        List<RecommendHolder2> holders = new ArrayList<>();
        for (int i = 0, c = llm.getChildCount(); i < c; i++) {
            View v = llm.getChildAt(i);
            if (v != null) {
                ViewHolder rh = getChildViewHolder(v);
                if (rh instanceof TimeLineHolder || rh instanceof MyBannerHolder) {
                } else {
                    RecyclerView rv = null;
                    if (rh instanceof RecentHotHolder) {
                        rv = ((RecentHotHolder) rh).recyclerView;
                    } else if (rh instanceof MixCardGroupHolder) {
                        rv = ((MixCardGroupHolder) rh).recyclerView;
                    } else if (rh instanceof RecommendCardGroupHolder) {
                        rv = ((RecommendCardGroupHolder) rh).recyclerView;
                    }
                    if (rv != null) {
                        int position = getChildAdapterPosition(v);
                        GridLayoutManager g = (GridLayoutManager) rv.getLayoutManager();
                        for (int j = 0, cc = g.getChildCount(); j < cc; j++) {
                            View vv = g.getChildAt(j);
                            if (vv != null) {
                                int p = rv.getChildAdapterPosition(vv);
                                ViewHolder h = rv.getChildViewHolder(vv);
                                if (h instanceof RecommendHolder2) {
                                    RecommendHolder2 holder = (RecommendHolder2) h;
                                    // ordering key: outer position first, then position inside the group
                                    holder.setExposeTime((position * 100000000L) + p);
                                    holders.add(holder);
                                }
                            }
                        }
                    }
                }
            }
        }

        return holders;
    }

    /**
     * Looks up the cached source without creating one. The result is true only when the player's
     * current source equals the one cached for the cell's app, and it is false after
     * releasePlayer.
     */
    private boolean isCurrentSource(RecommendHolder2 holder) {
        if (mediaSource == null)
            return false;
        AppData app = holder.getApp();
        MediaSource source = getMediaSource(app, false);
        return mediaSource.equals(source);
    }

    /**
     * A cell counts as visible when at least 65% of its PlayerView's height shows. The visible
     * part is top plus height when the item's screen top is above 0, and otherwise this list's
     * height minus the top, capped at the full height. Example: height 400 and top -100 give
     * 300/400 = 0.75, visible; top -200 gives 0.5, not visible. A top at or below the screen
     * height fails, and so does a height of 0.
     */
    public boolean isVisibleEnough(RecommendHolder2 holder) {
        holder.itemView.getLocationOnScreen(location);
        if (location[1] >= DeviceUtils.getScreenHeight(getContext())) {
            return false;
        }
        PlayerView pv = holder.getPlayerView();
        int maxHeight = pv.getHeight();
        if (maxHeight == 0)
            return false;
        int h = 0;
        int y = location[1];
        if (y < 0) {
            h = y + maxHeight;
        } else {
            h = getHeight() - y;
            if (h > maxHeight) {
                h = maxHeight;
            }
        }
        return ((float) h) / maxHeight >= 0.65F;
    }

    /**
     * Idle releases with the position saved, ready while playing hands the cell hidePlayer, and
     * ended moves on via playNext; buffering changes nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        AppLog.logDebug("onPlayerStateChanged " + playWhenReady + " " + state);
        playbackState = state;
        switch (state) {
            case Player.STATE_IDLE:
                releasePlayer(true);
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                if (playWhenReady) {
                    if (playingHolder != null) {
                        playingHolder.hidePlayer();
                    }
                }
                break;
            case Player.STATE_ENDED:
                playNext();
                break;
        }
    }

    /**
     * Releases the finished cell without saving, so any earlier saved position for it stays, then
     * starts the candidate after it. A cell missing from the list gives indexOf -1, so playback
     * restarts at the first candidate. Past the end of the list, release(true) frees the player
     * and clears every saved position.
     */
    private void playNext() {
        if (playingHolder != null) {
            RecommendHolder2 holder = playingHolder;
            releasePlayer(false);

            int i = candidateHolders.indexOf(holder);
            i++;
            if (i > -1 && i < candidateHolders.size()) {
                playHolder(candidateHolders.get(i));
            } else {
                release(true);
            }
        }
    }

    /**
     * Returns the cached source for the app id. Only with createIfNotExist is a missing one built
     * from the app's video URL and stored.
     */
    private MediaSource getMediaSource(AppData app, boolean createIfNotExist) {
        int appId = app.getAppId();
        MediaSource source = mediaSources.get(appId);
        if (createIfNotExist && source == null) {
            source = playerFactory.createMediaSource(Uri.parse(app.getVideoUrl()));
            mediaSources.put(appId, source);
        }
        return source;
    }

    /**
     * Records the wish and applies it at once: true runs refreshPlayback, and false releases the
     * current cell with its position saved but keeps the player.
     */
    public void setWantsToPlay(boolean play) {
        wantsToPlay = play;
        applyWantsToPlay(play);
    }

    public void applyWantsToPlay(boolean play) {
        if (play) {
            refreshPlayback();
        } else {
            releasePlayer(true);
        }
    }

    private long getSavedPosition(AppData app) {
        return savedPositions.get(app.getAppId(), 0L);
    }

    /**
     * With clearPositions true, the current position is not saved and all saved positions are
     * dropped; with false, the current one is saved first. Either way the player is detached and
     * released, and the next playHolder creates a new one.
     */
    public void release(boolean clearPositions) {
        releasePlayer(!clearPositions);
        if (clearPositions)
            savedPositions.clear();
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    /**
     * A failing clip is skipped the same way as a finished one.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        AppLog.logDebug("onPlayerError " + error.getMessage());
        playNext();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    /**
     * Each event cancels both pending runnables and reposts them, so the refresh and the sub-nav
     * update run once, 100 ms after the last event of a burst.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean res = super.onGenericMotionEvent(event);
        removeCallbacks(autoPlayRunnable);
        postDelayed(autoPlayRunnable, 100);

        removeCallbacks(subNavRunnable);
        postDelayed(subNavRunnable, 100);
        return res;
    }

    /**
     * Pending debounced runs are cancelled so that neither fires after the view has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(autoPlayRunnable);
        removeCallbacks(subNavRunnable);
    }

    /**
     * Group rows report the value from getChildLayoutPosition(firstChild) minus 3, clamped at 0. Example: 5 gives 2,
     * and 1 gives 0. Any other top row hides the sub-nav. Nothing is reported without a listener.
     */
    private void updateSubNav() {
        if (layoutManager == null)
            layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null)
            return;
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null && subNavListener != null) {
            ViewHolder holder = getChildViewHolder(firstChild);
            int pos = getChildLayoutPosition(firstChild);
            if (holder instanceof MixCardGroupHolder || holder instanceof RecommendCardGroupHolder) {
                pos = pos - 3;
                if (pos >= 0) {
                    subNavListener.onSubNavChanged(pos);
                } else {
                    subNavListener.onSubNavChanged(0);
                }
            } else {
                subNavListener.onSubNavHidden();
            }
        }
    }

    public SubNavStatusListener getSubNavStatusListener() {
        return subNavListener;
    }

    public void setSubNavStatusListener(SubNavStatusListener listener) {
        this.subNavListener = listener;
    }

    /**
     * Receives onSubNavHidden when the top row is not a group row, and otherwise onSubNavChanged
     * with the index computed by updateSubNav.
     */
    public interface SubNavStatusListener {

        void onSubNavHidden();

        void onSubNavChanged(int index);
    }
}
