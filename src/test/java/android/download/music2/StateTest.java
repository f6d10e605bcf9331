/*
 * Builds up saved state in one app run and checks that a relaunched activity restores it and uses
 * it. The first run plays an "ocean" result and turns repeat on once. It then plays a "light"
 * result and files it in a new playlist named Keep. After the relaunch it checks the stored repeat
 * mode, the recent searches newest first and the playlist's one track. It then checks that the
 * playlist tab, the Recent list, the recent-search list and the player's repeat button reflect
 * them.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.AddToPlaylistFragment;
import android.download.music2.fragment.CreatePlaylistFragment;
import android.download.music2.object.StateApp;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class StateTest extends AppTest {
    @Test
    public void repeatRecentSearchesAndPlaylistsSurviveARestart() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        device.playFirstResult("ocean");
        device.click(activity.playerFragment.rootView.findViewById(R.id.layout_repeat));
        activity.onClickButtonBack();
        device.playFirstResult("light");
        device.click(activity.playerFragment.rootView.findViewById(R.id.layout_playlist));
        // The playlist picker sits in the main_activity container, and its create button replaces
        // it there with CreatePlaylistFragment; after accepting, the container is read again for
        // the picker.
        device.click(((AddToPlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity)).btnCreatePlaylist);
        CreatePlaylistFragment create = (CreatePlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
        create.editText.setText("Keep");
        device.click(create.btnAccept);
        device.idle(java.time.Duration.ofMillis(100));
        AddToPlaylistFragment picker = (AddToPlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
        // Row 0 is expected to be the new Keep list; accept stores the playing track, which the
        // checks after the relaunch expect as J_1002.
        device.click(Device.item(picker.rootView, R.id.recycle_view, 0));
        device.click(picker.btnAccept);

        MainActivity again = device.relaunch();
        assertTrue(again != activity);
        assertEquals(StateApp.REPEAT_ONE, again.stateApp.repeat);
        assertEquals(List.of("light", "ocean"), again.stateApp.recentSearch);
        assertEquals(List.of("J_1002"), again.stateApp.lists.get("Keep"));

        again.mViewPager.setCurrentItem(1);
        device.idle(java.time.Duration.ofMillis(100));
        assertTrue(Device.texts(again.playlistFragment.recyclerView).containsAll(List.of("Keep", "1 songs")));
        // Row 1 is Recent, which lists the last played track first.
        device.click(Device.item(again.playlistFragment.recyclerView, R.id.recycle_view, 1));
        assertEquals("Recent", again.playByThemeFragment.txtTheme.getText().toString());
        assertEquals("Summer Lights", again.playByThemeFragment.trackItems.get(0).title);
        assertEquals("Ocean Breeze", again.playByThemeFragment.trackItems.get(1).title);

        device.click(again.findViewById(R.id.layout_search));
        device.idle(java.time.Duration.ofMillis(100));
        assertEquals(List.of("light", "ocean"), Device.texts(again.searchFragment.recyclerViewKeyword));

        // Row 1 of the recent queries is "ocean"; tapping it searches, and row 0 of the results is
        // then played.
        device.click(Device.item(again.searchFragment.rootView, R.id.recycle_keyword, 1));
        device.waitFor("results", () -> again.searchFragment.curDataResult != null);
        device.idle(java.time.Duration.ofMillis(100));
        device.click(Device.item(again.searchFragment.rootView, R.id.recycle_keyword, 0));
        View repeat = again.playerFragment.rootView.findViewById(R.id.btn_repeat);
        assertEquals(R.drawable.btn_repeat_1, shadowOf(repeat.getBackground()).getCreatedFromResId());
    }
}
