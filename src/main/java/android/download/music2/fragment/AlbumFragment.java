/*
 * Shows local albums in a two-column grid and opens a song list for the tapped album. onCreateView
 * registers the fragment on MainActivity, refreshes localTrack, then builds the grid through
 * updateRecycleView. A tap looks up the album by position and gathers its tracks. It serialises
 * them to JSON with Gson and replaces the current fragment with a PlayByThemeFragment carrying
 * that JSON and the album name.
 */
package android.download.music2.fragment;

import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.AlbumFragmentAdapter;
import android.download.music2.object.Constant;
import android.download.music2.object.LocalTrack;
import android.download.music2.object.TrackItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    public RecyclerView recyclerView;

    public static AlbumFragment newInstance(int sectionNumber, String mTitle) {
        AlbumFragment fragment = new AlbumFragment();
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
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        MainActivity.getInstance().albumFragment = this;

        recyclerView = view.findViewById(R.id.recycle_album);
        // The data is refreshed before updateRecycleView reads the album folders, so the grid
        // reflects the current local tracks.
        MainActivity.getInstance().localTrack.updateData();
        updateRecycleView();
        return view;
    }

    public void updateRecycleView() {
        AlbumFragmentAdapter.AlbumFragmentAdapterListener adapterListener = new AlbumFragmentAdapter.AlbumFragmentAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The folder list is fetched again at tap time; position only maps to the right
                // album while that list keeps the same order as the one the adapter was built
                // with.
                String folderName = MainActivity.getInstance().localTrack.getListFolder(LocalTrack.GET_ALBUM).get(position).name;
                ArrayList<TrackItem> songList = MainActivity.getInstance().localTrack.getListTrackItem(folderName, LocalTrack.GET_ALBUM);
                PlayByThemeFragment playByThemeFragment = PlayByThemeFragment.newInstance(
                        MainApplication.gson.toJson(songList).toString(), folderName
                );
                MainActivity.getInstance().changeFragment(playByThemeFragment, Constant.ACTION_REPLACE_FRAGMENT);
            }
        };
        // Each call builds a new adapter, so code holding albumFragment can call this again after
        // the data changes.
        AlbumFragmentAdapter adapter = new AlbumFragmentAdapter(MainActivity.getInstance(), MainActivity.getInstance().localTrack.getListFolder(LocalTrack.GET_ALBUM), adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false));
    }
}
