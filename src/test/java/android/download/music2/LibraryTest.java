/*
 * Builds a small local library of three audio files through Device.addMusic and launches the app
 * with or without storage permission. It then checks the track, album, artist and folder views the
 * app derives from those files. The tab helper switches pages by index and lets the pager settle;
 * tests click rows through Device.item and compare titles from the activity's lists. The options
 * test plays one song, then tries to delete it and another song, checking the file on disk, the
 * media rows and the lists afterwards.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.ArtistFragment;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.object.Constant;
import android.download.music2.object.TrackItem;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryTest extends AppTest {
    /**
     * Set by launchWithMusic, so these are valid only after it has run in the same test.
     */
    private File music;
    private File zeta;

    /** Three songs: two in Music (Album One), one in Music Downloader Free; Band A has two. */
    private MainActivity launchWithMusic(Device device, boolean allow) throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // zeta keeps the returned file so the delete test can check that the playing song's file
        // was not removed.
        zeta = device.addMusic(music, "1001.wav", "Zeta Song", "Band A", "Album One");
        device.addMusic(music, "1002.wav", "Alpha Song", "Band B", "Album One");
        // The third file sits in its own folder under the download path, giving the folder view
        // two folders and giving Band A songs on two albums.
        device.addMusic(new File(Constant.PATH_DOWNLOAD, "Music Downloader Free"), "1003.wav", "Mid Song", "Band A", "Album Two");
        return device.launch(allow);
    }

    private static List<String> titles(List<TrackItem> tracks) {
        List<String> titles = new ArrayList<>();
        for (TrackItem track : tracks) {
            titles.add(track.title);
        }
        return titles;
    }

    /**
     * The 100 ms idle after the pump gives the new page's list time to fill before it is read.
     */
    private void tab(Device device, MainActivity activity, int page) {
        activity.mViewPager.setCurrentItem(page);
        device.pump();
        device.idle(java.time.Duration.ofMillis(100));
    }

    @Test
    public void tabsAndFoldersListTheDevicesMusicAndPlayIt() throws Exception {
        Device device = new Device();
        MainActivity activity = launchWithMusic(device, true);

        tab(device, activity, 2);
        // Titles come back sorted by title, whatever folder they are in or the order they were
        // added.
        assertEquals(List.of("Alpha Song", "Mid Song", "Zeta Song"), titles(activity.localTrack.list));
        // The rows also show a duration text of 00:03 for at least one song.
        assertTrue(Device.texts(activity.trackFragment.recyclerFolder).containsAll(List.of("Alpha Song", "Mid Song", "Zeta Song", "00:03")));
        // Row 1 in sorted order is Mid Song, which becomes the current song and starts playing.
        device.click(Device.item(activity.trackFragment.recyclerFolder, R.id.recycle_folder, 1));
        assertEquals("Mid Song", activity.curList.song.title);
        device.waitFor("local playback", () -> activity.player.isPlaying());
        // Going back and pumping closes the opened screen before switching to the next tab.
        activity.onClickButtonBack();
        device.pump();

        tab(device, activity, 3);
        // Album row 0 is Album One, whose two songs are listed by title.
        device.click(Device.item(activity.albumFragment.recyclerView, R.id.recycle_album, 0));
        assertEquals("Album One", activity.playByThemeFragment.txtTheme.getText().toString());
        assertEquals(List.of("Alpha Song", "Zeta Song"), titles(activity.playByThemeFragment.trackItems));
        // Its mini player's previous button steps back in the list playing.
        device.click(activity.playByThemeFragment.btnPrev);
        assertEquals("Alpha Song", activity.curList.song.title);
        activity.onClickButtonBack();
        device.pump();

        tab(device, activity, 4);
        ArtistFragment artists = null;
        // The artist fragment is not an activity field, so it is found among the attached
        // fragments; if several matched, the last one would be used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtistFragment) artists = (ArtistFragment) fragment;
        }
        // Artist row 0 is Band A, whose songs come from both folders.
        device.click(Device.item(artists.recyclerView, R.id.recycle_artist, 0));
        assertEquals(List.of("Mid Song", "Zeta Song"), titles(activity.playByThemeFragment.trackItems));
        activity.onClickButtonBack();
        device.pump();

        device.click(activity.findViewById(R.id.layout_folder));
        device.idle(java.time.Duration.ofMillis(100));
        List<String> folders = Device.texts(activity.folderFragment.recyclerFolder);
        // The download folder is listed before Music; row 1 of the folder list then opens Music,
        // whose two songs come back sorted.
        assertEquals("Music Downloader Free", folders.get(0));
        assertEquals("Music", folders.get(2));
        device.click(Device.item(activity.folderFragment.recyclerFolder, R.id.recycle_folder, 1));
        assertEquals(List.of("Alpha Song", "Zeta Song"), titles(activity.playByThemeFragment.trackItems));
    }

    @Test
    public void deniedStorageLeavesTheLibraryEmpty() throws Exception {
        Device device = new Device();
        MainActivity activity = launchWithMusic(device, false);
        tab(device, activity, 2);
        // With permission denied the lists stay empty even though the files exist on disk.
        assertEquals(0, activity.trackFragment.recyclerFolder.getAdapter().getItemCount());
        tab(device, activity, 3);
        assertEquals(0, activity.albumFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void optionsShowALocalFilesPathAndDeleteItButNotTheOnePlaying() throws Exception {
        Device device = new Device();
        MainActivity activity = launchWithMusic(device, true);
        tab(device, activity, 3);
        // Row 1 of Album One is Zeta Song, so tapping it makes Zeta Song the current song.
        device.click(Device.item(activity.albumFragment.recyclerView, R.id.recycle_album, 0));
        device.click(Device.item(activity.playByThemeFragment.rootView, R.id.recycle_song, 1));
        assertEquals("Zeta Song", activity.curList.song.title);
        activity.onClickButtonBack();
        device.pump();

        // The more button on Zeta Song's row opens options for the song that is now playing.
        device.click(Device.item(activity.playByThemeFragment.rootView, R.id.recycle_song, 1).findViewById(R.id.btn_more_song));
        OptionsFragment options = activity.optionsFragment;
        assertTrue(options.txt_path.getText().toString().endsWith("Music/Zeta Song.mp3"));
        device.click(options.btn_delete);
        // Deleting the current song is refused with a toast, and its file stays on disk.
        assertEquals(activity.getString(R.string.err_delete_cant_delete_when_play), ShadowToast.getTextOfLatestToast());
        assertTrue(zeta.exists());
        activity.onClickButtonBack();
        device.pump();

        device.click(Device.item(activity.playByThemeFragment.rootView, R.id.recycle_song, 0).findViewById(R.id.btn_more_song));
        options = activity.optionsFragment;
        // A local song's options show the folder button.
        assertEquals(View.VISIBLE, options.btn_folder.getVisibility());
        File alpha = new File(music, "Alpha Song.mp3");
        device.click(options.btn_delete);
        assertFalse(alpha.exists());
        // A successful delete removes the file and its media rows, and removes the song from both
        // the album view and the full track list.
        assertEquals(0, device.mediaRows(alpha));
        assertEquals(List.of("Zeta Song"), titles(activity.playByThemeFragment.trackItems));
        assertEquals(List.of("Mid Song", "Zeta Song"), titles(activity.localTrack.list));
    }
}
