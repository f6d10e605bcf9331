/*
 * Covers startup. The splash screen hands over to the main screen once the fake backend has
 * answered both the info and the suggestion requests. The main screen then shows six tabs and home
 * suggestions from the fixtures. A second test pauses and resumes the splash mid-wait and still
 * expects the main activity to start, then destroys a main activity right after create.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.download.music2.activity.MainActivity;
import android.download.music2.activity.SplashActivity;
import android.os.SystemClock;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTest {
    @Test
    public void splashHandsOverOnceTheBackendAnsweredAndHomeShowsItsSuggestions() throws Exception {
        // Uptime is taken before launch so the elapsed time covers the whole splash wait.
        long start = SystemClock.uptimeMillis();
        MainActivity activity = new Device().launch(true);
        // Both answers arrived well before the splash's 20 polls of 100 ms ran out.
        assertTrue(SystemClock.uptimeMillis() - start < 2000);
        // Both backend flags must already be set by the time the main screen is returned.
        assertTrue(MainApplication.context().ecoSystem.isGetInfo && MainApplication.context().ecoSystem.isGetSuggest);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Equalizer", tabs.getTabAt(5).getText().toString());

        // texts gathers every string shown under the home view; passing it as the assert message
        // prints the list on failure.
        List<String> texts = Device.texts(activity.homeFragment.rootView);
        assertTrue(texts.toString(), texts.contains("Mara Lind"));
        assertTrue(texts.toString(), texts.contains("Ocean Breeze"));
        assertTrue(texts.toString(), texts.contains("Radio Free"));
    }

    @Test
    public void aSplashPausedAndResumedStillHandsOverAndAMainScreenClosedAtOnceQuits() throws Exception {
        // The Device is created only for its setup, such as the fake server, since the activities
        // here are built directly.
        new Device();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().resume();
        // Three seconds of main-looper time outlasts the splash's 20 polls of 100 ms, so the
        // hand-over must have happened by now.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        // Closed before its player service has connected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // create alone has not connected the service, so playerService is still null when destroy
        // runs, which is the case under test.
        assertNull(main.get().playerService);
        main.destroy();
    }
}
