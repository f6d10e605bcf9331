/*
 * Builds the home screen's three suggestion strips from the application's ecoSystem data: artists
 * in a two-row horizontal grid, other apps in a horizontal list, and keywords in a horizontal
 * staggered grid. Tapping an artist opens a PlayByThemeFragment, and tapping a keyword opens a
 * SearchFragment. Either tap also adds one to that item's click count in the "PREF_SUGGEST"
 * preferences and rebuilds all three strips through loadViewListSuggest. onCreateView registers
 * the fragment on the activity, creates the ad manager on first use or asks an existing one to
 * show native ads, and then builds the strips.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.ArtistHomeAdapter;
import android.download.music2.adapter.EcoAdapter;
import android.download.music2.adapter.KeywordAdapter;
import android.download.music2.object.AdManager;
import android.download.music2.object.ArtistItem;
import android.download.music2.object.Constant;
import android.download.music2.object.EcoItem;
import android.download.music2.object.KeywordItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Log tag taken from the class's simple name, "HomeFragment".
     */
    public static final String TAG = HomeFragment.class.getSimpleName();
    public Context mContext;

    public static HomeFragment newInstance(int page, String title) {
        HomeFragment music = new HomeFragment();
        Bundle args = new Bundle();
        // The page and title are stored in the arguments under the keys "page" and "title".
        args.putInt("page", page);
        args.putString("title", title);
        music.setArguments(args);
        return music;
    }

    public RecyclerView recyclerViewEco;

    public ListView listRecentPlay;

    public ImageView bgNative;

    public RecyclerView recyclerViewKeyword;


    public RecyclerView recyclerViewArtist;

    public View rootView;

    /**
     * Each call rebuilds every strip with new adapters, including after every click, and looks the
     * strips up inside rootView, so it must run after inflation. ecoSystem is sorted first so the
     * adapters receive the lists in their sorted order.
     */
    public void loadViewListSuggest() {
        SharedPreferences suggestPref = MainApplication.getPref("PREF_SUGGEST");

        MainApplication.context().ecoSystem.sortListKeyAndArtist();

        recyclerViewArtist = (RecyclerView) rootView.findViewById(R.id.recycle_artist);


        // The artist strip uses ecoSystem's listArt as sorted just above.
        final ArrayList<ArtistItem> artists = MainApplication.context().ecoSystem.listArt;
        ArtistHomeAdapter.ArtistAdapterListener artistAdapterListener = new ArtistHomeAdapter.ArtistAdapterListener() {
            @Override
            public void onItemClick(View v) {
                int itemPosition = recyclerViewKeyword.getChildLayoutPosition(v);

                PlayByThemeFragment playByThemeFragment = PlayByThemeFragment.newInstance(artists.get(itemPosition).name, Constant.STATE_SEARCH);
                MainActivity.getInstance().changeFragment(playByThemeFragment, Constant.ACTION_REPLACE_FRAGMENT);

                // Count clicks per artist so the suggestions can be sorted
                int oldCount = suggestPref.getInt("PREF_COUNT_SUGGEST_ARTIST_%s".replace("%s", artists.get(itemPosition).name), 0);
                // The key is the template with the artist's name in place of %s, so "Name" gives
                // "PREF_COUNT_SUGGEST_ARTIST_Name", counting from 0 when absent. commit writes
                // synchronously, so the new count is stored before loadViewListSuggest rebuilds
                // the strips.
                suggestPref.edit().putInt("PREF_COUNT_SUGGEST_ARTIST_%s".replace("%s", artists.get(itemPosition).name), oldCount + 1).commit();
                loadViewListSuggest();
            }
        };
        ArtistHomeAdapter artistAdapter = new ArtistHomeAdapter(MainActivity.getInstance(), artists, artistAdapterListener);
        recyclerViewArtist.setAdapter(artistAdapter);
        // Two rows scrolling sideways, filled column by column.
        recyclerViewArtist.setLayoutManager(new GridLayoutManager(MainActivity.getInstance(), 2, GridLayoutManager.HORIZONTAL, false));


        recyclerViewEco = (RecyclerView) rootView.findViewById(R.id.recycle_eco);
        final ArrayList<EcoItem> listEco = MainApplication.context().ecoSystem.listEco;
        // With no apps to list, the heading is hidden, but the empty list is still given to the
        // adapter.
        if(listEco.size() == 0){
            rootView.findViewById(R.id.txt_more_app).setVisibility(View.GONE);
        }

        EcoAdapter.EcoAdapterListener ecoAdapterListener = new EcoAdapter.EcoAdapterListener() {
            @Override
            public void onItemClick(View v) {

            }
        };


        EcoAdapter ecoAdapter = new EcoAdapter(MainActivity.getInstance(),
                listEco,
                ecoAdapterListener);

        recyclerViewEco.setAdapter(ecoAdapter);
        recyclerViewEco.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.HORIZONTAL, false));


        recyclerViewKeyword = (RecyclerView) rootView.findViewById(R.id.recycle_keyword);
        // Wraps each keyword string of ecoSystem.listKey in a KeywordItem. The list is built fresh
        // on each call, in the sorted order.
        final ArrayList<KeywordItem> keywordItems = Lists.newArrayList();
        for (int i = 0; i < MainApplication.context().ecoSystem.listKey.size(); i++) {
            keywordItems.add(new KeywordItem(MainApplication.context().ecoSystem.listKey.get(i)));
        }
        KeywordAdapter.KeywordAdapterListener keywordAdapterListener = new KeywordAdapter.KeywordAdapterListener() {
            @Override
            public void onItemClick(View v) {
                int itemPosition = recyclerViewKeyword.getChildLayoutPosition(v);

                SearchFragment searchFragment = SearchFragment.newInstance(keywordItems.get(itemPosition).name);
                MainActivity.getInstance().changeFragment(searchFragment, Constant.ACTION_REPLACE_FRAGMENT);

                // Count clicks per keyword so the suggestions can be sorted
                int oldCount = suggestPref.getInt("PREF_COUNT_SUGGEST_KEY_%s".replace("%s", keywordItems.get(itemPosition).name), 0);
                // Same counter scheme as for artists: the keyword "rock" uses the key
                // "PREF_COUNT_SUGGEST_KEY_rock".
                suggestPref.edit().putInt("PREF_COUNT_SUGGEST_KEY_%s".replace("%s", keywordItems.get(itemPosition).name), oldCount + 1).commit();
                loadViewListSuggest();
            }
        };
        KeywordAdapter keywordAdapter = new KeywordAdapter(MainActivity.getInstance(),
                keywordItems,
                keywordAdapterListener);

        recyclerViewKeyword.setAdapter(keywordAdapter);
        StaggeredGridLayoutManager layoutManager;
        // ecoSystem.isJ picks which of the two Constant row counts the keyword grid uses.
        if (MainApplication.context().ecoSystem.isJ) {
            layoutManager = new StaggeredGridLayoutManager(Constant.NUM_LINE_SUGGEST_KEYWORD_J, StaggeredGridLayoutManager.HORIZONTAL);
        } else {
            layoutManager = new StaggeredGridLayoutManager(Constant.NUM_LINE_SUGGEST_KEYWORD, StaggeredGridLayoutManager.HORIZONTAL);
        }
        recyclerViewKeyword.setLayoutManager(layoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext holds the host activity as it stands in onCreate.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        MainActivity.getInstance().homeFragment = this;
        // The ad manager lives on the activity: the first home view creates it, and later ones
        // only ask it to show native ads again.
        if (MainActivity.getInstance().adManager == null) {
            MainActivity.getInstance().adManager = new AdManager();
        } else {
            MainActivity.getInstance().adManager.showNativeAds();
        }

        bgNative = (ImageView) rootView.findViewById(R.id.bg_native);

        // Called after inflation, since it looks up the strips inside rootView.
        loadViewListSuggest();


        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
