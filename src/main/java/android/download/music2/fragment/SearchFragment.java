/*
 * Runs a search screen whose single RecyclerView shows recent queries, live suggestions or track
 * results, replacing the adapter whenever the state changes. Typing fetches suggestions from
 * SongYApi unless ecoSystem.isJ is set, and clearing the text brings back the recent searches. A
 * search comes from the keyboard, a keyword tap or a query passed in arguments; onSearch records
 * it, shows progress and fetches tracks from SongJApi or SongYApi by isJ, and updateRecycleView
 * shows them. Tapping a result loads the results into MainActivity's current list and opens
 * PlayerFragment. The screen also hosts a mini player bound to MainActivity.player and an ad
 * banner, shown on creation and hidden on destroy.
 */
package android.download.music2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.SearchAdapter;
import android.download.music2.adapter.SearchResultAdapter;
import android.download.music2.network.SongJApi;
import android.download.music2.network.SongYApi;
import android.download.music2.object.AdManager;
import android.download.music2.object.Constant;
import android.download.music2.object.KeywordItem;
import android.download.music2.object.TrackItem;
import android.download.music2.service.DownloadMusicService;
import android.download.music2.service.PlayerService;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends Fragment {

    /**
     * These three values mark what the recycler shows; curState stores the one set last by
     * updateRecycleView.
     */
    public static int STATE_RECYCLE_RECENT = 0;
    public static int STATE_RECYCLE_SEARCH = 1;
    public static int STATE_RECYCLE_RESULT = 2;

    /**
     * For recent and suggestion states curDataSearch holds the keywords and curDataResult is null.
     * In the result state it is the other way round.
     */
    public ArrayList<String> curDataSearch;
    public ArrayList<TrackItem> curDataResult;

    public int curState = STATE_RECYCLE_RECENT;
    /**
     * Set just before the text is changed in code, so the text watcher skips that one change
     * instead of fetching suggestions for it.
     */
    public boolean isClickKeywordList = false;

    public Context mContext;
    public RecyclerView recyclerViewKeyword;
    public EditText searchBar;
    public View rootView;

    public PlayerControlView playerView;

    public ImageButton btnNext,btnPrev;
    public TextView txtSong,txtArtist;

    private ProgressDialog mProgressDialog;

    ProgressBar progressBar;

    /**
     * Argument key under which newInstance stores the initial query.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * A query to run once the view exists; onCreateView runs it and then clears it.
     */
    public String queryQueue = "";

    /**
     * s may be null; onCreate turns a missing or null argument into "" through the getString
     * default.
     */
    public static SearchFragment newInstance(@Nullable String s) {
        System.out.println("new SearchFragment");
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, s);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        if (getArguments() != null) {
            // The "" default makes the equals check in onCreateView safe when no query was given.
            queryQueue = getArguments().getString(ARG_PARAM1, "");
        }
        System.out.println("oncreate SearchFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("onCreateView Searchfragment");
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // Registers this instance with the activity; onSearch reaches progressBar through this
        // reference.
        MainActivity.getInstance().searchFragment = this;

        View anchor = rootView.findViewById(R.id.layout_back);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        // Creates the shared AdManager lazily, then shows the banner at position 0 while this
        // screen is alive; onDestroy hides it.
        if(MainActivity.getInstance().adManager == null) MainActivity.getInstance().adManager = new AdManager();
        MainActivity.getInstance().adManager.setPosBanner(0);
        MainActivity.getInstance().adManager.showBanner(true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_xml);
        progressBar.setVisibility(View.GONE);

        recyclerViewKeyword = rootView.findViewById(R.id.recycle_keyword);
        // The screen starts on the recent-search list kept in the app state.
        updateRecycleView(STATE_RECYCLE_RECENT,MainActivity.getInstance().stateApp.recentSearch,null);

        playerView = rootView.findViewById(R.id.fragment_playerview_mini);
        txtSong = rootView.findViewById(R.id.txt_title_search_frm);
        txtArtist = rootView.findViewById(R.id.txt_artist_search_frm);

        btnNext = rootView.findViewById(R.id.exo_next);
        btnPrev = rootView.findViewById(R.id.exo_prev);

        // Runs after inflation because it looks up img_bg through rootView.
        updateThumbnail();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerService.handleNextSong();
            }
        });

        LinearLayout miniSongBar = (LinearLayout) rootView.findViewById(R.id.layout_mini_search_frm);
        miniSongBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player screen is added rather than replacing this one, then the mini
                // player's visibility is refreshed.
                MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_ADD_FRAGMENT);
                showHidePlayerView();
            }
        });

        txtSong.setSelected(true);
        // The mini controls share the activity's player, and showHidePlayerView hides them while
        // the current list is empty.
        playerView.setPlayer(MainActivity.getInstance().player);
        PlayerService.updatePlayerView();
        showHidePlayerView();

        searchBar = (EditText) rootView.findViewById(R.id.searchBar);
        // Only the keyboard's search action starts a search; returning true consumes it, and other
        // actions fall through.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(searchBar.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set from a keyword click must not trigger new suggestions
                if(isClickKeywordList == true) {
                    isClickKeywordList = false;
                    return;
                }
                // Empty text restores recent searches. Non-empty text fetches suggestions only
                // when isJ is false; in isJ mode the list does not change while typing.
                if(searchBar.getText().length() == 0) {
                    updateRecycleView(STATE_RECYCLE_RECENT,MainActivity.getInstance().stateApp.recentSearch,null);
                }
                else {
                    if(!MainApplication.context().ecoSystem.isJ) {
                        // Only the string-list overload is used for suggestions. Each response
                        // replaces the list when it arrives.
                        SongYApi.AsyncListener asyncListener = new SongYApi.AsyncListener() {
                            @Override
                            public void onResult(ArrayList<String> arr) {
                                System.out.println("asyncListener arr:" + arr);
                                updateRecycleView(STATE_RECYCLE_SEARCH, arr, null);
                            }
                            @Override
                            public void onResult(JSONArray arr) {
                            }
                        };
                        SongYApi.getSearchQuery(s.toString(), asyncListener);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A query from the arguments is run once and cleared, so rebuilding the view does not
        // repeat it. Without one, the search bar gets focus and the keyboard.
        if(!queryQueue.equals("")) {
            onSearch(queryQueue);
            queryQueue = "";
        }
        else {
            System.out.println("show keyboard !!");
            searchBar.requestFocus();
            Utils.showKeyboard();
        }
        return rootView;
    }

    /**
     * The mini player is visible exactly when the current play list has at least one track.
     */
    public void showHidePlayerView(){
        if(MainActivity.getInstance().curList.list.size() == 0) playerView.setVisibility(View.GONE);
        else playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the state and data, then builds the adapter that fits the state. Network callbacks
     * call this, so the adapter is swapped inside runOnUiThread. If getActivity() is null because
     * the fragment has detached, the exception is caught and logged and the update is dropped.
     */
    public void updateRecycleView(final int state, final ArrayList<String> arr, final ArrayList<TrackItem> arrResult) {
        curState = state;
        curDataSearch = arr;
        curDataResult = arrResult;

        if(state == STATE_RECYCLE_RESULT) {
            SearchResultAdapter.SearchResultAdapterListener searchResultAdapterListener = new SearchResultAdapter.SearchResultAdapterListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The whole result list becomes the play list, and the tapped position becomes
                    // the current index, before the player screen opens.
                    MainActivity.getInstance().curList.setList(arrResult);
                    MainActivity.getInstance().isSendServicePlay = true;
                    MainActivity.getInstance().curList.setIdx(position);
                    MainActivity.getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_ADD_FRAGMENT);
                    showHidePlayerView();
                }

                @Override
                public void onDownloadClick(View view, int position) {
                    // Queues the download with the track's id and title and the full item
                    // serialized to JSON with Gson.
                    Utils.addDownloadQueue(arrResult.get(position).id, arrResult.get(position).title, MainApplication.gson().toJson(arrResult.get(position)).toString());
                }

                // Delete and remove do nothing for search results.
                @Override
                public void onDeleteClick(View view, int position) {

                }

                @Override
                public void onRemoveClick(View view, int position) {
                }

            };

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(MainActivity.getInstance(), arrResult, Constant.STATE_SEARCH,
                                searchResultAdapterListener);
                        recyclerViewKeyword.setAdapter(searchResultAdapter);
                        recyclerViewKeyword.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
                        // Hides the spinner that onSearch showed; only the result state reaches
                        // this line.
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            catch (Exception e) {
                System.out.println("something wrong Search fragment1: " + e);
            }
        }
        else {
            // arr must not be null here; callers pass null only together with
            // STATE_RECYCLE_RESULT.
            ArrayList<KeywordItem> keywordItems = Lists.newArrayList();

            for(int i=0;i< arr.size(); i++) {
                keywordItems.add(new KeywordItem(arr.get(i)));
            }

            SearchAdapter.SearchAdapterListener searchAdapterListener = new SearchAdapter.SearchAdapterListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The search runs first. The flag is then set before setText so the watcher
                    // ignores the text change instead of requesting suggestions for the chosen
                    // keyword.
                    SearchFragment.this.onSearch(keywordItems.get(position).name);
                    try {
                        SearchFragment.this.isClickKeywordList = true;
                        searchBar.setText(keywordItems.get(position).name);
                    }
                    catch (Exception e) {
                        System.out.println("SearchAdapter err: " + e);
                    }
                }
            };

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The state goes to the adapter so it can tell recent rows from suggestion
                        // rows.
                        SearchAdapter searchAdapter = new SearchAdapter(MainActivity.getInstance(), keywordItems,
                                searchAdapterListener,state);
                        recyclerViewKeyword.setAdapter(searchAdapter);
                        recyclerViewKeyword.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
                    }
                });
            }
            catch (Exception e) {
                System.out.println("something wrong Search fragment2: " + e);
            }
        }
    }

    /**
     * Asks SongYApi.getDataY for a download link for id. A DownloadMusicService task starts only
     * when URLUtil accepts the link as valid, and otherwise nothing happens.
     */
    public void testDownloadFunc(final String id, final String songName,final String dataItem){
        SongYApi.AsyncParseListener asyncParseListener = new SongYApi.AsyncParseListener() {
            @Override
            public void onResult(String str, String linkDownload) {
                if (URLUtil.isValidUrl(linkDownload)) {
                    new DownloadMusicService().execute(linkDownload,songName,dataItem);
                }
            }
        };
        SongYApi.getDataY(id,asyncParseListener);
    }

    /**
     * Loads the current song's thumbnail, circle-cropped, into img_bg, with the image already
     * shown as the placeholder. With no song or an empty thumbnail it shows a random icon instead.
     * Exceptions, such as rootView being null after onDestroy, are logged and ignored.
     */
    public void updateThumbnail(){
        System.out.println("search updateThumbnail");
        try {
            if(MainActivity.getInstance().curList.song != null && !"".equals(MainActivity.getInstance().curList.song.thumbnail)) Glide.with(MainActivity.getInstance()).load(MainActivity.getInstance().curList.song.thumbnail).circleCrop()
                    .placeholder(((ImageView) rootView.findViewById(R.id.img_bg)).getDrawable())
                    .into((ImageView) rootView.findViewById(R.id.img_bg));
            else {
                Glide.with(MainActivity.getInstance()).load(Utils.getRandomIcon()).circleCrop()
                        .into((ImageView) rootView.findViewById(R.id.img_bg));
            }
        }
        catch (Exception e) {
            System.out.println("catch updateThumbnail search: " + e);
        }
    }

    /**
     * Runs a search for query and shows its results. An empty query is not saved to recents but is
     * still searched.
     */
    public void onSearch(String query){
        searchBar.clearFocus();

        if(query.length() > 0) MainActivity.getInstance().stateApp.addRecentSearch(query);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(SearchFragment.this.searchBar.getWindowToken(), 0);

        System.out.println("onSearch :" + query);
        // Goes through the registered instance, which onCreateView set to this fragment.
        MainActivity.getInstance().searchFragment.progressBar.setVisibility(View.VISIBLE);
        // Removing the adapter empties the list while results load.
        recyclerViewKeyword.setAdapter(null);

        // With no network, only a toast is shown and no request is made.
        if (Utils.isNetworkConnected()) {
            if(MainApplication.context().ecoSystem.isJ) {
                SongJApi.AsyncListener asyncListener = new SongJApi.AsyncListener() {
                    @Override
                    public void onResult(String str, ArrayList<TrackItem> list) {
                        // The SongJApi callback already supplies parsed TrackItems, so they go
                        // straight to the result view.
                        System.out.println("onResult, sz = " + list.size());
                        updateRecycleView(STATE_RECYCLE_RESULT, null, list);
                        try {
                            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                        catch (Exception e) {
                            System.out.println("undefined catch 6: " + e);
                        }
                    }
                };
                SongJApi.getDataJ(query, asyncListener);
            }
            else {
                SongYApi.AsyncListener asyncListener = new SongYApi.AsyncListener() {
                    @Override
                    public void onResult(JSONArray arr) {
                        // Each object must have title, id, artist and duration; thumbnail is
                        // optional and decides which constructor runs. A JSONException stops the
                        // loop but keeps the tracks already parsed. For example, if the third of
                        // five objects lacks artist, two tracks are shown.
                        ArrayList<TrackItem> list = new ArrayList<>();
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                String title = arr.getJSONObject(i).get("title").toString();
                                String id = arr.getJSONObject(i).get("id").toString();
                                String author = arr.getJSONObject(i).get("artist").toString();
                                String duration = arr.getJSONObject(i).get("duration").toString();
                                // The track link is a fixed prefix decoded from Base64 followed by
                                // the track id.
                                if(arr.getJSONObject(i).has("thumbnail")) list.add(new TrackItem(title,author,duration,id, Utils.decodeBase64String("aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=") + id,true,arr.getJSONObject(i).get("thumbnail").toString()));
                                else list.add(new TrackItem(title,author,duration,id,Utils.decodeBase64String("aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=") + id,true));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateRecycleView(STATE_RECYCLE_RESULT,null,list);
                        // Hides the keyboard again through rootView; a failure, such as a
                        // destroyed view, is only logged.
                        try {
                            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                        catch (Exception e) {
                            System.out.println("undefined catch 1: " + e);
                        }
                    }
                    @Override
                    public void onResult(ArrayList<String> arr) {
                    }
                };
                SongYApi.getSearchSong(query,asyncListener);
            }
        } else {
            Toast.makeText(MainActivity.getInstance(), "No have Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the progress dialog if it is showing, drops the view reference and hides the
     * banner that onCreateView showed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Log.d("searchview: ", "on destroy");
        rootView = null;
        MainActivity.getInstance().adManager.showBanner(false);
    }
}
