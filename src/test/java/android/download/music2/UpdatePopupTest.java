/*
 * Checks the update popup against the /info settings the test server sends. A verNewest of 101
 * brings the popup up, and 100 leaves the back stack empty. With updateMode 2, accept opens the
 * download link and closes the popup. With updateMode 1, cancel is hidden and back leaves the
 * popup in place.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.PopupFragment;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class UpdatePopupTest extends AppTest {
    /**
     * The popup is whatever fragment fills the main_activity container; anything else there fails
     * the cast.
     */
    private static PopupFragment popup(MainActivity activity) {
        return (PopupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
    }

    @Test
    public void newerVersionShowsTheServersTextAndAcceptOpensTheDownload() throws Exception {
        Device device = new Device();
        device.server.info.put("updateMode", 2).put("verNewest", 101);
        MainActivity activity = device.launch(true);

        PopupFragment popup = popup(activity);
        List<String> texts = Device.texts(popup.rootView);
        assertTrue(texts.toString(), texts.contains(device.server.info.getString("title")));
        assertTrue(texts.toString(), texts.contains(device.server.info.getString("content")));

        device.click(popup.btnAccept);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(device.server.info.getString("urlDirect"), intent.getDataString());
        // An empty back stack means accept also removed the popup.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void forcedUpdateHidesCancelAndIgnoresBack() throws Exception {
        Device device = new Device();
        device.server.info.put("updateMode", 1).put("verNewest", 101);
        MainActivity activity = device.launch(true);

        assertEquals(View.GONE, popup(activity).btnCancel.getVisibility());
        activity.onBackPressed();
        device.pump();
        // The popup stays the single back stack entry, so back did nothing.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(popup(activity).isVisible());
    }

    @Test
    public void sameVersionShowsNoPopup() throws Exception {
        Device device = new Device();
        device.server.info.put("updateMode", 2).put("verNewest", 100);
        MainActivity activity = device.launch(true);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
