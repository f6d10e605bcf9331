/*
 * Drives the equalizer page of a launched app through the test Device and checks three things: the
 * audio effects held by the player service, the button backgrounds, and the stored switch. Effect
 * state is read from the service's fields by reflection. Button state is read from the drawable
 * resource each background was made from. The test turns the equalizer on, toggles bass on and
 * off, picks a preset from the dropdown list and moves the first band's slider. It then relaunches
 * and checks that the equalizer stayed on and bass stayed off.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.download.music2.activity.MainActivity;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class EqualizerTest extends AppTest {
    /**
     * The field is looked up by reflection, so the effect string must match the service's field
     * name exactly (equalizer, bassBoost or virtualizer).
     */
    private static boolean enabled(Device device, String effect) {
        return ((AudioEffect) ReflectionHelpers.getField(device.playerService.get(), effect)).getEnabled();
    }

    /**
     * Robolectric records which drawable resource a background was made from, so a button's on or
     * off look is compared by resource id rather than by pixels.
     */
    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesPresetsAndBands() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        // Page 5 is the Equalizer tab, as LaunchTest's tab check shows; the pump runs before the
        // fragment's view is read.
        activity.mViewPager.setCurrentItem(5);
        device.pump();
        View root = activity.equalizerFragment.getView();

        // Clicks go to the layout rows around the buttons, while the asserted backgrounds belong
        // to the buttons inside them.
        device.click(root.findViewById(R.id.layout_btn_eq));
        assertTrue(enabled(device, "equalizer"));
        assertFalse(enabled(device, "bassBoost"));
        assertEquals(R.drawable.eq_btn_on, resId(root.findViewById(R.id.btn_eq)));
        // The equalizer switch is also written to the PREF_STATE_APP preferences, which the
        // relaunch below checks.
        assertTrue(MainApplication.getPref("PREF_STATE_APP").getBoolean("PREF_STATE_APP_EQ", false));

        device.click(root.findViewById(R.id.layout_btn_bass));
        // One bass button drives two effects: bass boost and virtualizer turn on and off together,
        // and turning them off leaves the equalizer on.
        assertTrue(enabled(device, "bassBoost") && enabled(device, "virtualizer"));
        assertEquals(R.drawable.eq_btn_on, resId(root.findViewById(R.id.btn_bass)));
        device.click(root.findViewById(R.id.layout_btn_bass));
        assertFalse(enabled(device, "bassBoost") || enabled(device, "virtualizer"));
        assertEquals(R.drawable.eq_btn_off, resId(root.findViewById(R.id.btn_bass)));
        assertTrue(enabled(device, "equalizer"));

        device.click(root.findViewById(R.id.layout_select));
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_eq).getVisibility());
        // Idles 100 ms before clicking a row of the list that has just been shown.
        device.idle(java.time.Duration.ofMillis(100));
        // Row 3 of the preset list is expected to put Sonorous in the state text, and picking it
        // hides the list again.
        device.click(Device.item(root, R.id.list_eq, 3));
        assertEquals("Sonorous", ((TextView) root.findViewById(R.id.txt_state)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.list_eq).getVisibility());

        // The first child of layout_eq is one band row with its own seekbar and dB label;
        // setProgress fires the listener that rewrites the label. Progress 200 reads 5.0db and 120
        // reads -3.0db, so 80 steps of progress span 8 dB here.
        ViewGroup band = (ViewGroup) ((ViewGroup) root.findViewById(R.id.layout_eq)).getChildAt(0);
        ((SeekBar) band.findViewById(R.id.seekbar)).setProgress(200);
        assertEquals("5.0db", ((TextView) band.findViewById(R.id.curFrequency)).getText().toString());
        ((SeekBar) band.findViewById(R.id.seekbar)).setProgress(120);
        assertEquals("-3.0db", ((TextView) band.findViewById(R.id.curFrequency)).getText().toString());

        // Each switch is stored apart from the other and comes back at the next start.
        activity = device.relaunch();
        // The new activity's view is fetched again because the old root belongs to the previous
        // activity instance.
        activity.mViewPager.setCurrentItem(5);
        device.pump();
        root = activity.equalizerFragment.getView();
        assertTrue(enabled(device, "equalizer"));
        assertFalse(enabled(device, "bassBoost") || enabled(device, "virtualizer"));
        assertEquals(R.drawable.eq_btn_on, resId(root.findViewById(R.id.btn_eq)));
        assertEquals(R.drawable.eq_btn_off, resId(root.findViewById(R.id.btn_bass)));
    }
}
