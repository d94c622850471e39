/*
 * Plays a video from the "url" argument in a dialog, with the player kept alive only between
 * onResume and onPause. onCreate parses the URL and builds a VideoCacheManager, which both creates
 * the ExoPlayer and wraps the URI as a media source. onCreateView finds the PlayerView, adds an
 * extra image button to its controls, and wires a close view that releases the player before
 * dismissing. preparePlayer attaches the player to the view and picks a resize mode whenever the
 * video size changes.
 */
package com.obbedex.store.appdetail;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.obbedex.store.search.DensityUtil;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.VideoCacheManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

public class VideoDialogFragment extends RxDialogFragment {
    /**
     * Creates the player and media sources, and is released together with the player.
     */
    private VideoCacheManager playerFactory;

    /**
     * Null whenever released; preparePlayer builds a fresh one.
     */
    private ExoPlayer player;

    /**
     * Stays null when the arguments carry no "url", and then no media is ever prepared.
     */
    private Uri videoUri;

    private PlayerView playerView;

    /**
     * Forwards a click to target and prints any exception it throws, then tracks the view the user
     * actually tapped.
     */
    private static void performClickSafely(View target, View clickedView) {
        try {
            target.performClick();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    /**
     * Walks a fixed chain of views inside the player controls and stops quietly if any step is
     * missing or has the wrong type. With dp converted through the display metrics, it then adds a
     * 48dp square image button with 12dp padding and 2dp side margins to the outer frame. The
     * button's click is forwarded to the view found as replayButton. That view is hidden and the
     * new button shown only when periodLayout has FrameLayout params; otherwise the button is
     * added but the original view stays visible.
     */
    private void addCloseButton() {
        Context context = this.getContext();
        if (this.playerView != null && context != null) {
            Resources resources = this.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                View bottomBarView = this.playerView.findViewById(2131362228);
                if (bottomBarView != null) {
                    View outerLayout = bottomBarView.findViewById(2131362223);
                    if (outerLayout instanceof FrameLayout) {
                        FrameLayout outerLayout2 = (FrameLayout)outerLayout;
                        View periodLayout = outerLayout2.findViewById(2131362222);
                        if (periodLayout != null) {
                            View replayButton = periodLayout.findViewById(2131362258);
                            if (replayButton != null) {
                                int closeBtnSize = DensityUtil.dpToPx(48.0F, displayMetrics);
                                int closeBtnMargin = DensityUtil.dpToPx(2.0F, displayMetrics);
                                int closeBtnPadding = DensityUtil.dpToPx(12.0F, displayMetrics);
                                ImageButton closeButton = new ImageButton(context);
                                android.widget.FrameLayout.LayoutParams closeBtnLp = new android.widget.FrameLayout.LayoutParams(closeBtnSize, closeBtnSize);
                                closeBtnLp.gravity = 8388629;
                                closeBtnLp.setMargins(closeBtnMargin, 0, closeBtnMargin, 0);
                                closeButton.setLayoutParams(closeBtnLp);
                                closeButton.setPadding(closeBtnPadding, closeBtnPadding, closeBtnPadding, closeBtnPadding);
                                closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                closeButton.setImageResource(2131231089);
                                closeButton.setBackgroundResource(2131230881);
                                closeButton.setOnClickListener((view) -> {
                                    performClickSafely(replayButton, view);
                                });
                                outerLayout2.addView(closeButton);
                                ViewGroup.LayoutParams layoutParams = periodLayout.getLayoutParams();
                                if (layoutParams instanceof android.widget.FrameLayout.LayoutParams) {
                                    android.widget.FrameLayout.LayoutParams periodLp = (android.widget.FrameLayout.LayoutParams)layoutParams;
                                    periodLp.gravity = 8388627;
                                    periodLayout.setLayoutParams(periodLp);
                                    ViewHelper.setVisibilitySafe(replayButton, 4);
                                    ViewHelper.setVisibilitySafe(closeButton, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The player starts on its own once prepared, at half volume.
     */
    ExoPlayer createPlayer() {
        ExoPlayer exoPlayer = this.playerFactory.createPlayer(this.getContext());
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.setVolume(0.5F);
        return exoPlayer;
   }

    /**
     * Creates the player and its size listener only once per player instance. It attaches and
     * prepares media only when both a URI and a view exist. A failure while building or preparing
     * the source is printed, leaving the player attached but not prepared.
     */
    void preparePlayer() {
        if (this.player == null) {
            this.player = this.createPlayer();
            this.player.addListener(new Player.Listener() {
                public void onVideoSizeChanged(VideoSize videoSize) {
                    Player.Listener.super.onVideoSizeChanged(videoSize);
                    int videoW = videoSize.width;
                    int videoH = videoSize.height;
                    int screenW = VideoDialogFragment.getPlayerView(VideoDialogFragment.this).getWidth();
                    int screenH = VideoDialogFragment.getPlayerView(VideoDialogFragment.this).getHeight();
                    // A zero size, such as a view not yet laid out, skips the choice and avoids
                    // dividing by zero.
                    if (videoW > 0 && videoH > 0 && screenW > 0 && screenH > 0) {
                        // Fix the width when the video is relatively wider than the view, otherwise fix the height
                        float videoRatio = (float)videoW / (float)screenW;
                        float screenRatio = (float)videoH / (float)screenH;
                        // For example, a 1920x1080 video in a 1080x1920 view gives 1.78 against
                        // 0.56, so mode 1. A 720x1280 video in the same view gives 0.667 on both
                        // sides and falls to mode 2.
                        if (videoRatio > screenRatio) {
                            VideoDialogFragment.getPlayerView(VideoDialogFragment.this).setResizeMode(1);
                        } else {
                            VideoDialogFragment.getPlayerView(VideoDialogFragment.this).setResizeMode(2);
                        }

                    }
                }
            });
        }

        if (this.videoUri != null && this.playerView != null) {
            this.playerView.setPlayer(this.player);

            try {
                this.player.setMediaSource(this.playerFactory.createMediaSource(this.videoUri));
                this.player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Safe to call repeatedly because of the null check. The player field is cleared even if
     * release throws, so the next preparePlayer builds a new player.
     */
    void releasePlayer() {
        if (this.player != null) {

            try {
                this.player.release();
                this.playerFactory.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.player = null;
        }

    }

    /**
     * Only IllegalStateException is caught here; any other exception from show reaches the caller.
     */
    public void showDialog(FragmentManager mgr) {
        try {
            this.show(mgr, "video_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, 2131821125);
        Bundle args = this.getArguments();
        if (args != null) {
            String url = args.getString("url");
            if (url != null) {
                this.videoUri = Uri.parse(url);
            }
        }

        // The cache manager is created on every onCreate and named after this class.
        this.playerFactory = new VideoCacheManager(this.getContext(), VideoDialogFragment.class.getSimpleName());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558576, container, false);
        this.playerView = (PlayerView)view.findViewById(2131362633);
        // Setup errors, including from adding the extra button, are printed so the dialog still
        // opens.
        if (this.playerView != null) {
            try {
                this.playerView.setFitsSystemWindows(true);
                this.playerView.setBackgroundResource(2131099856);
                this.addCloseButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ImageView closeButton = (ImageView)view.findViewById(2131362395);
        if (closeButton != null) {
            // Releases the player before dismissing, so playback stops immediately rather than
            // waiting for onPause.
            closeButton.setOnClickListener((view1) -> {
                this.releasePlayer();
                this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view1);
            });
        }

        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
    }

    public void onPause() {
        super.onPause();
        // Pairs with onResume, so no player is held while the dialog is not in the foreground.
        this.releasePlayer();
    }

    public void onResume() {
        super.onResume();
        this.preparePlayer();
    }

    /**
     * Lets the size listener in preparePlayer read the current PlayerView.
     */
    static PlayerView getPlayerView(VideoDialogFragment object) {
        return object.playerView;
    }
}
