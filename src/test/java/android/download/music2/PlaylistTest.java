/*
 * Checks playlist management through the UI. It covers creating lists with empty or duplicate
 * names, renaming and deleting them, the protected Favourite list, and adding a song through the
 * picker and removing it again. It also checks how the picker adapter handles a reused row.
 * Playlists live in activity.stateApp.lists, mapping each name to song ids. Each song's
 * stateApp.songs entry keeps the names of the playlists that hold it, so the tests check both
 * sides. backToTabs pops every back-stack entry and returns to the playlist page so its list is
 * fresh before rows is read.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.AddToPlaylistAdapter;
import android.download.music2.fragment.AddToPlaylistFragment;
import android.download.music2.fragment.CreatePlaylistFragment;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.fragment.RenameFragment;
import android.download.music2.object.FolderItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlaylistTest extends AppTest {
    /**
     * Returns the fragment now shown in main_activity; callers cast it to the screen they just
     * opened.
     */
    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
    }

    /** The playlists' names and counts, as the tab lists them. */
    private static List<String> rows(MainActivity activity) {
        List<String> rows = Device.texts(activity.playlistFragment.recyclerView);
        rows.removeIf("More"::equals);
        return rows;
    }

    private void backToTabs(Device device, MainActivity activity) {
        // Pops one screen at a time, pumping after each, until the back stack is empty.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.onClickButtonBack();
            device.pump();
        }
        // Page 1 holds the playlist list; the short idle lets it refresh.
        activity.mViewPager.setCurrentItem(1);
        device.idle(java.time.Duration.ofMillis(100));
    }

    /**
     * Opens the create screen from the given button, so one helper serves both the playlist tab
     * and the picker.
     */
    private void create(Device device, MainActivity activity, View createButton, String name) {
        device.click(createButton);
        CreatePlaylistFragment create = (CreatePlaylistFragment) top(activity);
        create.editText.setText(name);
        device.click(create.btnAccept);
    }

    @Test
    public void createRenameAndDeletePlaylists() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        backToTabs(device, activity);
        View createRow = activity.playlistFragment.getView().findViewById(R.id.layout_create_playlist);

        // An empty name is refused with a toast and the create screen stays open, so back closes
        // it before the next try.
        create(device, activity, createRow, "");
        assertEquals(activity.getString(R.string.playlist_cant_be_empty), ShadowToast.getTextOfLatestToast());
        activity.onClickButtonBack();
        create(device, activity, createRow, "Road Trip");
        // Creating Road Trip a second time is refused with the playlist-exists toast.
        create(device, activity, createRow, "Road Trip");
        assertEquals(activity.getString(R.string.playlist_exist), ShadowToast.getTextOfLatestToast());
        activity.onClickButtonBack();
        create(device, activity, createRow, "Chill");
        backToTabs(device, activity);
        // Favourite and Recent come first, then the created lists in name order: Chill comes
        // before Road Trip although it was created later.
        assertEquals(List.of("Favourite", "0 songs", "Recent", "0 songs", "Chill", "0 songs", "Road Trip", "0 songs"), rows(activity));

        // Favourite can be neither renamed nor deleted.
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 0).findViewById(R.id.btn_more));
        assertEquals(View.GONE, activity.optionsFragment.btn_delete.getVisibility());
        assertEquals(View.GONE, activity.optionsFragment.btn_rename.getVisibility());
        backToTabs(device, activity);

        // Row 2 is Chill, which is empty, so playing it leaves the current list empty.
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 2).findViewById(R.id.btn_more));
        OptionsFragment options = activity.optionsFragment;
        device.click(options.btn_play);
        assertTrue(activity.curList.list.isEmpty());
        device.click(options.btn_rename);
        RenameFragment rename = (RenameFragment) top(activity);
        // The rename field is empty here, so accepting at once gives the empty-name toast; typing
        // an existing name gives the name-exists toast.
        device.click(rename.btnAccept);
        assertEquals(activity.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        rename.editText.setText("Chill");
        device.click(rename.btnAccept);
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        backToTabs(device, activity);
        // New options and rename screens are opened after going back, because the earlier ones
        // were closed.
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 2).findViewById(R.id.btn_more));
        device.click(activity.optionsFragment.btn_rename);
        rename = (RenameFragment) top(activity);
        rename.editText.setText("Calm");
        device.click(rename.btnAccept);
        backToTabs(device, activity);
        assertTrue(activity.stateApp.lists.containsKey("Calm"));
        assertFalse(activity.stateApp.lists.containsKey("Chill"));

        // Row 2 is now Calm, and deleting it leaves Road Trip as the only created list.
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 2).findViewById(R.id.btn_more));
        device.click(activity.optionsFragment.btn_delete);
        backToTabs(device, activity);
        assertEquals(List.of("Favourite", "0 songs", "Recent", "0 songs", "Road Trip", "0 songs"), rows(activity));
    }

    @Test
    public void pickerAddsAndRemovesASongAndAPlaylistListsIt() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        // The first result for ocean has the id J_1001 that is checked below.
        device.playFirstResult("ocean");
        device.click(activity.playerFragment.rootView.findViewById(R.id.layout_playlist));
        AddToPlaylistFragment picker = (AddToPlaylistFragment) top(activity);
        // A playlist created from the picker appears at row 0 of the picker, where it is checked
        // before accept.
        create(device, activity, picker.btnCreatePlaylist, "Road Trip");
        device.idle(java.time.Duration.ofMillis(100));
        device.click(Device.item(picker.rootView, R.id.recycle_view, 0));
        device.click(picker.btnAccept);
        assertEquals(List.of("J_1001"), activity.stateApp.lists.get("Road Trip"));

        // Renaming the playlist renames it on the song's side too.
        backToTabs(device, activity);
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 2).findViewById(R.id.btn_more));
        device.click(activity.optionsFragment.btn_rename);
        ((RenameFragment) top(activity)).editText.setText("Long Trip");
        device.click(((RenameFragment) top(activity)).btnAccept);
        backToTabs(device, activity);
        // The song's playlist names now hold Recent, from being played, and Long Trip in place of
        // Road Trip.
        assertEquals(List.of("Recent", "Long Trip"), activity.stateApp.songs.get("J_1001").playlist);
        // Index 5 is Long Trip's count, after Favourite, Recent, their two counts and Long Trip's
        // own name.
        assertEquals("1 songs", rows(activity).get(5));
        // Tapping the row itself, not its more button, opens the playlist's songs.
        device.click(Device.item(activity.playlistFragment.recyclerView, R.id.recycle_view, 2));
        assertEquals("Long Trip", activity.playByThemeFragment.txtTheme.getText().toString());
        assertEquals("Ocean Breeze", activity.playByThemeFragment.trackItems.get(0).title);

        // The song's options open the picker with Long Trip checked; unchecking removes the song.
        device.click(Device.item(activity.playByThemeFragment.rootView, R.id.recycle_song, 0).findViewById(R.id.btn_more_song));
        device.click(activity.optionsFragment.btn_add_to_playlist);
        picker = (AddToPlaylistFragment) top(activity);
        // Picker row 0 is Long Trip and is checked; clicking it unchecks it, and accept removes
        // the song from the list and the list from the song.
        device.click(Device.item(picker.rootView, R.id.recycle_view, 0));
        device.click(picker.btnAccept);
        assertTrue(activity.stateApp.lists.get("Long Trip").isEmpty());
        assertEquals(List.of("Recent"), activity.stateApp.songs.get("J_1001").playlist);
    }

    @Test
    public void aRecycledPickerRowLeavesThePlaylistItShowedBefore() throws Exception {
        MainActivity activity = new Device().launch(true);
        // Road Trip starts unchecked and Calm checked. Binding row 1 onto the holder that showed
        // row 0 must not copy Calm's checked state into Road Trip.
        ArrayList<FolderItem> items = new ArrayList<>(List.of(new FolderItem("Road Trip", 0, false), new FolderItem("Calm", 1, true)));
        AddToPlaylistAdapter adapter = new AddToPlaylistAdapter(activity, items, (v, position) -> { });
        AddToPlaylistAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertFalse(items.get(0).checkBox);
        assertTrue(items.get(1).checkBox);
    }
}
