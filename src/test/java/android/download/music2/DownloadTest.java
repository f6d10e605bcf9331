/*
 * Exercises downloads against the backend server. Each test launches with storage allowed and
 * waits in real time for the background work, then checks the saved file, its media store row and
 * the app's state maps. The cases are: a download from a search result's options sheet with
 * nothing playing, a repeat of the same title, a download from the player, one that fails, and a
 * file deleted outside the app. The last test calls Utils.convertDuration directly on a file that
 * is not audio.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.object.Constant;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends AppTest {
    /**
     * Downloads are expected in this folder under the download path, named by track title plus
     * .mp3.
     */
    private static final File FOLDER = new File(Constant.PATH_DOWNLOAD + "Music Downloader Free");

    /**
     * Searches query and taps the more button on the first result row, then reads back from the
     * activity the options sheet that this opens.
     */
    private OptionsFragment options(Device device, MainActivity activity, String query) {
        device.search(query);
        device.click(Device.item(activity.searchFragment.rootView, R.id.recycle_keyword, 0).findViewById(R.id.btn_more_song));
        return activity.optionsFragment;
    }

    @Test
    public void optionsDownloadSavesTheTrackWithNothingPlaying() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        OptionsFragment options = options(device, activity, "glow");
        assertEquals(View.VISIBLE, options.btn_download.getVisibility());
        device.click(options.btn_download);
        // The download finishes asynchronously, so the test pumps until songsDownload holds the
        // key instead of asserting at once.
        device.waitFor("the download", () -> activity.stateApp.songsDownload.containsKey("J_1003"));

        File file = new File(FOLDER, "Glow Up.mp3");
        // The saved file must match the size of the backend's source file 1003.wav, even though it
        // is named .mp3.
        assertEquals(new File("stubs/server/data/audio/1003.wav").length(), file.length());
        assertEquals(1, device.mediaRows(file));
        assertEquals(Constant.STATE_DOWNLOADED, (int) activity.stateApp.downloadList.get("J_1003"));
        assertEquals("00:03", activity.localTrack.list.get(0).duration);
        assertEquals(View.VISIBLE, options.btn_delete.getVisibility());
        assertTrue(options.txt_path.getText().toString().endsWith("Music Downloader Free/Glow Up.mp3"));

        // The same title again replaces the file and its media row.
        String firstRow = activity.stateApp.songsDownload.get("J_1003").idLocal;
        // Queues the same id and title again with the saved entry's JSON, as a second download
        // would.
        Utils.addDownloadQueue("J_1003", "Glow Up", MainApplication.gson().toJson(activity.stateApp.songsDownload.get("J_1003")));
        // A new idLocal shows that the media row was replaced rather than the old entry still
        // standing.
        device.waitFor("the second download", () -> activity.stateApp.songsDownload.containsKey("J_1003")
                && !firstRow.equals(activity.stateApp.songsDownload.get("J_1003").idLocal));
        assertTrue(file.exists());
        // There is still one media row and one library track, so the old ones were replaced, not
        // duplicated.
        assertEquals(1, device.mediaRows(file));
        assertEquals(1, activity.localTrack.list.size());
    }

    @Test
    public void playerDownloadTurnsItsIconAndAFailedOneOffersDownloadAgain() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        device.playFirstResult("ocean");
        device.click(activity.playerFragment.rootView.findViewById(R.id.layout_download));
        device.waitFor("the download", () -> Integer.valueOf(Constant.STATE_DOWNLOADED).equals(activity.stateApp.downloadList.get("J_1001")));
        assertTrue(new File(FOLDER, "Ocean Breeze.mp3").exists());
        device.pump();
        assertEquals(R.drawable.btn_download_1, shadowOf(activity.playerFragment.btnDownload.getBackground()).getCreatedFromResId());

        activity.onClickButtonBack();
        OptionsFragment options = options(device, activity, "broken");
        device.click(options.btn_download);
        // The progress bar shows while the request runs. On failure it hides again, the download
        // button returns and no file is left behind.
        assertEquals(View.VISIBLE, options.progressBar.getVisibility());
        device.waitFor("the failure", () -> options.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, options.btn_download.getVisibility());
        assertTrue(!new File(FOLDER, "Broken Record.mp3").exists());

        // A download deleted outside the app can be downloaded again once the library is read anew.
        File ocean = new File(FOLDER, "Ocean Breeze.mp3");
        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{ocean.getAbsolutePath()});
        assertTrue(ocean.delete());
        // Switching to the Songs tab, position 2, lets the library be read again, so J_1001 falls
        // back to not downloaded.
        activity.mViewPager.setCurrentItem(2);
        device.pump();
        device.playFirstResult("ocean");
        assertEquals(Constant.STATE_NOT_DOWNLOAD, (int) activity.stateApp.downloadList.get("J_1001"));
        assertEquals(R.drawable.btn_download_0, shadowOf(activity.playerFragment.btnDownload.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFileWithoutADurationCountsAsZero() throws Exception {
        File file = File.createTempFile("note", ".mp3");
        Files.write(file.toPath(), "not audio".getBytes());
        // convertDuration yields 0 instead of failing when the file has no readable duration.
        assertEquals(0, Utils.convertDuration(file));
    }
}
