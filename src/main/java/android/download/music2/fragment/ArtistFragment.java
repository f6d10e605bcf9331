package android.download.music2.fragment;

import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.ArtistFragmentAdapter;
import android.download.music2.object.Constant;
import android.download.music2.object.LocalTrack;
import android.download.music2.object.TrackItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists local artists vertically and opens a song list for the tapped artist. onCreateView
 * refreshes localTrack, then builds the adapter from the artist folders. A tap looks up the artist
 * by position and gathers that artist's tracks. It serialises them to JSON with Gson and replaces
 * the current fragment with a PlayByThemeFragment carrying the JSON and the artist name. The
 * fragment is not registered on MainActivity and is rebuilt only when its view is created.
 */
public class ArtistFragment extends Fragment {
    public RecyclerView recyclerView;

    public static ArtistFragment newInstance(int sectionNumber, String mTitle) {
        ArtistFragment fragment = new ArtistFragment();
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
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        recyclerView = view.findViewById(R.id.recycle_artist);
        // The refresh runs before getListFolder below, so the list is built from current local
        // data.
        MainActivity.getInstance().localTrack.updateData();

        ArtistFragmentAdapter.ArtistFragmentAdapterListener adapterListener = new ArtistFragmentAdapter.ArtistFragmentAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The folder list is read again at tap time, so position matches the adapter's
                // entry only while both lists keep the same order.
                String folderName = MainActivity.getInstance().localTrack.getListFolder(LocalTrack.GET_ARTIST).get(position).name;
                ArrayList<TrackItem> songList = MainActivity.getInstance().localTrack.getListTrackItem(folderName, LocalTrack.GET_ARTIST);
                System.out.println("On click artist folder");
                System.out.println(songList.size());
                // The tracks are handed over as one JSON string, together with the artist name.
                PlayByThemeFragment playByThemeFragment = PlayByThemeFragment.newInstance(
                        MainApplication.gson.toJson(songList).toString(), folderName
                );
                MainActivity.getInstance().changeFragment(playByThemeFragment, Constant.ACTION_REPLACE_FRAGMENT);
            }
        };
        ArtistFragmentAdapter adapter = new ArtistFragmentAdapter(MainActivity.getInstance(), MainActivity.getInstance().localTrack.getListFolder(LocalTrack.GET_ARTIST), adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
        return view;
    }
}
