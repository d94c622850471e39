package com.obbedex.store.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Builds the ExoPlayer 2 players and progressive media sources that the older home feed's video
 * cards and banner carousel play.
 */
public class PlayerFactory {
    private final DataSource.Factory dataSourceFactory;

    /**
     * A null factory reads through the default data sources (http, file, asset).
     */
    public PlayerFactory(Context context, DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory != null ? dataSourceFactory : new DefaultDataSource.Factory(context);
    }

    public SimpleExoPlayer createPlayer(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }

    public MediaSource createMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
}
