/*
 * Runs the app's main screen: a tabbed view pager, a mini player bar, a bottom bar, and fragments
 * pushed over the pager into main_activity. onCreate first stores itself in the static
 * mainActivity and builds the pager and tabs. It then asks for storage permission, binds
 * PlayerService and registers a local broadcast receiver before wiring the mini player and bottom
 * bar. Other code reaches the activity through getInstance() and navigates with changeFragment,
 * onBack and onClickButtonBack, which pop the fragment back stack and re-enable the tabs and
 * paging. Counters kept in shared preferences decide when a rating prompt or an interstitial ad
 * appears.
 */
package android.download.music2.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.download.music2.CustomViewPager;
import android.download.music2.DepthPageTransformer;
import android.download.music2.MainApplication;
import android.download.music2.MyViewPagerAdapter;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.data.CacheData;
import android.download.music2.fragment.AddToPlaylistFragment;
import android.download.music2.fragment.AlbumFragment;
import android.download.music2.fragment.EqualizerFragment;
import android.download.music2.fragment.FolderFragment;
import android.download.music2.fragment.HomeFragment;
import android.download.music2.fragment.OptionsFragment;
import android.download.music2.fragment.PlayByThemeFragment;
import android.download.music2.fragment.PlayerFragment;
import android.download.music2.fragment.PlaylistFragment;
import android.download.music2.fragment.PopupFragment;
import android.download.music2.fragment.RateFragment;
import android.download.music2.fragment.SearchFragment;
import android.download.music2.fragment.SleepTimerFragment;
import android.download.music2.fragment.TrackFragment;
import android.download.music2.object.AdManager;
import android.download.music2.object.Constant;
import android.download.music2.object.CurrentTrack;
import android.download.music2.object.ForegroundCheckTask;
import android.download.music2.object.LocalTrack;
import android.download.music2.object.StateApp;
import android.download.music2.service.PlayerService;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public PlayerFragment playerFragment;
    public SearchFragment searchFragment;
    public PlaylistFragment playlistFragment;
    public AddToPlaylistFragment addToPlaylistFragment;
    public PlayByThemeFragment playByThemeFragment;
    public AlbumFragment albumFragment;
    public HomeFragment homeFragment;
    public TrackFragment trackFragment;
    public EqualizerFragment equalizerFragment;
    public SleepTimerFragment sleepTimerFragment;
    public OptionsFragment optionsFragment;
    public FolderFragment folderFragment;
    public SimpleExoPlayer player;
    /**
     * Current track list and song; updateView hides the mini player while curList.list is empty,
     * and updateThumbnail loads curList.song's thumbnail.
     */
    public CurrentTrack curList = new CurrentTrack();
    public LocalTrack localTrack = new LocalTrack();
    public CacheData cacheData = new CacheData();
    public StateApp stateApp;
    /**
     * checkInter calls showInterstitial on this directly, so it must be assigned before checkInter
     * runs.
     */
    public AdManager adManager = null;
    public boolean isSendServicePlay = true;
    /**
     * While false, onBack ignores Back presses completely.
     */
    public boolean canClickBack = true;
    /**
     * Set to true only in onServiceConnected, which arrives asynchronously after bindService, so
     * it is still false for the rest of onCreate.
     */
    public boolean playerServiceIsBound = false;
    /**
     * Snapshot of playerServiceIsBound taken in onCreate just before bindService is called.
     */
    public boolean wasPlayerServiceBound = false;
    public PlayerService playerService = null;
    public PlayerControlView playerView;
    private int countShowAds = 0;
    public int timeCountDownStop = -1;
    public boolean isRunSleep = false;
    /**
     * Static handle to the most recently created instance; it is null until the first onCreate
     * assigns it.
     */
    public static MainActivity mainActivity;
    public ImageButton btnNext, btnPrev;
    public TextView txtSong, txtArtist;
    public EditText edt_search;
    private TabLayout mTabLayout;
    public CustomViewPager mViewPager;

    public static MainActivity getInstance() {
        return mainActivity;
    }


    /**
     * Receives the local binder from PlayerService, keeps the service instance in playerService
     * and marks it bound; onServiceDisconnected leaves both fields untouched.
     */
    public ServiceConnection playerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            PlayerService.MyLocalBinder localBinder = (PlayerService.MyLocalBinder) iBinder;

            playerService = localBinder.getService();
            playerServiceIsBound = true;

            if (wasPlayerServiceBound) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Attaches the service's player to playerFragment's view, so playerFragment must be non-null
     * once the service has connected; before connection only showMetadata runs.
     */
    public void bindPlayer(){
        if (playerService != null)
            playerFragment.playerView.setPlayer(playerService.player);
        showMetadata();
    }

    /**
     * Starts with only ACTION_METADATA; onCreate adds the four exoplayer actions before the
     * receiver is registered with it.
     */
    public IntentFilter metadataIntentFilter = new IntentFilter(PlayerService.ACTION_METADATA);

    /**
     * Only the metadata action leads to showMetadata; the next, previous, pause and play actions
     * are just printed to standard output.
     */
    public BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == PlayerService.ACTION_METADATA) {
                showMetadata();
            }

            if (intent.getAction() == "com.google.android.exoplayer.next") {
                System.out.println("ACTION NEXT");
            }
            if (intent.getAction() == "com.google.android.exoplayer.prev") {
                System.out.println("ACTION_PREVIOUS");
            }
            if (intent.getAction() == "com.google.android.exoplayer.pause") {
                System.out.println("ACTION_PAUSE");
            }
            if (intent.getAction() == "com.google.android.exoplayer.play") {
                System.out.println("ACTION_PLAY");
            }
        }
    };

    private void showMetadata() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pans the window rather than resizing it, so the focused input stays above the soft
        // keyboard without relaying out the pager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        View decor = getWindow().getDecorView();
        // Dark status bar icons, which stay readable on the white status bar colour set below.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Both branches set the same white colour; setStatusBarColor needs API 21, so older
        // devices keep their default colour.
        if(Build.VERSION.SDK_INT >= 23){
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        }else if(Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
        }

        // Assigned before anything else runs, because requestStoragePermissionGranted and
        // updateView reach this activity through getInstance().
        mainActivity = this;
        setContentView(R.layout.activity_main);

        // stateApp must exist before requestStoragePermissionGranted, which may call
        // getSongAndPlaylistWhenOpenApp on it straight away.
        stateApp = new StateApp();
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager();

        // Runs after setupViewPager so the tabs are built from an adapter that is already
        // attached.
        mTabLayout.setupWithViewPager(mViewPager);

        requestStoragePermissionGranted();

        // Added before registerReceiver below, so the receiver is registered for all five actions.
        metadataIntentFilter.addAction("com.google.android.exoplayer.next");
        metadataIntentFilter.addAction("com.google.android.exoplayer.prev");
        metadataIntentFilter.addAction("com.google.android.exoplayer.play");
        metadataIntentFilter.addAction("com.google.android.exoplayer.pause");

        wasPlayerServiceBound = playerServiceIsBound;

        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds this
        // connection.
        bindService(new Intent(this, PlayerService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(metadataReceiver, metadataIntentFilter);


        // Both init methods look up views, so they must follow setContentView.
        initMiniPlayer();
        initBottomBar();

        // Stays 0 if the package lookup fails, in which case any positive verNewest counts as
        // newer.
        int versionCode = 0;

        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            System.out.println("versionCode: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // check for update
        if (MainApplication.context().ecoSystem.updateMode > 0 && MainApplication.context().ecoSystem.verNewest > versionCode)
            getInstance().changeFragment(new PopupFragment(), Constant.ACTION_ADD_FRAGMENT);

        // facebook init
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        Utils.encodeBase64String("");

    }

    public void checkRate() {
        // execute().get() blocks the calling thread until ForegroundCheckTask finishes. If it
        // throws, checkForeground stays false, but the catch blocks fall through and the play is
        // still counted.
        boolean checkForeground = false;

        try {
            checkForeground = new ForegroundCheckTask().execute(this).get();
            if (!checkForeground) {
                System.out.println("app is backgroud 1");
                return;
            }
        } catch (ExecutionException e){
            e.printStackTrace();
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        SharedPreferences rate_app = MainApplication.context().getPref("PREF_RATE_APP");
        int rate_app_count = rate_app.getInt("PREF_RATE_APP_COUNT_PLAY", 0) + 1;
        // commit writes synchronously, so the count persists across launches even if the app is
        // killed right after.
        rate_app.edit().putInt("PREF_RATE_APP_COUNT_PLAY", rate_app_count).commit();

        // Example: if COUNT_TO_RATE were 5, plays 5, 10 and 15 would each add a RateFragment until
        // PREF_RATE_APP_HAS_SHOW becomes true; this method never sets that flag itself.
        if (rate_app_count % Constant.COUNT_TO_RATE == 0 && !rate_app.getBoolean("PREF_RATE_APP_HAS_SHOW", false)) {
            getInstance().changeFragment(new RateFragment(), Constant.ACTION_ADD_FRAGMENT);
        }
    }

    public void checkInter() {
        SharedPreferences inter = MainApplication.context().getPref("PREF_SHOW_INTER");
        int inter_count = inter.getInt("PREF_COUNT_SHOW_INTER", 0) + 1;
        inter.edit().putInt("PREF_COUNT_SHOW_INTER", inter_count).commit();

        // The counter starts at 1 on the first call, so the interstitial shows on calls 1, 5, 9
        // and so on, counted across launches.
        if (inter_count % 4 == 1) {
            getInstance().adManager.showInterstitial();
        }
    }
    /**
     * Needs setContentView to have run. The next and previous buttons get click listeners here.
     */
    public void initMiniPlayer() {
        playerView = (PlayerControlView) this.findViewById(R.id.fragment_playerview_mini);

        txtSong = (TextView) findViewById(R.id.txt_title_search_frm);
        txtArtist = (TextView) findViewById(R.id.txt_artist_search_frm);
        btnNext = (ImageButton) findViewById(R.id.exo_next);
        btnNext.setOnClickListener(this);
        btnPrev = (ImageButton) findViewById(R.id.exo_prev);
        btnPrev.setOnClickListener(this);

        // A selected TextView is what lets a marquee-ellipsized title scroll.
        txtSong.setSelected(true);

        // update view
        updateView();
    }
    /**
     * All three bottom-bar views route their clicks to onClick.
     */
    void initBottomBar() {
        findViewById(R.id.layout_home).setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.layout_folder).setOnClickListener(this);
    }

    /**
     * Shows the current song's thumbnail circle-cropped in img_bg, using imgBg's current drawable
     * as the placeholder; with no song or an empty thumbnail it loads a random icon instead. Any
     * exception from view lookup or Glide is caught and printed.
     */
    public void updateThumbnail() {

        try {
            if (getInstance().curList.song != null && !"".equals(getInstance().curList.song.thumbnail)) {
                Glide.with(this).load(getInstance().curList.song.thumbnail)
                        .circleCrop().placeholder(((ImageView) findViewById(R.id.imgBg)).getDrawable()).into(((ImageView) findViewById(R.id.img_bg)));
            } else{
                Glide.with(this).load(Utils.getRandomIcon())
                        .circleCrop().into(((ImageView) findViewById(R.id.img_bg)));
            }
        }catch (Exception ex){
            System.out.println("exception updateThumbnail main: "+ex);
        }

    }

    /**
     * Called from initMiniPlayer and onBack. It refreshes the thumbnail, re-attaches the mini
     * player view to the activity's current player, asks PlayerService to refresh its view, and
     * shows the control only when the track list has entries.
     */
    public void updateView() {

        updateThumbnail();

        // update the player view
        playerView.setPlayer(getInstance().player);
        PlayerService.updatePlayerView();

        ((LinearLayout) findViewById(R.id.layout_mini_search_frm)).setOnClickListener(this);
        if (getInstance().curList.list.size() == 0) {
            playerView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);
        // The service bound in onCreate is unbound here; it may not have connected yet.
        unbindService(playerServiceConnection);
        // stopSelf runs after unbinding, so the service stops instead of outliving the activity
        // while unbound.
        if (playerService != null) playerService.stopSelf();
        Log.d("destroy", "on destroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("resume", "on resume");
    }

    /**
     * Request code for checkPermissions; onRequestPermissionsResult does not compare against it.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Collects only the storage permissions not yet granted, requests them in one dialog and
     * returns false; returns true only when both are held. Example: read granted but write denied
     * requests WRITE_EXTERNAL_STORAGE alone.
     */
    public boolean checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the first permission in the request list.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            System.out.println("PERMISSION NOT GRANTED !!!");
        } else {
            // Reloads local tracks before restoring the saved song and playlist, then refreshes
            // the album list if that fragment exists.
            getInstance().localTrack.updateData();
            getInstance().stateApp.getSongAndPlaylistWhenOpenApp();
            if (getInstance().albumFragment != null)
                getInstance().albumFragment.updateRecycleView();
        }
    }

    /**
     * When permissions are already held, saved state loads at once; otherwise loading waits for
     * onRequestPermissionsResult.
     */
    public void requestStoragePermissionGranted() {
        if (checkPermissions()) {
            getInstance().stateApp.getSongAndPlaylistWhenOpenApp();
        }
    }

    private void setupViewPager() {
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);

        // Passing true draws pages in reverse order, which the depth transformer's overlapping
        // pages rely on.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }


    /**
     * Redraws the lists of every fragment that may be showing once an overlay is popped; the
     * search fragment is redrawn from its saved state and results.
     */
    public void refreshUnderFragment() {
        if (getInstance().playlistFragment != null) getInstance().playlistFragment.updateRecycleView();
        if (getInstance().addToPlaylistFragment != null)
            getInstance().addToPlaylistFragment.updateRecycleView();
        if (getInstance().playByThemeFragment != null)
            getInstance().playByThemeFragment.updateRecycleView();
        if (getInstance().trackFragment != null) getInstance().trackFragment.updateRecycleView();
        if (getInstance().searchFragment != null) searchFragment.updateRecycleView(searchFragment.curState, searchFragment.curDataSearch, searchFragment.curDataResult);
    }

    public void onClickButtonBack() {
        // Read before popBackStack, which is asynchronous; a count of 1 means this pop empties the
        // stack, so the tabs and paging come back.
        int count = getInstance().getSupportFragmentManager().getBackStackEntryCount();
        getInstance().getSupportFragmentManager().popBackStack();
        if (count == 1) {
            TabLayout tl = (TabLayout) getInstance().findViewById(R.id.tabs);
            tl.setVisibility(View.VISIBLE);
            tl.setEnabled(true);
            getInstance().mViewPager.setPagingEnabled(true);
        }
        try {
            InputMethodManager imm = (InputMethodManager) getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard, which a popped search screen may have left open; failures
            // are only printed.
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }catch (Exception ex){
            System.out.println("undefined catch 4: "+ex);
        }

        refreshUnderFragment();
    }


    public void onBack() {
        if (!canClickBack) return;

        // With no overlays, Back on the first page sends the task to the background without
        // finishing the activity, and on any other page returns to page 0.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (mViewPager.getCurrentItem() == 0) {
                moveTaskToBack(true);
            } else {
                mViewPager.setCurrentItem(0);
            }
        } else {
            // Unlike onClickButtonBack, this restores the tabs and paging after every pop, even
            // when more overlays stay on the stack.
            getSupportFragmentManager().popBackStack();
            TabLayout tl = (TabLayout) findViewById(R.id.tabs);
            tl.setVisibility(View.VISIBLE);
            tl.setEnabled(true);
            mViewPager.setPagingEnabled(true);

            updateView();
            refreshUnderFragment();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void startDownload(String url, String filename) {
        // Creates testDownload under the external storage root if needed; the request below saves
        // there as filename plus ".mp3", so "song" becomes testDownload/song.mp3.
        File directory = new File(Environment.getExternalStorageDirectory() + "/testDownload");

        if (!directory.exists()) {
            directory.mkdirs();
        }

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);


        // Allows Wi-Fi and mobile data but not roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle("Demo")

                .setDescription("Something useful. No, really.")

                .setDestinationInExternalPublicDir("/testDownload", filename + ".mp3");


        // The download id returned by enqueue is discarded, so this method cannot track the
        // download afterwards.
        manager.enqueue(request);

    }


    /**
     * ACTION_REPLACE_FRAGMENT replaces whatever is in main_activity, and any other action adds f on
     * top. Both cases go on the back stack, so Back undoes them.
     */
    public void changeFragment(Fragment f, int action) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_fade_in, R.anim.enter_fade_out);
        Log.d("frag: ", "" + f);
        if (action == Constant.ACTION_REPLACE_FRAGMENT) {
            transaction.replace(R.id.main_activity, f);
        } else {
            transaction.add(R.id.main_activity, f);
        }
        // No back stack name is given, so entries are popped one at a time. commit is asynchronous
        // and throws if called after the activity state is saved.
        transaction.addToBackStack(null).commit();

    }

    /**
     * Reads the finished download's id, using -1 when the extra is absent, shows a toast and hands
     * off to Utils.checkDownloadQueue.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            System.out.println("onDownloadComplete, id = "+id);
            Toast.makeText(context, "Download Completed", Toast.LENGTH_SHORT).show();
            Utils.checkDownloadQueue();
        }
    };

    @Override
    public void onClick(View view) {
        // The home tab only switches to page 0 and leaves any overlays on the back stack. Folder
        // and search replace the content, while the mini bar adds PlayerFragment on top.
        switch (view.getId()) {
            case R.id.exo_next: {
                PlayerService.handleNextSong();
                break;
            }
            case R.id.exo_prev: {
                PlayerService.handlePrevSong();
                break;
            }
            case R.id.layout_home:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.layout_folder:
                changeFragment(new FolderFragment(), Constant.ACTION_REPLACE_FRAGMENT);
                break;
            case R.id.layout_search:
                SearchFragment search_fragment = SearchFragment.newInstance("");
                MainActivity.getInstance().changeFragment(search_fragment, Constant.ACTION_REPLACE_FRAGMENT);
                break;
            case R.id.layout_mini_search_frm: {
                getInstance().changeFragment(new PlayerFragment(), Constant.ACTION_ADD_FRAGMENT);
                break;
            }
        }
    }
}
