/*
 * Drives the player from a search result. The tapped song plays, and its title shows in the
 * player, the main bar, the search page and a media notification. The buttons, notification
 * actions, sleep timer and rate prompt are each checked against the activity's current list and
 * state. playSearchResult launches the app, searches for a and waits for playback. The other
 * helpers find the notification that has actions, fire one of its actions by title, and read a
 * button's look by drawable resource id. Waits are used wherever the player or a timer acts on its
 * own clock.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.PlayerFragment;
import android.download.music2.fragment.RateFragment;
import android.download.music2.fragment.SleepTimerFragment;
import android.media.AudioManager;
import android.view.View;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PlaybackTest extends AppTest {
    /** Searches "a" (five tracks) and taps the first result; waits until it plays. */
    private MainActivity playSearchResult(Device device) throws Exception {
        MainActivity activity = device.launch(true);
        device.playFirstResult("a");
        device.waitFor("playback", () -> activity.player.isPlaying());
        return activity;
    }

    /** Plays four more songs with next; the fifth play adds the rate prompt on top. */
    private static RateFragment rateAfterFivePlays(Device device, MainActivity activity) {
        // Counting starts at 2 because the search tap was the first play, so four clicks make five
        // plays. The fragment then on top of main_activity is cast to RateFragment, which fails
        // the test if the prompt did not appear.
        for (int play = 2; play <= 5; play++) {
            device.click(activity.playerFragment.btnNext);
        }
        return (RateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
    }

    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The player notification is told apart from any other by having actions; if none has actions
     * the test fails.
     */
    private static Notification playerNotification(MainActivity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.actions != null && notification.actions.length > 0) {
                return notification;
            }
        }
        throw new AssertionError("no player notification");
    }

    /**
     * Fires the PendingIntent of the action whose title matches, then pumps so the app handles it
     * before the caller asserts.
     */
    private static void sendAction(Device device, Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
                device.pump();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void playsTheTappedResultAndFollowsTheControls() throws Exception {
        Device device = new Device();
        MainActivity activity = playSearchResult(device);
        PlayerFragment player = activity.playerFragment;
        assertEquals("Ocean Breeze", player.txtSong.getText().toString());
        assertEquals("Mara Lind", player.txtArtist.getText().toString());
        assertEquals("Ocean Breeze", activity.txtSong.getText().toString());
        assertEquals("Ocean Breeze", activity.searchFragment.txtSong.getText().toString());
        // The notification's title is read from its extras.
        assertEquals("Ocean Breeze", playerNotification(activity).extras.getString(Notification.EXTRA_TITLE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The my_service channel must be created with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("my_service").getImportance());
        // A stream url is stored for the song whose id has the same text.
        activity.curList.song.urlStream = "";
        // new String gives an id equal in text but a different object, so setUrlStream must match
        // ids by content, not by reference.
        activity.curList.setUrlStream(new String(activity.curList.song.id), activity.curList.song.url);
        assertEquals(activity.curList.song.url, activity.curList.song.urlStream);

        // Previous from index 0 wraps to the last index, and next from the last index wraps back
        // to 0.
        int last = activity.curList.list.size() - 1;
        device.click(player.btnPrev);
        assertEquals(last, activity.curList.idx);
        device.click(player.btnNext);
        assertEquals(0, activity.curList.idx);
        device.click(player.btnNext);
        assertEquals(activity.curList.list.get(1).title, player.txtSong.getText().toString());

        // Repeat cycles none -> one -> all -> none; with repeat one, next replays the same song.
        device.click(player.rootView.findViewById(R.id.layout_repeat));
        assertEquals(R.drawable.btn_repeat_1, resId(player.btnRepeat));
        // With repeat one, next keeps index 1 instead of moving to 2.
        device.click(player.btnNext);
        assertEquals(1, activity.curList.idx);
        device.click(player.rootView.findViewById(R.id.layout_repeat));
        assertEquals(R.drawable.btn_repeat_2, resId(player.btnRepeat));
        device.click(player.rootView.findViewById(R.id.layout_repeat));
        assertEquals(R.drawable.btn_repeat_0, resId(player.btnRepeat));

        // The Favourite list stores song ids, so the check uses the id taken before the tap.
        String id = activity.curList.song.id;
        device.click(player.rootView.findViewById(R.id.layout_favourite));
        assertTrue(activity.stateApp.lists.get("Favourite").contains(id));
        assertEquals(R.drawable.btn_favourite_1, resId(player.btnFavourite));
        device.click(player.rootView.findViewById(R.id.layout_favourite));
        assertFalse(activity.stateApp.lists.get("Favourite").contains(id));
        assertEquals(R.drawable.btn_favourite_0, resId(player.btnFavourite));

        // At the end of a song (2 or 3 s) the next one starts by itself.
        device.waitFor("playback", () -> activity.player.isPlaying());
        // Repeat is back to none here, so the song at index 1 ends and index 2 starts on its own.
        device.waitFor("the next song", () -> activity.curList.idx == 2);

        device.waitFor("playback", () -> activity.player.isPlaying());
        // The audio-becoming-noisy broadcast must clear play-when-ready.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        device.pump();
        assertFalse(activity.player.getPlayWhenReady());
    }

    @Test
    public void notificationControlsGoThroughTheApp() throws Exception {
        Device device = new Device();
        MainActivity activity = playSearchResult(device);

        // playerNotification is called again before each action so the most recently posted
        // notification is used.
        sendAction(device, playerNotification(activity), "Pause");
        assertFalse(activity.player.getPlayWhenReady());
        sendAction(device, playerNotification(activity), "Play");
        assertTrue(activity.player.getPlayWhenReady());
        sendAction(device, playerNotification(activity), "Next");
        assertEquals(1, activity.curList.idx);
        sendAction(device, playerNotification(activity), "Previous");
        assertEquals(0, activity.curList.idx);
        // Back at index 0, the notification must show the first song's title again; this is waited
        // for because the update may come later.
        device.waitFor("the notification's title", () -> "Ocean Breeze".equals(
                playerNotification(activity).extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void brokenStreamShowsTheRetryToast() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        // The fake server's result for broken must fail to play and lead to the retry toast.
        device.playFirstResult("broken");
        device.waitFor("the retry toast", () -> activity.getString(R.string.err_undefined_try_restart)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sleepTimerCountsDownAndPauses() throws Exception {
        Device device = new Device();
        MainActivity activity = playSearchResult(device);
        // Repeat one keeps the song looping, so no new song starts playing while the timer runs.
        device.click(activity.playerFragment.rootView.findViewById(R.id.layout_repeat));
        device.click(activity.playerFragment.rootView.findViewById(R.id.lo_timer));
        SleepTimerFragment timer = activity.sleepTimerFragment;

        // Minutes above 59 are clamped as they are typed: 75 becomes 59.
        timer.edbMin.setText("75");
        assertEquals("59", timer.edbMin.getText().toString());
        // An empty minute field with no hour starts no timer.
        timer.edbMin.setText("");
        device.click(timer.btnAccept);
        assertFalse(activity.isRunSleep);

        // One minute starts the countdown. timeCountDownStop holds the seconds left, so after one
        // tick it reads 59 and both clocks show 00:00:59.
        timer.edbMin.setText("1");
        device.click(timer.btnAccept);
        assertTrue(activity.isRunSleep);
        device.waitFor("a tick", () -> activity.timeCountDownStop == 59);
        device.waitFor("the player's clock", () -> "00:00:59".equals(activity.playerFragment.txtTimeOut.getText().toString()));
        assertEquals("00:00:59", timer.txtShow.getText().toString());

        // Each step advances one second of looper time and sleeps briefly; at most 60 steps run,
        // stopping early once the timer ends.
        for (int second = 0; second < 60 && activity.isRunSleep; second++) {
            device.idle(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // At zero the timer stops itself and pauses the player.
        device.waitFor("the pause at zero", () -> !activity.isRunSleep && !activity.player.getPlayWhenReady());

        device.click(activity.playerFragment.rootView.findViewById(R.id.lo_timer));
        timer = activity.sleepTimerFragment;
        timer.edbHour.setText("1");
        timer.edbMin.setText("5");
        device.click(timer.btnAccept);
        // 1 hour 5 minutes is 65 * 60 = 3900 seconds, so even after a first tick the count stays
        // above 64 * 60 = 3840.
        assertTrue(activity.isRunSleep && activity.timeCountDownStop > 64 * 60);
        device.click(activity.playerFragment.rootView.findViewById(R.id.lo_timer));
        // Reset stops the timer and sets the count to -1.
        device.click(activity.sleepTimerFragment.btnReset);
        assertFalse(activity.isRunSleep);
        assertEquals(-1, activity.timeCountDownStop);
    }

    @Test
    public void ratePromptOnTheFifthPlayUntilAnswered() throws Exception {
        Device device = new Device();
        MainActivity activity = playSearchResult(device);
        // Four stars then accept opens a view intent whose url ends with this app's package id.
        RateFragment rate = rateAfterFivePlays(device, activity);
        device.click(rate.star4);
        device.click(rate.btnAccept);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));

        // The fragment count after the answer is kept so the test can show that plays 6 to 10 add
        // no new prompt.
        int overlays = activity.getSupportFragmentManager().getFragments().size();
        for (int play = 6; play <= 10; play++) {
            device.click(activity.playerFragment.btnNext);
        }
        assertEquals(overlays, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void lowRatingOpensNothingAndStopsThePrompt() throws Exception {
        Device device = new Device();
        MainActivity activity = playSearchResult(device);
        RateFragment rate = rateAfterFivePlays(device, activity);
        // Two stars then accept opens nothing but still marks the prompt as shown in
        // PREF_RATE_APP.
        device.click(rate.star2);
        device.click(rate.btnAccept);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(MainApplication.getPref("PREF_RATE_APP").getBoolean("PREF_RATE_APP_HAS_SHOW", false));
    }
}
