/*
 * Shows every user playlist except Favourite and Recent as a checkable list, and writes the
 * choices back for one song. newInstance stores the song id in the arguments, onCreate reads it
 * back, and onCreateView wires the buttons and calls updateRecycleView. updateRecycleView rebuilds
 * items from MainActivity's stateApp.lists. Accept walks items, adds or removes the song for each
 * playlist, then goes back. Cancel and the dimmed backdrop only go back. The fragment also
 * publishes itself on MainActivity so other code can reach it.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.AddToPlaylistAdapter;
import android.download.music2.object.Constant;
import android.download.music2.object.FolderItem;
import android.download.music2.object.StateApp;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AddToPlaylistFragment extends Fragment {
    public Button btnAccept;
    public Button btnCancel;
    public View rootView;
    public ImageButton btnCreatePlaylist;
    public String queryQueue = "";
    public Context mContext;

    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every updateRecycleView call; Accept reads the checkBox flags held
     * here.
     */
    ArrayList<FolderItem> items = Lists.newArrayList();
    /**
     * Song id read from the arguments in onCreate; stays null if the fragment has no arguments.
     */
    String idSong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            this.idSong = getArguments().getString("idSong");
        }
    }

    /**
     * Carries the song id in the argument bundle so it survives fragment recreation.
     */
    public static AddToPlaylistFragment newInstance(String idSong) {
        System.out.println("new SearchFragment");
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("idSong", idSong);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before any view work so code holding MainActivity's field can call back into this
        // instance.
        MainActivity.getInstance().addToPlaylistFragment = this;
        View view = inflater.inflate(R.layout.fragment_add_to_playlist, container, false);
        this.rootView = view;
        btnAccept = (Button) view.findViewById(R.id.btn_accept);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCreatePlaylist = (ImageButton) view.findViewById(R.id.btn_create_playlist);
        recyclerView = view.findViewById(R.id.recycle_view);

        btnCreatePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().changeFragment(new CreatePlaylistFragment(), Constant.ACTION_ADD_FRAGMENT);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listed playlist gets an explicit add or remove, so unchecking a playlist
                // that held the song takes it out. Favourite and Recent are filtered out of items
                // and are never touched here.
                for (int i = 0; i < items.size(); i++) {
                    System.out.println("click accept, songid: " + idSong);
                    FolderItem item = items.get(i);
                    if (item.checkBox) {
                        MainActivity.getInstance().stateApp.actionSongWithPlaylist(idSong, item.name, StateApp.ACTION_ADD);
                    } else {
                        MainActivity.getInstance().stateApp.actionSongWithPlaylist(idSong, item.name, StateApp.ACTION_REMOVE);
                    }
                }
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        // The gray, 70%-opaque backdrop behind the dialog; tapping it dismisses the same way as
        // Cancel.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_click);
        relativeLayout.setBackgroundColor(Color.GRAY);
        relativeLayout.setAlpha(0.7f);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        updateRecycleView();
        return view;
    }

    public void updateRecycleView() {
       items = Lists.newArrayList();
        boolean checkBox = true;
        // A playlist starts checked only if its song-id list already contains idSong; the count
        // shown is that list's size.
        for (Map.Entry<String, ArrayList<String>> entry : MainActivity.getInstance().stateApp.lists.entrySet()) {
            checkBox = true;
            int indexSong = entry.getValue().indexOf(idSong);
            if (indexSong == -1) {
                checkBox = false;
            }
            FolderItem folderItem = new FolderItem(entry.getKey(), entry.getValue().size(), checkBox);
            items.add(folderItem);
        }
        AddToPlaylistAdapter.AddToPlaylistAdapterListener adapterListener = new AddToPlaylistAdapter.AddToPlaylistAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                String folderName = items.get(position).name;
            }
        };

        // Favourite and Recent are dropped here; i is stepped back after each removal so the
        // element that slid into slot i is not skipped.
        for (int i = 0; i < items.size(); i++) {
            FolderItem folderItem = items.get(i);
            if (folderItem.name.equals("Favourite") || folderItem.name.equals("Recent")) {
                items.remove(folderItem);
                i--;
            }
        }

        if (items.size() > 0) {
            Collections.sort(items, new Comparator<FolderItem>() {
                @Override
                public int compare(FolderItem lhs, FolderItem rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
        }

        // Collections.sort is stable, so this second sort, checked first, keeps the alphabetical
        // order inside each group. Example: Rock [a,b], Jazz [], Pop [a] with idSong a gives Pop,
        // Rock, Jazz.
        if (items.size() > 0) {
            Collections.sort(items, new Comparator<FolderItem>() {
                @Override
                public int compare(FolderItem lhs, FolderItem rhs) {
                    return Boolean.compare(rhs.checkBox, lhs.checkBox);
                }
            });
        }

        // A new adapter and layout manager are set on each rebuild, replacing the previous ones.
        AddToPlaylistAdapter adapter = new AddToPlaylistAdapter(MainActivity.getInstance(), items, adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
