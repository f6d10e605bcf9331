/*
 * Lists every playlist in stateApp.lists as a row with its song count. Favourite and Recent always
 * come first, and the rest follow sorted by name. Tapping a row turns the playlist's song ids into
 * TrackItems through stateApp.songs and opens the theme screen with them as JSON. Recent is first
 * filtered and ordered by recentPlayList. The fragment registers itself on MainActivity, and
 * updateRecycleView rebuilds the list and a fresh adapter on every call.
 */
package android.download.music2.fragment;

import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.PlaylistAdapter;
import android.download.music2.object.Constant;
import android.download.music2.object.FolderItem;
import android.download.music2.object.TrackItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class PlaylistFragment extends Fragment {

    public RecyclerView recyclerView;
    public ArrayList<FolderItem> items;

    public static PlaylistFragment newInstance(int groupId, String name) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on the activity so other code can call updateRecycleView when the playlists
        // change.
        MainActivity.getInstance().playlistFragment = this;
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        LinearLayout cPlaylist = (LinearLayout) view.findViewById(R.id.layout_create_playlist);
        cPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Create new playlist");
                CreatePlaylistFragment cFragment = new CreatePlaylistFragment();
                MainActivity.getInstance().changeFragment(cFragment, Constant.ACTION_ADD_FRAGMENT);
            }
        });

        updateRecycleView();

        return view;
    }

    public void updateRecycleView() {
        items = Lists.newArrayList();

        // Add item
        for (Map.Entry<String, ArrayList<String>> element : MainActivity.getInstance().stateApp.lists.entrySet()) {
            String key = element.getKey();
            // A row's count is the number of song ids stored under that playlist name.
            FolderItem folderItem = new FolderItem(key, element.getValue().size());
            items.add(folderItem);
        }

        PlaylistAdapter.PlaylistAdapterListener listener = new PlaylistAdapter.PlaylistAdapterListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Reads the items field at tap time, which by then holds the reordered list, so
                // adapter positions match.
                String textLabel = items.get(position).name;
                ArrayList<TrackItem> listCurSongs = Lists.newArrayList();
                // The empty-named placeholder rows for a missing Favourite or Recent have no key
                // here, so tapping them does nothing.
                if (MainActivity.getInstance().stateApp.lists.containsKey(textLabel)) {
                    for (int i = 0; i < MainActivity.getInstance().stateApp.lists.get(textLabel).size(); i++) {
                        String idSong = MainActivity.getInstance().stateApp.lists.get(textLabel).get(i);
                        listCurSongs.add(MainActivity.getInstance().stateApp.songs.get(idSong));
                    }

                    // Drops songs no longer in recentPlayList; i-- revisits the index that the
                    // removal shifted. Example: [a,b,c] with recent [c,a] becomes [a,c].
                    if (textLabel.equals("Recent")) {
                        for (int i = 0; i < listCurSongs.size(); i++) {
                            if (MainActivity.getInstance().stateApp.recentPlayList.indexOf(listCurSongs.get(i).id) == -1) {
                                listCurSongs.remove(i);
                                i--;
                            }
                        }
                        // Rebuilds the list in recentPlayList order, so [a,c] with recent [c,a]
                        // becomes [c,a].
                        ArrayList<TrackItem> tmp = Lists.newArrayList();
                        for (int i = 0; i < MainActivity.getInstance().stateApp.recentPlayList.size(); i++) {
                            for (int j = 0; j < listCurSongs.size(); j++) {
                                if (listCurSongs.get(j).id.equals(MainActivity.getInstance().stateApp.recentPlayList.get(i))) {
                                    tmp.add(listCurSongs.get(j));
                                    break;
                                }
                            }
                        }
                        listCurSongs = tmp;
                    }

                    // Open Play by theme screen
                    // The chosen tracks go to the theme screen as a JSON string, with the playlist
                    // name as its label.
                    PlayByThemeFragment playByThemeFragment = PlayByThemeFragment.newInstance(MainApplication.context().gson.toJson(listCurSongs).toString(), textLabel);

                    // Replaces this screen rather than stacking on it.
                    MainActivity.getInstance().changeFragment(playByThemeFragment, Constant.ACTION_REPLACE_FRAGMENT);
                }
            }
        };

        // Put Favourite and Recent first, then the other playlists sorted by name
        FolderItem recentItem = new FolderItem("", 0);
        // The placeholders keep two leading rows even when Favourite or Recent is missing from
        // stateApp.lists.
        FolderItem favouriteItem = new FolderItem("", 0);
        // A shallow copy, so the FolderItem objects are shared and setCount on recentItem changes
        // the shown row.
        ArrayList<FolderItem> tmpArr = (ArrayList<FolderItem>) items.clone();
        for (int i = 0; i < tmpArr.size(); i++) {
            if (tmpArr.get(i).name.equals("Favourite"))
                favouriteItem = tmpArr.get(i);
            if (tmpArr.get(i).name.equals("Recent"))
                recentItem = tmpArr.get(i);
        }
        tmpArr.remove(recentItem);
        tmpArr.remove(favouriteItem);

        // Sort
        if (tmpArr.size() > 0) {
            // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
            Collections.sort(tmpArr, new Comparator<FolderItem>() {
                @Override
                public int compare(FolderItem lhs, FolderItem rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
        }
        items.clear();
        items.add(favouriteItem);
        // Recent shows the size of recentPlayList, not the number of ids stored under "Recent".
        recentItem.setCount(MainActivity.getInstance().stateApp.recentPlayList.size());
        items.add(recentItem);
        for (FolderItem item : tmpArr) {
            items.add(item);
        }

        // Update adapter
        PlaylistAdapter mAdapter = new PlaylistAdapter(MainActivity.getInstance(), items, listener);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), RecyclerView.VERTICAL, false));
    }
}
