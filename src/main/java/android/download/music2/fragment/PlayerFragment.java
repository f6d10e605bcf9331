/*
 * Runs the full-screen player screen, keeping MainActivity's current song (curList.song) and saved
 * app state (stateApp) in step with what it shows. When its view is created it registers itself on
 * the MainActivity singleton, hides the banner ad and tab strip, locks pager swiping, wires the
 * buttons and binds the player service. If the activity flagged a pending playback, it then starts
 * the service and asks it to play. The repeat, favourite, sleep-timer and download icons are all
 * derived from that shared state, so clicks change the state first and then redraw. onDestroy
 * brings the banner back.
 */
package android.download.music2.fragment;

import android.app.Activity;
import android.content.Context;
import android.download.music2.CustomViewPager;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.Constant;
import android.download.music2.object.StateApp;
import android.download.music2.object.TrackItem;
import android.download.music2.service.PlayerService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

public class PlayerFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    Context mContext;
    public SimpleExoPlayer player;
    public PlayerControlView playerView;
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    public ImageButton btnPlay, btnPause;
    public ImageButton btnNext;
    public ImageButton btnPrev;
    public ImageView btnDownload;
    public ImageView btnRepeat;
    public ImageView btnFavourite;
    public ImageView btnPlaylist;
    public ImageView btnBack;
    public ProgressBar progressBar;
    public TextView txtSong;
    public TextView txtArtist;
    public ImageView icClock;
    public TextView txtTimeOut;
    public RelativeLayout loTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the Context; initializePlayer casts it back to Activity to
        // reach the tab strip and pager, so the fragment must be attached when the view is built.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playerview, container, false);
        // Publishes this instance on the activity so code that only holds the activity can call
        // the public refresh methods below.
        MainActivity.getInstance().playerFragment = this;
        if (MainActivity.getInstance().adManager != null)
            MainActivity.getInstance().adManager.showBanner(false);
        // initializePlayer must run first because it assigns progressBar, btnDownload and the
        // other view fields that checkDownloadState and the icon updates write to.
        initializePlayer();
        updateThumbnail();

        if (MainActivity.getInstance().isSendServicePlay) {
            MainActivity.getInstance().curList.clearMediaItems();
        }


        // With clicked false this only sets the download icon and progress bar; it never queues a
        // download.
        checkDownloadState(false);
        return rootView;
    }

    private void hideSystemUi() {
    }

    private void initializePlayer() {
        // The tab strip is hidden and the pager's swiping turned off, so a swipe cannot switch
        // pages while the player is showing.
        TabLayout tabs = (TabLayout) ((Activity) mContext).findViewById(R.id.tabs);
        tabs.setVisibility(View.GONE);
        tabs.setEnabled(false);
        CustomViewPager vp = (CustomViewPager) ((Activity) mContext).findViewById(R.id.viewpager);
        tabs.setEnabled(true);
        vp.setPagingEnabled(false);
        playerView = rootView.findViewById(R.id.fragment_playerview);

        // The ids are ExoPlayer's default control ids inside the PlayerControlView layout. Only
        // next and previous get this fragment's listener; play and pause are looked up but not
        // hooked here.
        btnNext = rootView.findViewById(R.id.exo_next);
        btnNext.setOnClickListener(this);
        btnPlay = rootView.findViewById(R.id.exo_play);
        btnPause = rootView.findViewById(R.id.exo_pause);
        btnPrev = rootView.findViewById(R.id.exo_prev);
        btnPrev.setOnClickListener(this);
        btnDownload = rootView.findViewById(R.id.btn_download);
        // Listeners go on the surrounding layouts rather than the icons, so the whole area is
        // tappable and onClick switches on the layout ids.
        rootView.findViewById(R.id.layout_download).setOnClickListener(this);
        btnFavourite = rootView.findViewById(R.id.btn_favourite);
        rootView.findViewById(R.id.layout_favourite).setOnClickListener(this);
        btnRepeat = rootView.findViewById(R.id.btn_repeat);
        rootView.findViewById(R.id.layout_repeat).setOnClickListener(this);
        btnPlaylist = rootView.findViewById(R.id.btn_playlist);
        rootView.findViewById(R.id.layout_playlist).setOnClickListener(this);
        btnBack = rootView.findViewById(R.id.btn_back);
        rootView.findViewById(R.id.layout_back).setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        txtSong = (TextView) rootView.findViewById(R.id.txt_song);
        txtArtist = (TextView) rootView.findViewById(R.id.txt_artist);

        icClock = (ImageView) rootView.findViewById(R.id.ic_clock);
        txtTimeOut = (TextView) rootView.findViewById(R.id.txt_time_out);
        rootView.findViewById(R.id.lo_timer).setOnClickListener(this);
        // Draws the repeat, favourite and sleep-timer icons from saved state before playback
        // starts.
        updateButtonImage();
        updateTimeSleep();

        PlayerService.updatePlayerView();

        // A TextView with marquee ellipsizing only scrolls while selected, so long song titles can
        // scroll.
        txtSong.setSelected(true);
        // Bind player service
        MainActivity.getInstance().bindPlayer();


        // Check send service play with list
        if (MainActivity.getInstance().isSendServicePlay) {
            // Start service
            PlayerService.sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_ACTION_START, null);
            // Call service play
            PlayerService.sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_PLAY_URL, null);
            // Set false
            MainActivity.getInstance().isSendServicePlay = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void updateThumbnail() {
        try {
            // Only a null song or an empty thumbnail string uses the fallback; a null thumbnail
            // passes this check and goes to Glide. The current image serves as the placeholder, so
            // the old artwork stays until the new one loads.
            if (MainActivity.getInstance().curList.song != null &&
                    !"".equals(MainActivity.getInstance().curList.song.thumbnail))
                Glide.with(this).load(MainActivity.getInstance().curList.song.thumbnail).transition(DrawableTransitionOptions.withCrossFade()).circleCrop().
                        placeholder(((ImageView) rootView.findViewById(R.id.imgBg)).getDrawable()).into(((ImageView) rootView.findViewById(R.id.imgBg)));
            else {
                // With no artwork, a random bundled icon is shown, cropped to a circle like the
                // real thumbnail.
                int imageId = Utils.getRandomIcon();
                Glide.with(this).load(imageId).circleCrop().
                        into(((ImageView) rootView.findViewById(R.id.imgBg)));
            }
        } catch (Exception exception) {
            // Any failure here is only logged, leaving the previous image on screen.
            System.out.println("error when updateThumbnail" + exception);
        }
    }

    /**
     * Saves play-when-ready, position and window index before release, then nulls the field so a
     * second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    public void updateButtonImage() {
        // REPEAT_NONE and REPEAT_ONE get their own icons; every other repeat value shows the third
        // icon.
        if (MainActivity.getInstance().stateApp.repeat == StateApp.REPEAT_NONE) {
            btnRepeat.setBackgroundResource(R.drawable.btn_repeat_0);
        } else if (MainActivity.getInstance().stateApp.repeat == StateApp.REPEAT_ONE) {
            btnRepeat.setBackgroundResource(R.drawable.btn_repeat_1);

        } else {
            btnRepeat.setBackgroundResource(R.drawable.btn_repeat_2);
        }
        // If there is no "Favourite" list, get returns null and the lookup throws. The catch only
        // logs it, and the favourite icon keeps its previous background.
        try {
            // Check favourite state
            if (MainActivity.getInstance().curList.song != null &&
                    MainActivity.getInstance().stateApp.lists.get("Favourite").indexOf(MainActivity.getInstance().curList.song.id) != -1) {
                // Set has file image
                btnFavourite.setBackgroundResource(R.drawable.btn_favourite_1);
            } else {
                // Set not has file
                btnFavourite.setBackgroundResource(R.drawable.btn_favourite_0);
            }
        } catch (Exception exception) {
            System.out.println("err update button image favourite");
        }
    }

    public void updateTimeSleep() {
        // Posted to the UI thread, so callers on other threads can refresh the countdown.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().isRunSleep) {
                    icClock.setBackgroundResource(R.drawable.ic_timer2);
                    txtTimeOut.setVisibility(View.VISIBLE);
                    // timeCountDownStop is in seconds. %2d pads with a space, which is then
                    // swapped for 0. Example: 3725 gives 3725/3600=1 → "01", 125/60=2 → "02",
                    // 125%60=5 → "05", shown as "01:02:05".
                    int sec = MainActivity.getInstance().timeCountDownStop;
                    String time = String.format("%2d", (sec / 3600)).replace(" ", "0");
                    time += ":" + String.format("%2d", (sec % 3600) / 60).replace(" ", "0");
                    time += ":" + String.format("%2d", (sec % 3600) % 60).replace(" ", "0");
                    txtTimeOut.setText(time);
                } else {
                    icClock.setBackgroundResource(R.drawable.ic_timer1);
                    txtTimeOut.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_next:
                // After a track change the icons are redrawn, so the favourite state matches
                // whatever curList.song now holds.
                PlayerService.handleNextSong();
                updateButtonImage();
                break;
            case R.id.exo_prev:
                PlayerService.handlePrevSong();
                updateButtonImage();
                break;
            case R.id.layout_download:
                checkDownloadState(true);
                break;
            case R.id.layout_favourite:
                // Toggles the current song's id in the favourites state, then redraws so the heart
                // matches.
                MainActivity.getInstance().stateApp.changeStateFavourite(MainActivity.getInstance().curList.song.id);
                updateButtonImage();
                break;
            case R.id.layout_repeat:
                // Passes the next repeat value; the fragment itself does not wrap it, so any
                // bounding is left to setRepeat.
                MainActivity.getInstance().stateApp.setRepeat(MainActivity.getInstance().stateApp.repeat + 1);
                updateButtonImage();
                break;
            case R.id.layout_playlist:
                AddToPlaylistFragment addToPlaylistFragment =
                        AddToPlaylistFragment.newInstance(MainActivity.getInstance().curList.song.id);
                // Added on top with ACTION_ADD_FRAGMENT rather than replacing the player screen.
                MainActivity.getInstance().changeFragment(addToPlaylistFragment, Constant.ACTION_ADD_FRAGMENT);
                break;
            case R.id.layout_back:
                MainActivity.getInstance().onClickButtonBack();
                break;
            case R.id.lo_timer:
                SleepTimerFragment sleepTimerFragment = new SleepTimerFragment();
                MainActivity.getInstance().changeFragment(sleepTimerFragment, Constant.ACTION_ADD_FRAGMENT);
                break;
        }

    }

    /**
     * Both indicators are hidden first and then re-shown by the rules below. isDownloaded starts
     * true; a file on disk or an id in songsDownload keeps it true. An id in downloadList marked
     * downloading shows the progress bar, and any other state except downloaded clears it. An id
     * found nowhere shows the button and clears it.
     */
    public void checkDownloadState(boolean clicked) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (MainActivity.getInstance().curList.song != null) {
                    TrackItem item = MainActivity.getInstance().curList.song;
                    progressBar.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.GONE);

                    boolean isDownloaded = true;
                    if (item.path.length() > 0 && new File(item.path).exists()) {
                        // File is on disk, show download icon
                        btnDownload.setVisibility(View.VISIBLE);
                    } else if (!MainActivity.getInstance().stateApp.songsDownload.containsKey(item.id)) {
                        // Check if the download is being
                        if (MainActivity.getInstance().stateApp.downloadList.containsKey(item.id)) {
                            // While this song is downloading the progress bar is shown, and the
                            // later branch keeps the button hidden because it only shows the
                            // button when the progress bar is GONE.
                            if (MainActivity.getInstance().stateApp.downloadList.get(item.id) ==
                                    Constant.STATE_DOWNLOADING) {
                                // Update player view
                                System.out.println("check player: " + item.id);
                                System.out.println("downloadList player: " + MainActivity.getInstance().stateApp.downloadList);
                                progressBar.setVisibility(View.VISIBLE);
                            } else if (MainActivity.getInstance().stateApp.downloadList.get(item.id) !=
                                    Constant.STATE_DOWNLOADED) {
                                // Neither downloading nor downloaded
                                isDownloaded = false;
                            }
                        } else {
                            btnDownload.setVisibility(View.VISIBLE);
                            // Example: a song in no map, tapped, reaches this branch with
                            // isDownloaded false, so the block below queues it.
                            isDownloaded = false;
                        }
                    }
                    if (!isDownloaded && clicked) {
                        progressBar.setVisibility(View.VISIBLE);
                        btnDownload.setVisibility(View.GONE);
                        // The song is marked downloading before it is queued, so the next check
                        // shows progress instead of queuing it again.
                        MainActivity.getInstance().stateApp.downloadList.put(item.id, Constant.STATE_DOWNLOADING);
                        // The whole TrackItem is serialized with the app's Gson and passed along
                        // with its id and title.
                        Utils.addDownloadQueue(item.id, item.title, MainApplication.gson().toJson(item).toString());
                    } else {
                        // The button reappears only when no progress bar is showing.
                        if (progressBar.getVisibility() == View.GONE)
                            btnDownload.setVisibility(View.VISIBLE);
                        if (isDownloaded) {
                            btnDownload.setBackgroundResource(R.drawable.btn_download_1);
                            if (clicked) {
                                Utils.showToast(MainActivity.getInstance(), getString(R.string.track_downloaded));
                            }
                        } else
                            btnDownload.setBackgroundResource(R.drawable.btn_download_0);
                    }
                }
            }
        });
    }

    /**
     * Restores the banner hidden in onCreateView, but only if the ad manager exists and the search
     * or theme screen still has a view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without an ad manager there is nothing to restore. Either of the two checks below may
        // call showBanner(true), and both can fire.
        if (MainActivity.getInstance().adManager == null) return;
        if (MainActivity.getInstance().searchFragment != null)
            if (MainActivity.getInstance().searchFragment.rootView != null)
                MainActivity.getInstance().adManager.showBanner(true);
        if (MainActivity.getInstance().playByThemeFragment != null)
            if (MainActivity.getInstance().playByThemeFragment.rootView != null)
                MainActivity.getInstance().adManager.showBanner(true);
    }
}
