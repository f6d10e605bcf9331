package android.download.music2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.download.music2.activity.MainActivity;
import android.download.music2.network.EcoSystem;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashOpensMainWithTabsAndBuiltInSuggestions() {
        MainActivity activity = new Device().launch(true);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Equalizer", tabs.getTabAt(5).getText().toString());

        RecyclerView artists = activity.homeFragment.rootView.findViewById(R.id.recycle_artist);
        RecyclerView keywords = activity.homeFragment.rootView.findViewById(R.id.recycle_keyword);
        assertEquals(EcoSystem.SUGGEST_ARTISTS.length, artists.getAdapter().getItemCount());
        assertEquals(EcoSystem.SUGGEST_KEY.length, keywords.getAdapter().getItemCount());
        List<String> texts = Device.texts(activity.homeFragment.rootView);
        assertTrue(texts.contains("Jon Worthy"));
        assertTrue(texts.contains("Ocean"));
    }
}
