/*
 * Shows a dimmed overlay sheet of actions for either a playlist folder or a single track, each
 * decoded from a JSON string in the fragment arguments. onCreateView decodes the arguments, binds
 * the views and registers the fragment in MainActivity.optionsFragment, then setData picks which
 * rows to show and wires their click handlers. A folder takes precedence over a track when both
 * are set. Every action goes through the MainActivity singleton's shared state (stateApp, curList,
 * localTrack and other fragments) and usually ends by popping back. callBackRename and
 * callBackDownload are public entry points reachable through that stored reference.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.Constant;
import android.download.music2.object.FolderItem;
import android.download.music2.object.StateApp;
import android.download.music2.object.TrackItem;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class OptionsFragment extends Fragment {
    public TextView txt_title, txt_name_song, txt_detail, txt_path;
    public LinearLayout btn_play, btn_delete, btn_rename, btn_folder, btn_detail, btn_download, btn_add_to_playlist;
    /**
     * These two fields pick the mode of setData: whichever is non-null decides the rows shown.
     * onDestroyView resets both to null.
     */
    public FolderItem folderItem =  null;
    public TrackItem trackItem = null;
    public ProgressBar progressBar;
    public ImageView icon_download;
    /**
     * Holds the whole decoded track list; trackItem is the element at the "index" argument, and
     * the play button queues this whole list.
     */
    public ArrayList<TrackItem> trackItems;
    /**
     * The start position handed to curList.setIdx by the track play button.
     */
    public int curIndex = 0;
    public Context mContext;
    public View rootView;
    public OptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the folder JSON under "dataFolder"; onCreateView decodes it as a FolderItem.
     */
    public static OptionsFragment newInstance(String dataFolder) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();

        args.putString("dataFolder", dataFolder);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores the JSON array of tracks plus the position of the chosen track; onCreateView decodes
     * the list and takes element idx.
     */
    public static OptionsFragment newInstance(int idx, String data) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();

        args.putInt("index", idx);
        args.putString("dataTracks", data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_options, container, false);
        // The fragment is registered before parsing, so the reference is in place even if decoding
        // fails.
        MainActivity.getInstance().optionsFragment = this;
        if (getArguments() != null) {
            // getInt yields 0 when the folder variant made the bundle, which is harmless because
            // dataTracks is then null.
            int index = getArguments().getInt("index");
            String dataTracks = getArguments().getString("dataTracks");
            String dataFolder = getArguments().getString("dataFolder");
            // A parse error, or an index outside the list, lands in the catch and pops back.
            // Execution still continues to setData with whatever fields were set by then.
            try {
                if (dataFolder != null) {
                    folderItem = MainApplication.gson().fromJson(dataFolder, FolderItem.class);
                }
                if(dataTracks!=null){
                    Type listType = new TypeToken<ArrayList<TrackItem>>() {
                    }.getType();
                    trackItems = MainApplication.gson().fromJson(dataTracks, listType);
                    trackItem = trackItems.get(index);
                }
            } catch (Exception e) {
                MainActivity.getInstance().onClickButtonBack();
            }


        }

        txt_title =(TextView)rootView.findViewById(R.id.title_option);
        txt_name_song =(TextView)rootView.findViewById(R.id.title_song);
        txt_detail =(TextView)rootView.findViewById(R.id.txt_detail_option);
        txt_path =  (TextView)rootView.findViewById(R.id.txt_path_option);

        btn_detail =  (LinearLayout) rootView.findViewById(R.id.lo_detail);
        btn_folder =  (LinearLayout) rootView.findViewById(R.id.lo_path);
        btn_play = (LinearLayout) rootView.findViewById(R.id.lo_play_all);
        btn_rename = (LinearLayout) rootView.findViewById(R.id.lo_rename);
        btn_delete = (LinearLayout) rootView.findViewById(R.id.lo_delete);
        btn_download = (LinearLayout) rootView.findViewById(R.id.lo_download);
        progressBar =  (ProgressBar) rootView.findViewById(R.id.progress);
        icon_download = (ImageView) rootView.findViewById(R.id.icon_download);

        btn_add_to_playlist = (LinearLayout) rootView.findViewById(R.id.lo_add_playlist);

       // This is the area around the sheet: it is tinted gray at 70% opacity, and tapping it
       // dismisses the options.
       RelativeLayout click =( RelativeLayout) rootView.findViewById(R.id.layout_click);
        click.setBackgroundColor(Color.GRAY);
        click.setAlpha(0.7f);
        click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("On click over !!!");
                MainActivity.getInstance().onClickButtonBack();
            }
        });
        setData();
        return  rootView;
    }
    /**
     * Rows are reset at the start and set explicitly in each branch because callBackDownload calls
     * this again to rebuild the sheet. With neither item set, only the reset lines run.
     */
    public void setData(){
        progressBar.setVisibility(View.GONE);
        icon_download.setVisibility(View.VISIBLE);
        btn_detail.setVisibility(View.GONE);
        btn_add_to_playlist.setVisibility(View.GONE);
        if(folderItem!=null){
            txt_title.setVisibility(View.VISIBLE);
            txt_name_song.setVisibility(View.GONE);
            btn_detail.setVisibility(View.VISIBLE);
            txt_title.setText(folderItem.name);
            txt_detail.setText(folderItem.count);
            btn_folder.setVisibility(View.GONE);
            btn_download.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
            // compareTo returns 0 only on an exact, case-sensitive match, so only lists named
            // exactly "Favourite" or "Recent" lose delete and rename.
            if((folderItem.name.compareTo("Favourite") == 0)||(folderItem.name.compareTo("Recent") == 0)){
                btn_delete.setVisibility(View.GONE);
                btn_rename.setVisibility(View.GONE);
            }
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> tracks = Lists.newArrayList();
                    // Removal passes an empty track list and an empty new name; the map returned
                    // replaces stateApp.lists before the playlist screen is refreshed.
                    MainActivity.getInstance().stateApp.lists = MainActivity.getInstance().stateApp.actionWithPlaylist(MainActivity.getInstance().stateApp.lists,folderItem.name,tracks,StateApp.ACTION_REMOVE,"");
                    MainActivity.getInstance().playlistFragment.updateRecycleView();
                    MainActivity.getInstance().onClickButtonBack();
                }
            });
            btn_rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().changeFragment(new RenameFragment(), Constant.ACTION_ADD_FRAGMENT);
                }
            });
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<TrackItem> songs = Lists.newArrayList();
                    // Each id stored under the folder's name in stateApp.lists is mapped to its
                    // TrackItem through stateApp.songs, keeping playlist order.
                    for(int i = 0;i<MainActivity.getInstance().stateApp.lists.get(folderItem.name).size();i++){
                        String id = MainActivity.getInstance().stateApp.lists.get(folderItem.name).get(i);
                        songs.add(MainActivity.getInstance().stateApp.songs.get(id));
                    }
                    Log.d("list", ""+songs.size());
                    // An empty playlist does nothing and leaves the sheet open.
                    if(songs.size() > 0){
                        // The overlay is dismissed first, then the queue and isSendServicePlay are
                        // set before PlayerFragment replaces the current fragment.
                        MainActivity.getInstance().onClickButtonBack();
                        MainActivity.getInstance().curList.setList(songs);
                        MainActivity.getInstance().curList.setIdx(0);
                        MainActivity.getInstance().isSendServicePlay = true;
                        MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                    }
                }
            });
        }else if(trackItem!=null){
            btn_detail.setVisibility(View.GONE);
            btn_add_to_playlist.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.GONE);
            txt_name_song.setVisibility(View.VISIBLE);
            txt_name_song.setText(trackItem.title);
            txt_detail.setText(trackItem.duration);
            btn_folder.setVisibility(View.GONE);
            btn_download.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            btn_rename.setVisibility(View.GONE);
            //Handle path local
            trackItem.title = Utils.removeSpecialCharInPath(trackItem.title);
            // The download folder is checked first. For a title "Song" that is PATH_DOWNLOAD +
            // "Music Downloader Free/Song.mp3"; if no file is there, trackItem.path is used
            // instead.
            String path = Constant.PATH_DOWNLOAD+"Music Downloader Free"+"/"+trackItem.title+".mp3";
            File f = new File(path);
            if(!f.exists()){
                path = trackItem.path;
            }
            f = new File(path);
            System.out.println("path1: "+Constant.PATH_DOWNLOAD+"Music Downloader Free"+"/"+trackItem.title+".mp3"+" ==> path2: "+trackItem.path);
            // An existing file gives the folder and delete rows; otherwise the download row is
            // offered.
            if(f.exists()){
                btn_folder.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.VISIBLE);
                // For "/storage/emulated/0/Music/x.mp3" this shows "Music/x.mp3". A path without
                // that segment splits into one part and is shown in full.
                String[] parts = path.split("/emulated/0/");
                String relativePath  = parts.length > 1 ? parts[1] : null;
                if(relativePath!=null){
                    txt_path.setText(relativePath);
                }else{
                    txt_path.setText(path);
                }

                // Lets a long path scroll inside its TextView instead of being cut off.
                txt_path.setMovementMethod(new ScrollingMovementMethod());
                // path is reassigned above, so the anonymous listener needs this effectively final
                // copy.
                String finalPath = path;
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      // The cleanup runs only when handleDeleteTrack reports success. Entries with
                      // a non-empty path whose file is now gone are dropped from the theme list,
                      // and entries with an empty path are kept.
                      if(MainActivity.getInstance().localTrack.handleDeleteTrack(finalPath,trackItem.id)){
                          for(int i=0;i< MainActivity.getInstance().playByThemeFragment.trackItems.size();i++){
                              if(MainActivity.getInstance().playByThemeFragment.trackItems.get(i).path.length()>0){
                                  File f = new File(MainActivity.getInstance().playByThemeFragment.trackItems.get(i).path);
                                  if(!f.exists()){
                                      MainActivity.getInstance().playByThemeFragment.trackItems.remove(i);
                                      // Removing shifts the later entries down by one, so the
                                      // index is stepped back to avoid skipping the next track.
                                      i--;
                                  }
                              }
                          }
                          MainActivity.getInstance().localTrack.updateData();
                          MainActivity.getInstance().playByThemeFragment.updateRecycleView();
                          MainActivity.getInstance().onClickButtonBack();
                      }

                    }
                });
            }else{
                // The download finishes asynchronously; until callBackDownload runs, the progress
                // bar replaces the download icon.
                btn_download.setVisibility(View.VISIBLE);
                btn_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        icon_download.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // The queue entry carries the id, the sanitized title and the full track
                        // as JSON.
                        Utils.addDownloadQueue(trackItem.id,trackItem.title,MainApplication.gson().toJson(trackItem).toString());
                    }
                });
            }
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getInstance().onClickButtonBack();
                    // The whole decoded list is queued, with curIndex as the starting track.
                    MainActivity.getInstance().curList.setList(trackItems);
                    MainActivity.getInstance().isSendServicePlay = true;
                    MainActivity.getInstance().curList.setIdx(curIndex);
                    MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                }
            });
            btn_add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the track id is passed on; AddToPlaylistFragment opens on top of this
                    // sheet.
                    AddToPlaylistFragment addToPlaylistFragment = AddToPlaylistFragment.newInstance(trackItem.id);
                    MainActivity.getInstance().changeFragment(addToPlaylistFragment, Constant.ACTION_ADD_FRAGMENT);
                }
            });
        }
    }
    /**
     * Acts only in folder mode. A name equal to the current one shows a toast and keeps the sheet
     * open; any other name is applied with ACTION_RENAME and the sheet is dismissed.
     */
    public void callBackRename(String name){
        if(folderItem!=null){
            if(name.compareTo(folderItem.name)==0){
                Utils.showToast(getActivity(), getString(R.string.name_exist));
            }else{
                ArrayList<String> tracks = Lists.newArrayList();
                MainActivity.getInstance().stateApp.lists = MainActivity.getInstance().stateApp.actionWithPlaylist(MainActivity.getInstance().stateApp.lists,folderItem.name,tracks,StateApp.ACTION_RENAME,name);
                MainActivity.getInstance().playlistFragment.updateRecycleView();
                MainActivity.getInstance().onClickButtonBack();
            }

        }
    }
    /**
     * The visibility changes made here are then recomputed by setData, which checks the file on
     * disk again. A successful download therefore ends with the delete row only when the file is
     * actually found.
     */
    public void callBackDownload(boolean state){
        progressBar.setVisibility(View.GONE);
        if(state){
            btn_download.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        }
        // The theme list is refreshed only when that fragment exists.
        if(MainActivity.getInstance().playByThemeFragment!=null){
            MainActivity.getInstance().playByThemeFragment.updateRecycleView();
        }
        setData();

    }
    /**
     * With both items cleared, a later setData call matches neither branch and leaves the rows at
     * their reset state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        folderItem = null;
        trackItem = null;
    }
}
