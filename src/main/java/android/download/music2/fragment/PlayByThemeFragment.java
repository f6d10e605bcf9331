/*
 * Shows a themed list of tracks, either passed in as JSON or found by searching a query, and hands
 * the chosen list to the shared player held by MainActivity. The factory methods pack arguments
 * into a Bundle. onCreate unpacks them into fields, and onCreateView binds the views, registers
 * this fragment on MainActivity, shows the banner and starts a search when a query was given.
 * Search results come back through one of two API callbacks, chosen by the ecosystem flag. They
 * replace trackItems and rebuild the adapter on the UI thread. Item and button clicks copy
 * trackItems into MainActivity.curList and switch to PlayerFragment.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.SearchResultAdapter;
import android.download.music2.network.SongJApi;
import android.download.music2.network.SongYApi;
import android.download.music2.object.AdManager;
import android.download.music2.object.Constant;
import android.download.music2.object.StateApp;
import android.download.music2.object.TrackItem;
import android.download.music2.service.PlayerService;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayByThemeFragment extends Fragment implements View.OnClickListener {

    ProgressBar progressBar;
    public String Tag = "";
    public RecyclerView recyclerViewSong;
    public TextView txtSong;
    public TextView txtTheme;
    public TextView txtArtist;
    public ImageButton btnNext;
    public ImageButton btnPrev;
    public ImageView btnBack;
    public Button btnShuffle;
    public Button btnPlayAll;
    public Context mContext;
    public View rootView;
    public PlayerControlView playerView;
    /**
     * Shown in txtTheme, and also used as the playlist key when a song is removed in
     * onRemoveClick.
     */
    public String titleTheme = "";
    /**
     * Backs the adapter and every click handler. Searches and the JSON argument replace it as a
     * whole, while delete and remove clicks change it in place.
     */
    public ArrayList<TrackItem> trackItems;

    /**
     * Pending search query. onCreateView clears it once the search starts.
     */
    public String queryQueue = "";
    /**
     * Passed to the adapter on every rebuild; stays at the default unless the arguments supply a
     * value.
     */
    public int stateList = Constant.STATE_PLAYLIST;
    /**
     * Starts with an empty list so the adapter and the button handlers have a non-null list before
     * any data arrives.
     */
    public PlayByThemeFragment() {
        trackItems = Lists.newArrayList();
    }

    /**
     * The query also becomes the shown title in onCreate.
     */
    public static PlayByThemeFragment newInstance(String queue) {
        PlayByThemeFragment fragment = new PlayByThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("queryQueue", queue);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static PlayByThemeFragment newInstance(String queue, int stateList) {
        PlayByThemeFragment fragment = new PlayByThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("queryQueue", queue);
        bundle.putInt("stateList", stateList);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * No search runs for this form, because queryQueue stays empty and onCreateView only searches
     * when it is non-empty.
     */
    public static PlayByThemeFragment newInstance(String jsonTrackItems, String title) {
        PlayByThemeFragment fragment = new PlayByThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trackItemsData", jsonTrackItems);
        bundle.putString("titleTheme", title);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static PlayByThemeFragment newInstance(String jsonTrackItems, String title, int stateList) {
        PlayByThemeFragment fragment = new PlayByThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trackItemsData", jsonTrackItems);
        bundle.putString("titleTheme", title);
        bundle.putInt("stateList", stateList);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            String queue = getArguments().getString("queryQueue");
            if(queue != null) {
                queryQueue = queue;
                titleTheme = queue;
            }

            // -1 marks "not supplied", so a real stateList of -1 cannot be passed through the
            // Bundle.
            int state = getArguments().getInt("stateList", -1);
            if(state != -1) {
                stateList = state;
            }
            String jsonTrackItems = getArguments().getString("trackItemsData");
            if(jsonTrackItems != null) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TrackItem objects rather than generic maps.
                Type type = new TypeToken<ArrayList<TrackItem>>() {
                }.getType();
                trackItems =  MainApplication.gson().fromJson(jsonTrackItems, type);
            }
            String strTitle = getArguments().getString("titleTheme");
            if(strTitle != null) {
                titleTheme = strTitle;
            }

        }
        Log.d("data", "this.queryQueue: "+this.queryQueue+" - this.titleTheme: "+this.titleTheme+" - this.stateList: "+this.stateList);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play_by_theme, container, false);
        // Registering here lets MainActivity and other code reach this fragment.
        MainActivity.getInstance().playByThemeFragment = this;
        if(MainActivity.getInstance().adManager == null) {
            MainActivity.getInstance().adManager = new AdManager();
        }
        MainActivity.getInstance().adManager.setPosBanner(1);
        MainActivity.getInstance().adManager.showBanner(true);
        progressBar = rootView.findViewById(R.id.loading_progress_xml);
        progressBar.setVisibility(View.GONE);
        recyclerViewSong = rootView.findViewById(R.id.recycle_song);
        playerView = rootView.findViewById(R.id.fragment_playerview_mini);
        txtSong = rootView.findViewById(R.id.txt_title_search_frm);
        txtTheme = rootView.findViewById(R.id.txt_theme);
        txtArtist = rootView.findViewById(R.id.txt_artist_search_frm);
        btnNext = rootView.findViewById(R.id.exo_next);
        btnPrev = rootView.findViewById(R.id.exo_prev);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnShuffle = rootView.findViewById(R.id.btn_shuffle);
        btnPlayAll = rootView.findViewById(R.id.btn_play_all);
        updateThumbnail();
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        rootView.findViewById(R.id.layout_back).setOnClickListener(this);
        btnPlayAll.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        rootView.findViewById(R.id.layout_mini_search_frm).setOnClickListener(this);
        txtSong.setSelected(true);
        playerView.setPlayer(MainActivity.getInstance().player);
        PlayerService.updatePlayerView();
        updateRecycleView();
        // && binds tighter than ||, so the mini player shows when the player is playing or when
        // curList holds any songs. For example, a null player with 3 queued songs still shows it.
        if(MainActivity.getInstance().player != null && MainActivity.getInstance().player.isPlaying() || MainActivity.getInstance().curList.list.size() > 0) {
            playerView.setVisibility(View.VISIBLE);
        } else {
            playerView.setVisibility(View.GONE);
        }
        txtTheme.setText(titleTheme);
        // Clearing the query after starting the search means a later onCreateView, such as after
        // returning from the back stack, keeps the current trackItems instead of searching again.
        if(!queryQueue.equals("")) {
            onSearch(queryQueue);
            queryQueue = "";
        }
        return rootView;
    }
    /**
     * Loads the current song's thumbnail as a circle and uses the image already shown as
     * placeholder; without a song or thumbnail it loads a random icon. Any exception, such as a
     * null rootView, is only logged.
     */
    public void updateThumbnail() {
        try {
            if (MainActivity.getInstance().curList.song != null && !"".equals(MainActivity.getInstance().curList.song.thumbnail)) {
                Glide.with(MainActivity.getInstance())
                    .load(MainActivity.getInstance().curList.song.thumbnail)
                    .circleCrop()
                    .placeholder(((ImageView) rootView.findViewById(R.id.img_bg)).getDrawable())
                    .into((ImageView) rootView.findViewById(R.id.img_bg));
            } else {
                Glide.with(MainActivity.getInstance())
                    .load(Utils.getRandomIcon())
                    .circleCrop()
                    .into(((ImageView) rootView.findViewById(R.id.img_bg)));
            }
        } catch(Exception e) {
            Log.d("Exception", "updateThumbnail: "+e);
        }
    }
    /**
     * Every position indexes trackItems, the same list the adapter was built with.
     */
    SearchResultAdapter.SearchResultAdapterListener searchResultAdapterListener = new SearchResultAdapter.SearchResultAdapterListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The whole list goes to curList with the clicked index, so the player can step
            // through the neighbouring songs.
            MainActivity.getInstance().curList.setList(trackItems);
            MainActivity.getInstance().isSendServicePlay = true;
            MainActivity.getInstance().curList.setIdx(position);
            MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
            return;
        }
        @Override
        public void onDownloadClick(View view, int position) {
            // The download queue gets the track's id, its title and the whole track serialized
            // with Gson.
            Utils.addDownloadQueue(trackItems.get(position).id, trackItems.get(position).title, MainApplication.gson().toJson(trackItems.get(position)).toString());
            return;
        }
        @Override
        public void onDeleteClick(View view, int position) {
            // Drop entries whose local file no longer exists
            int size = trackItems.size();
            // The clicked position is not used: the whole list is scanned. After a removal, i--
            // keeps the index on the element that shifted into slot i. Example: with two missing
            // files, i=0 removes the first, the second moves to 0, and i-- then ++ checks index 0
            // again. Entries with an empty path are kept.
            for (int i = 0; i < trackItems.size(); i++) {
                if(trackItems.get(i).path.length() > 0) {
                    File songFile = new File(trackItems.get(i).path);
                    if(!songFile.exists()){
                        trackItems.remove(i);
                        i--;
                    }
                }
            }
            // The adapter is rebuilt only when at least one entry was dropped.
            if(size != trackItems.size()) {
                updateRecycleView();
            }
            return;
        }

        @Override
        public void onRemoveClick(View view, int position) {

            // The shown title doubles as the name of the playlist the song is removed from.
            String theme = titleTheme;
            MainActivity.getInstance().stateApp.actionSongWithPlaylist(trackItems.get(position).id, theme, StateApp.ACTION_REMOVE);
            int size = trackItems.size();
            try {
                // The row leaves the local list only if the id is no longer in that playlist after
                // the action. Any exception from the lookup is printed and the list is left as it
                // is.
                if (MainActivity.getInstance().stateApp.lists.get(theme).indexOf(trackItems.get(position).id) == -1) {
                    trackItems.remove(position);
                }
            } catch (Exception e) {
                System.out.println("onRemoveClick exception: " + e);
            }
            if(size != trackItems.size()) {
                updateRecycleView();
            }
            return;
        }
    };

    /**
     * Builds a fresh adapter on each call instead of notifying the old one, and hides the progress
     * bar. runOnUiThread lets the API callbacks call this, and runs the code at once when already
     * on the UI thread. If the fragment has no activity, the exception is caught and printed.
     */
    public void updateRecycleView() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchResultAdapter adapter = new SearchResultAdapter(MainActivity.getInstance(), trackItems, stateList, searchResultAdapterListener);
                    recyclerViewSong.setAdapter(adapter);
                    recyclerViewSong.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            System.out.println("something wrong Search fragment1: " + e);
        }
    }
    public void onSearch(String query) {
        // Only non-empty queries are stored as recent searches.
        if(query.length() > 0) {
            MainActivity.getInstance().stateApp.addRecentSearch(query);
        }
        // Stays visible until updateRecycleView hides it.
        progressBar.setVisibility(View.VISIBLE);
        boolean isNetworkConnected = Utils.isNetworkConnected();
        if(isNetworkConnected) {
            if(MainApplication.context().ecoSystem.isJ) {
                SongJApi.getDataJ(query, new SongJApi.AsyncListener() {
                    @Override
                    public void onResult(String queryQueue, ArrayList<TrackItem> tracks) {
                        // These results replace the list as they arrive; the keyboard is then
                        // hidden so the list is visible.
                        trackItems = tracks;
                        updateRecycleView();
                        try {
                            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        } catch (Exception e) {
                            System.out.println("undefined catch 5: "+e);
                        }
                    }
                });
            } else {
                SongYApi.getSearchSong(query, new SongYApi.AsyncListener() {
                    @Override
                    public void onResult(JSONArray tracks) {
                        // Converts each JSON object into a TrackItem. Whether a "thumbnail" key is
                        // present picks the constructor, and the link is a decoded prefix followed
                        // by the id.
                        ArrayList<TrackItem> res = new ArrayList<>();
                        ArrayList<String> songIds = new ArrayList<>();
                        try {
                            for (int i = 0; i < tracks.length(); i++){
                                String strTitle = tracks.getJSONObject(i).get("title").toString();
                                String strId = tracks.getJSONObject(i).get("id").toString();
                                String strArtist = tracks.getJSONObject(i).get("artist").toString();
                                String strDuration = tracks.getJSONObject(i).get("duration").toString();
                                if(tracks.getJSONObject(i).has("thumbnail")) {
                                    res.add(new TrackItem(strTitle, strArtist, strDuration, strId, Utils.decodeBase64String("aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=")+strId, true, tracks.getJSONObject(i).get("thumbnail").toString()));
                                } else {
                                    res.add(new TrackItem(strTitle, strArtist, strDuration, strId, Utils.decodeBase64String("aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=")+strId, true));
                                }
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                        trackItems = res;
                        updateRecycleView();
                        try {
                            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        } catch (Exception e) {
                            System.out.println("undefined catch 2: "+e);
                        }
                    }

                    @Override
                    public void onResult(ArrayList<String> res) {

                    }
                });
            }
        } else {
            Toast.makeText(MainActivity.getInstance(), "No have Internet", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        MainActivity.getInstance().adManager.showBanner(false);
    }
    @Override
    public void onClick(View v) {
        Log.d("onclick", v.getId() + "");
        // Dispatches on the clicked view's id. Next and previous go straight to PlayerService, and
        // the others change fragments.
        switch (v.getId()) {
            case R.id.layout_mini_search_frm:
                MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                break;
            case R.id.exo_next:
                PlayerService.handleNextSong();
                break;
            case R.id.exo_prev:
                PlayerService.handlePrevSong();
                break;
            case R.id.layout_back:
                MainActivity.getInstance().onClickButtonBack();
                break;
            case R.id.btn_play_all:
                // An empty list does nothing; otherwise playback starts from the first track.
                if(trackItems.size() > 0) {
                    MainActivity.getInstance().curList.setList(trackItems);
                    MainActivity.getInstance().curList.setIdx(0);
                    MainActivity.getInstance().isSendServicePlay = true;
                    MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                }

                break;
            case R.id.btn_shuffle:
                if(trackItems.size() > 0) {
                    MainActivity.getInstance().curList.setList(trackItems);
                    // Shuffles after setList, so the shuffled order is curList's copy of the list;
                    // no index is set here, unlike play all.
                    MainActivity.getInstance().curList.shuffle();
                    MainActivity.getInstance().isSendServicePlay = true;
                    MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                }

                break;
        }
    }
}
