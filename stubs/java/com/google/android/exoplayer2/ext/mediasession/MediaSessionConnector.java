/*
 * The session callback forwards transport controls to whichever player is set. Each player event
 * rebuilds the session's state and metadata through invalidate.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer's media session extension, which is not served for ExoPlayer 2.14.2: it
 * keeps the session's playback state and metadata in step with the player, and routes the
 * session's play, pause, next and previous to the player.
 */
public class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;
    private TimelineQueueNavigator queueNavigator;
    private Player player;

    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
            invalidate();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (player != null) player.play();
            }

            @Override
            public void onPause() {
                if (player != null) player.pause();
            }

            @Override
            public void onSkipToNext() {
                if (player != null) player.next();
            }

            @Override
            public void onSkipToPrevious() {
                if (player != null) player.previous();
            }
        });
    }

    public void setQueueNavigator(TimelineQueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(listener);
        this.player = player;
        if (player != null) {
            player.addListener(listener);
            invalidate();
        }
    }

    private void invalidate() {
        // Buffering shows as buffering even while paused, where the library reports paused; speed
        // is fixed at 1 and the actions at these four, which the library derives from the player.
        int state = PlaybackStateCompat.STATE_NONE;
        if (player.getPlaybackState() == Player.STATE_BUFFERING) {
            state = PlaybackStateCompat.STATE_BUFFERING;
        } else if (player.getPlaybackState() == Player.STATE_READY) {
            state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            state = PlaybackStateCompat.STATE_STOPPED;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, player.getCurrentPosition(), 1f)
                .build());
        if (queueNavigator != null && !player.getCurrentTimeline().isEmpty()) {
            MediaDescriptionCompat description = queueNavigator.getMediaDescription(player, player.getCurrentWindowIndex());
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                    .putText(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle())
                    .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, description.getDescription())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, description.getIconBitmap())
                    .build());
        }
    }
}
