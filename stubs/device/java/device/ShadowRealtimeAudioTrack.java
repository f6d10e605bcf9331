package device;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output under Robolectric, whose own AudioTrack counts every frame written as
 * played at once: here written frames play out at the track's sample rate on the device's clock
 * while the track plays, as a speaker would, so a song takes as long as its audio lasts.
 */
@Implements(AudioTrack.class)
public class ShadowRealtimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedFrames = 0;
    private long playingSince = -1;

    @Implementation
    protected void native_start() {
        if (playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected void native_pause() {
        playedFrames = getPlaybackHeadPosition();
        playingSince = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedFrames = 0;
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long frames = playedFrames;
        if (playingSince >= 0) {
            frames += (SystemClock.uptimeMillis() - playingSince) * track.getSampleRate() / 1000;
        }
        return (int) Math.min(frames, super.getPlaybackHeadPosition());
    }
}
