package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer's media session extension, which is not served for ExoPlayer 2.14.2: the
 * app describes the item at a window, and MediaSessionConnector publishes it as the session's
 * metadata.
 */
public abstract class TimelineQueueNavigator {
    protected final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);
}
