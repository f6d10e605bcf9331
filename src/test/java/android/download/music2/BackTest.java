/*
 * Checks the order in which Back undoes things on a launched app. First it closes the player
 * overlay that hides the tabs, then it pops the remaining back stack entry, then it returns from
 * another tab to Home. Only then does it leave, which moves the task to the back.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.download.music2.activity.MainActivity;
import android.view.View;

import org.junit.Test;

public class BackTest extends AppTest {
    @Test
    public void backClosesOverlaysThenGoesHomeThenLeaves() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        View tabs = activity.findViewById(R.id.tabs);
        device.playFirstResult("ocean");
        assertEquals(View.GONE, tabs.getVisibility());

        activity.onBackPressed();
        device.pump();
        // One Back removes the overlay and shows the tabs again, while one entry stays on the back
        // stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        activity.onBackPressed();
        device.pump();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.mViewPager.setCurrentItem(3);
        activity.onBackPressed();
        device.pump();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
