/*
 * Drives the search screen as a user would and checks what its list shows. Each query goes through
 * the keyboard's search action, after which the test waits for the list to hold a
 * SearchResultAdapter. It checks that a match gives one row with title, artist and duration and
 * that a miss gives none. It checks that an emptied bar brings back the recent queries with the
 * newest first, and that a search with no active network only shows a toast.
 */
package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.SearchAdapter;
import android.download.music2.adapter.SearchResultAdapter;
import android.download.music2.fragment.SearchFragment;
import android.download.music2.object.Constant;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchTest extends AppTest {
    /**
     * Fires the same editor action the keyboard's search key sends, so the fragment's own listener
     * runs; the pump lets that work proceed before the caller checks.
     */
    private void search(Device device, SearchFragment search, String query) {
        search.searchBar.setText(query);
        search.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.pump();
    }

    @Test
    public void searchListsMatchesRemembersQueriesAndNeedsNetwork() throws Exception {
        Device device = new Device();
        MainActivity activity = device.launch(true);
        device.click(activity.findViewById(R.id.layout_search));
        SearchFragment search = activity.searchFragment;
        RecyclerView list = search.recyclerViewKeyword;

        search(device, search, "ocean");
        device.waitFor("results", () -> list.getAdapter() instanceof SearchResultAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        // Gives the list time to bind its rows before their texts are read.
        device.idle(java.time.Duration.ofMillis(100));
        List<String> texts = Device.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ocean Breeze", "Mara Lind", "0:03")));
        assertEquals("ocean", activity.stateApp.recentSearch.get(0));

        search(device, search, "nothing like this");
        device.waitFor("no results", () -> list.getAdapter() instanceof SearchResultAdapter);
        assertEquals(0, list.getAdapter().getItemCount());

        search.searchBar.setText("");
        device.pump();
        assertTrue(list.getAdapter() instanceof SearchAdapter);
        assertEquals(activity.stateApp.recentSearch.size(), list.getAdapter().getItemCount());
        // The second query now leads the list, so each new search goes to its front.
        assertEquals("nothing like this", activity.stateApp.recentSearch.get(0));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the app answers the next search with its
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(device, search, "ocean");
        assertEquals("No have Internet", ShadowToast.getTextOfLatestToast());

        // A search screen made with no query shows the recent searches.
        activity.changeFragment(SearchFragment.newInstance(null), Constant.ACTION_REPLACE_FRAGMENT);
        device.pump();
        assertTrue(activity.searchFragment.recyclerViewKeyword.getAdapter() instanceof SearchAdapter);
    }
}
