/*
 * Reacts to ExoPlayer events for the app's player. Track changes are announced with a local
 * ACTION_METADATA broadcast, and automatic moves to the next item are handed to
 * PlayerService.handleNextSong unless repeat-one is set. Playback errors either retry the current
 * song once or show a try-again message. State comes from the MainActivity singleton, so
 * MainActivity.getInstance() must be non-null whenever these callbacks fire; the remaining
 * callbacks only log or do nothing.
 */
package android.download.music2.service;

import android.content.Intent;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.StateApp;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener implements Player.EventListener {
    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
        // Sent on every track change so that receivers of ACTION_METADATA can refresh what they
        // show for the current song.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).sendBroadcast(new Intent(PlayerService.ACTION_METADATA));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Playback moved on to the next item by itself
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION &&
                MainActivity.getInstance().stateApp.repeat != StateApp.REPEAT_ONE) {
            // Under REPEAT_ONE nothing is done here; in every other mode the app's own next-song
            // logic chooses what plays next.
            PlayerService.handleNextSong();
        }
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        if (mediaItem != null) {
            System.out.println(mediaItem.mediaId);
            System.out.println(reason);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                System.out.println("STATE_READY");
                break;
            case Player.STATE_BUFFERING:
                System.out.println("STATE_BUFFERING");
                break;
            case Player.STATE_ENDED:
                System.out.println("STATE_ENDED");
                break;
            case Player.STATE_IDLE:
                System.out.println("STATE_IDLE");
                break;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Retries once per stream url. If the current song still has a urlStream, it is cleared, the
     * service is started and it is asked to play the url again. If that retry fails as well,
     * urlStream is already empty, so the else branch shows the try-again message instead. For
     * example, urlStream "abc" fails and is cleared and replayed; a second failure shows only the
     * toast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        System.out.println("onPlayerError !!!");
        if (MainActivity.getInstance().curList.song.urlStream.length() > 0) {
            Toast.makeText(MainActivity.getInstance(), R.string.err_undefined_try_restart, Toast.LENGTH_SHORT).show();
            MainActivity.getInstance().curList.song.urlStream = "";
            PlayerService.sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_ACTION_START, null);
            PlayerService.sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_PLAY_URL, null);
        } else {
            Toast.makeText(MainActivity.getInstance(), R.string.err_undefined_try_again, Toast.LENGTH_SHORT).show();

            // Whether the error came from falling behind a live window is only logged; no recovery
            // happens in either case.
            if (isBehindLiveWindow(e)) {
                System.out.println("isBehind TRUE");
            } else {
                System.out.println("isBehind FALSE");
            }
        }
    }

    @Override
    public void onEvents(@NonNull Player player, @NonNull Player.Events events) {

    }

    /**
     * True only for source errors whose cause chain holds a BehindLiveWindowException.
     * getSourceException is valid only for TYPE_SOURCE, hence the check first. The chain is walked
     * from the source exception itself.
     */
    private boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            System.out.println("err1");
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }

        System.out.println("err2");
        return false;
    }
}
