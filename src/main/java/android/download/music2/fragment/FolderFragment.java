/*
 * Lists the device's music folders and shows a mini player bar for the current queue. onCreateView
 * refreshes the activity's local track data, reads the folder list, moves the app's download
 * folder first and hands the list to a FolderAdapter. Picking a folder loads its tracks,
 * serializes them to JSON and opens them in a PlayByThemeFragment. The mini player is bound to the
 * activity's player: its next button calls the player service, and tapping the bar opens the full
 * PlayerFragment. updateThumbnail and showHidePlayerView read the activity's current list and can
 * be called again to refresh the bar.
 */
package android.download.music2.fragment;

import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.FolderAdapter;
import android.download.music2.object.Constant;
import android.download.music2.object.FolderItem;
import android.download.music2.object.LocalTrack;
import android.download.music2.object.TrackItem;
import android.download.music2.service.PlayerService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;

public class FolderFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerFolder;

    public PlayerControlView playerView;
    public TextView txtSong, txtArtist;
    public ImageButton btnNext, btnPrev;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static FolderFragment newInstance(int page, String title) {
        FolderFragment music = new FolderFragment();
        Bundle args = new Bundle();
        music.setArguments(args);
        return music;
    }

    /**
     * Replaced in onCreateView. The click listener reads this field at click time, so it sees the
     * replaced list.
     */
    ArrayList<FolderItem> folderItems = Lists.newArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        // Makes this instance reachable from the activity as its folder screen.
        MainActivity.getInstance().folderFragment = this;
        recyclerFolder = (RecyclerView) rootView.findViewById(R.id.recycle_folder);

        // Refreshed before getListFolder below reads the folders.
        MainActivity.getInstance().localTrack.updateData();

        rootView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        playerView = rootView.findViewById(R.id.fragment_playerview_mini);
        txtSong = rootView.findViewById(R.id.txt_title_search_frm);
        txtArtist = rootView.findViewById(R.id.txt_artist_search_frm);
        btnNext = rootView.findViewById(R.id.exo_next);
        btnPrev = rootView.findViewById(R.id.exo_prev);
        // Runs after rootView is inflated, since it loads into img_bg inside rootView.
        updateThumbnail();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerService.handleNextSong();
            }
        });
        RelativeLayout layout = rootView.findViewById(R.id.layout_mini_player);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_ADD_FRAGMENT);
                showHidePlayerView();
            }
        });

        // Selecting the TextView is what lets a marquee-ellipsized title scroll.
        txtSong.setSelected(true);
        // The player is attached before PlayerService.updatePlayerView runs. The bar is then
        // hidden right away if the queue is empty.
        playerView.setPlayer(MainActivity.getInstance().player);
        PlayerService.updatePlayerView();
        showHidePlayerView();

        FolderAdapter.FolderAdapterListener folderAdapterListener = new FolderAdapter.FolderAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looked up by position in folderItems, so the adapter must show the same list in
                // the same order.
                String nameFolder = folderItems.get(position).name;
                ArrayList<TrackItem> list = MainActivity.getInstance().localTrack.getListTrackItem(nameFolder, LocalTrack.GET_FOLDER);
                // The folder's tracks go to the new fragment as a JSON string, along with the
                // folder name and STATE_FOLDER. The new fragment replaces this one rather than
                // being added on top.
                PlayByThemeFragment playByThemeFragment = PlayByThemeFragment.newInstance(MainApplication.gson.toJson(list).toString(),
                        nameFolder, Constant.STATE_FOLDER);
                MainActivity.getInstance().changeFragment(playByThemeFragment, Constant.ACTION_REPLACE_FRAGMENT);
            }
        };
        folderItems = MainActivity.getInstance().localTrack.getListFolder(LocalTrack.GET_FOLDER);

        // Move the app's own download folder to the top
        for(int i = 0; i < folderItems.size(); i ++){
            if(folderItems.get(i).name.equals("Music Downloader Free")){
                // This is a swap, not a move: [A, B, Music Downloader Free] becomes [Music
                // Downloader Free, B, A]. Only the first match moves. An empty list, or a match
                // already at index 0, leaves the order as is.
                Collections.swap(folderItems,0, i);
                break;
            }
        }

        FolderAdapter folderAdapter = new FolderAdapter(MainActivity.getInstance(),
                folderItems,
                folderAdapterListener);
        recyclerFolder.setAdapter(folderAdapter);
        recyclerFolder.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));

        return rootView;
    }

    public void updateThumbnail() {
        try {

            // A missing song or an empty thumbnail string falls back to a random icon. Otherwise
            // the thumbnail loads with the view's current drawable as placeholder, so the old
            // image stays up while the new one loads.
            if (MainActivity.getInstance().curList.song == null || "".equals(MainActivity.getInstance().curList.song.thumbnail)) {

                Glide.with(MainActivity.getInstance())
                        .load(Utils.getRandomIcon())
                        .circleCrop()
                        .into((ImageView) rootView.findViewById(R.id.img_bg));
            } else {

                Glide.with(MainActivity.getInstance())
                        .load(MainActivity.getInstance().curList.song.thumbnail)
                        .circleCrop()
                        .placeholder(((ImageView) rootView.findViewById(R.id.img_bg)).getDrawable())
                        .into((ImageView) rootView.findViewById(R.id.img_bg));
            }
        } catch (Exception ex) {
            // Any exception, such as a call before rootView exists, is only printed and leaves the
            // image unchanged.
            System.out.println("Catch updateThumbnail: " + ex);
        }
    }

    public void showHidePlayerView() {
        // Hidden when the activity's current list has no tracks. It is called again after the full
        // player is opened.
        if (MainActivity.getInstance().curList.list.size() == 0) {
            playerView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.VISIBLE);
        }
    }
}
