/*
 * Routes notification controls into PlayerService: play/pause, previous and next call its static
 * handlers, and every other command is ignored. All methods return false, so the player itself is
 * never driven from here and only PlayerService changes playback.
 */
package android.download.music2.service;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

public class PlayerNotificationManagerListener implements ControlDispatcher {
    @Override
    public boolean dispatchSetPlayWhenReady(@NonNull Player player, boolean playWhenReady) {
        // The requested playWhenReady value is not used; PlayerService.handlePlayPause decides the
        // new state.
        PlayerService.handlePlayPause();
        return false;
    }

    /**
     * Seek requests from the notification are dropped.
     */
    @Override
    public boolean dispatchSeekTo(@NonNull Player player, int windowIndex, long positionMs) {
        return false;
    }

    @Override
    public boolean dispatchPrevious(@NonNull Player player) {
        PlayerService.handlePrevSong();
        return false;
    }

    @Override
    public boolean dispatchNext(@NonNull Player player) {
        PlayerService.handleNextSong();
        return false;
    }

    @Override
    public boolean dispatchRewind(@NonNull Player player) {
        return false;
    }

    @Override
    public boolean dispatchFastForward(@NonNull Player player) {
        return false;
    }

    @Override
    public boolean dispatchSetRepeatMode(@NonNull Player player, int repeatMode) {
        return false;
    }

    @Override
    public boolean dispatchSetShuffleModeEnabled(@NonNull Player player, boolean shuffleModeEnabled) {
        return false;
    }

    @Override
    public boolean dispatchStop(@NonNull Player player, boolean reset) {
        return false;
    }

    @Override
    public boolean dispatchSetPlaybackParameters(@NonNull Player player, @NonNull PlaybackParameters playbackParameters) {
        return false;
    }

    @Override
    public boolean dispatchPrepare(Player player) {
        return false;
    }

    /**
     * Reports rewind and fast-forward as disabled, so the notification does not offer those
     * actions.
     */
    @Override
    public boolean isRewindEnabled() {
        return false;
    }

    @Override
    public boolean isFastForwardEnabled() {
        return false;
    }

}
