/*
 * Checks the home page's tile lists against the fixtures served by the test Device's fake backend.
 * An artist tap or a keyword tap opens that item's page and moves the tapped entry to the front of
 * its list. An eco tile opens its url and reports the click, and an empty moreApp list hides its
 * header. Expected values are read from the app's EcoSystem or the fake server before each tap, so
 * fixture names are not written into the tests.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.download.music2.activity.MainActivity;
import android.download.music2.network.EcoSystem;
import android.download.music2.object.TrackItem;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void tapsOpenTheArtistAndTheKeywordAndReSortThem() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        EcoSystem eco = MainApplication.context().ecoSystem;

        // The name is read before the tap because the tap reorders listArt; the fixture must hold
        // at least three artists.
        String artist = eco.listArt.get(2).name;
        device.click(Device.item(activity.homeFragment.rootView, R.id.recycle_artist, 2));
        assertEquals(artist, activity.playByThemeFragment.txtTheme.getText().toString());
        // Tracks arrive asynchronously, so the loop below only runs once the adapter holds at
        // least one row; every track must carry the tapped artist.
        device.waitFor("the artist's tracks", () -> activity.playByThemeFragment.recyclerViewSong.getAdapter().getItemCount() > 0);
        for (TrackItem track : activity.playByThemeFragment.trackItems) {
            assertEquals(artist, track.artist);
        }
        // The tapped artist has moved from index 2 to index 0 of listArt.
        assertEquals(artist, eco.listArt.get(0).name);

        String keyword = eco.listKey.get(3);
        device.click(Device.item(activity.homeFragment.rootView, R.id.recycle_keyword, 3));
        // Both the result data and the adapter are waited for; the first result must be titled
        // exactly as the keyword, which then moves to the front of listKey.
        device.waitFor("the keyword's results", () -> activity.searchFragment.curDataResult != null
                && activity.searchFragment.recyclerViewKeyword.getAdapter() != null);
        assertEquals(keyword, activity.searchFragment.curDataResult.get(0).title);
        assertEquals(keyword, eco.listKey.get(0));
    }

    @Test
    public void ecoTileReportsTheClickAndOpensItsUrl() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        // The expected url comes from the first moreApp entry of the fake server's info answer,
        // which backs tile 0.
        String url = device.server.info.getJSONArray("moreApp").getJSONObject(0).getString("url");

        device.click(Device.item(activity.homeFragment.rootView, R.id.recycle_eco, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        // The report reaches the server later than the intent starts, so the test waits until
        // exactly one click is recorded before reading it.
        device.waitFor("the click report", () -> device.server.clicks.size() == 1);
        JSONObject click = device.server.clicks.get(0);
        assertEquals(url, click.getString("url"));
        assertEquals("clickMini", click.getString("action"));
    }

    @Test
    public void noMoreAppsHidesTheirHeader() throws Exception {
        Device device = new Device();
        // moreApp is emptied before launch because the info answer is read during startup.
        device.server.info.put("moreApp", new JSONArray());
        MainActivity activity = device.launch(true);
        assertEquals(View.GONE, activity.homeFragment.rootView.findViewById(R.id.txt_more_app).getVisibility());
        assertTrue(MainApplication.context().ecoSystem.listEco.isEmpty());
    }
}
