/*
 * Lists the locally found tracks and starts playback from the one tapped. onCreateView registers
 * the fragment on the activity and builds the list. updateRecycleView refreshes the activity's
 * localTrack data and rebuilds the adapter from it. A tap hands that whole list and the tapped
 * index to the activity's current list before the player is opened.
 */
package android.download.music2.fragment;

import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.TrackFolderAdapter;
import android.download.music2.object.Constant;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TrackFragment extends Fragment {
    public RecyclerView recyclerFolder;

    public static TrackFragment newInstance(int page, String title) {
        TrackFragment fragment = new TrackFragment();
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

        View view = inflater.inflate(R.layout.fragment_track, container, false);
        recyclerFolder = (RecyclerView) view.findViewById(R.id.recycle_folder);

        // Registered before the list is built, replacing any earlier instance held by the
        // activity.
        MainActivity.getInstance().trackFragment = this;

        updateRecycleView();

        return view;
    }

    public void updateRecycleView() {
        // The data is refreshed first so that the adapter below is built over the updated
        // localTrack.list.
        MainActivity.getInstance().localTrack.updateData();
        TrackFolderAdapter.TrackFolderAdapterListener clickListener = new TrackFolderAdapter.TrackFolderAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The whole local list becomes the current list, with the tapped row's position as
                // its index. isSendServicePlay is set before the player fragment is added.
                MainActivity.getInstance().curList.setList(MainActivity.getInstance().localTrack.list);
                MainActivity.getInstance().curList.setIdx(position);
                MainActivity.getInstance().isSendServicePlay = true;

                MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_ADD_FRAGMENT);
            }
        };


        System.out.println("list: " + MainActivity.getInstance().localTrack.list.size());
        // Detaches the old adapter before attaching one built from the current list. The layout
        // manager is also replaced on every call.
        recyclerFolder.setAdapter(null);
        TrackFolderAdapter adapter = new TrackFolderAdapter(MainActivity.getInstance(), MainActivity.getInstance().localTrack.list, clickListener);
        recyclerFolder.setAdapter(adapter);
        recyclerFolder.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), RecyclerView.VERTICAL, false));
    }
}
