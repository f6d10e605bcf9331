/*
 * Hosts the app's single ExoPlayer inside an Android service and connects it to a media-style
 * notification, a media session, audio effects and the activity's views. Other code drives it
 * mostly by sending intents through sendServiceIntent. SERVICE_PLAY_URL makes onStartCommand pick
 * a source for MainActivity's current song (a downloaded file, a cached stream, a direct URL or an
 * asynchronous lookup), queue it and then send SERVICE_ACTION_PLAY, which starts playback. The
 * static helpers change the current index, toggle play state and refresh every open fragment
 * through MainActivity.getInstance(), which holds the same player reference that onCreate stores
 * there. Effect on/off flags are kept in the PREF_STATE_APP preferences and reapplied when the
 * effects are created.
 */
package android.download.music2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.fragment.DescriptionAdapter;
import android.download.music2.network.SongYApi;
import android.download.music2.object.StateApp;
import android.download.music2.object.TrackItem;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import java.io.File;

public class PlayerService extends Service {
    /**
     * Read once when the class is loaded, so the application context must already be available
     * before any code touches PlayerService; every action string below is prefixed with it to keep
     * it within this app's namespace.
     */
    public static final String PACKAGE = MainApplication.context().getPackageName();
    public static final String ACTION_METADATA = PACKAGE + ".ACTION_METADATA";

    public static final String NOTIFICATION_ACTION = PACKAGE + ".NOTIFICATION_ACTION";


    public static final String SERVICE_ACTION_CONTENT_TRACK = PACKAGE + ".SERVICE_ACTION_CONTENT_TRACK";
    public static final String SERVICE_ACTION_CONTENT_TRACK_LIST = PACKAGE + ".SERVICE_ACTION_CONTENT_TRACK_LIST";
    public static final String SERVICE_ACTION_PLAY = PACKAGE + ".SERVICE_ACTION_PLAY";
    public static final String SERVICE_ACTION_START = PACKAGE + ".SERVICE_ACTION_START";
    /**
     * Key for the optional string extra; sendServiceIntent attaches it only when it is non-null,
     * and whether it is present also decides whether the service is started in the foreground.
     */
    public static final String SERVICE_EXTRA_STRING = PACKAGE + ".SERVICE_EXTRA_STRING";

    public static final String ACTION_PLAY = PACKAGE + ".ACTION_PLAY";
    public static final String ACTION_PAUSE = PACKAGE + ".ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = PACKAGE + ".ACTION_PREVIOUS";
    public static final String ACTION_NEXT = PACKAGE + ".ACTION_NEXT";
    public static final String ACTION_STOP = PACKAGE + ".ACTION_STOP";

    /**
     * Action that makes onStartCommand resolve and queue the current song of MainActivity's list;
     * handleNextSong and handlePrevSong send it after moving the index.
     */
    public static final String SERVICE_PLAY_URL = PACKAGE + ".SERVICE_PLAY_URL";

    // ======= BEGIN FOR SERVICE =======
    public int FOREGROUND_SERVICE_NOTIFICATION_ID = 101;
    /**
     * Handed to every client in onBind; getService returns this instance so in-process callers can
     * reach player and the effect methods directly.
     */
    public MyLocalBinder binder = new MyLocalBinder();
    /**
     * Created in onCreate and also copied into MainActivity's player field, which the static
     * helpers below use.
     */
    public SimpleExoPlayer player;
    private PlayerNotificationManager playerNotificationManager;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;

    /**
     * The three effects are built on the player's audio session in initEqualizer and stay null
     * until then, which is why the state setters check for null.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;

    // ======= END FOR SERVICE =========

    public static boolean isOreoPlus() {
        // Android 8.0 is the level where startForegroundService and notification channels were
        // introduced.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Starts this service with the given action. With an extra it uses a plain startService;
     * without one it uses startForegroundService on Android 8.0 and later, so the
     * SERVICE_ACTION_PLAY and SERVICE_PLAY_URL intents sent in this class, which pass null, are
     * foreground starts.
     */
    public static void sendServiceIntent(Context context,
                                         String action, String extra) {
        System.out.println("action:" + action);
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        if(extra != null) {
            intent.putExtra(SERVICE_EXTRA_STRING, extra);
            context.startService(intent);
        } else {
            if (isOreoPlus()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }
    // ======= PlayerService METHOD ==========
    public void setStateBassBosst(boolean isPlay) {
        // Bass boost and virtualizer share one preference key, apart from the equalizer's, and
        // come back enabled together in the next initEqualizer.
        if(bassBoost != null && virtualizer != null) {
            MainApplication ma = MainApplication.context();
            SharedPreferences pref = ma.getPref("PREF_STATE_APP");
            SharedPreferences.Editor editor = pref.edit();
            // commit writes synchronously before the effects change, so the stored flag matches
            // what initEqualizer will restore.
            editor.putBoolean("PREF_STATE_APP_BASS",isPlay).commit();
            bassBoost.setEnabled(isPlay);
            virtualizer.setEnabled(isPlay);
        }
    }

    /**
     * Stores the equalizer flag under its own key and applies it at once; before initEqualizer has
     * run, the call does nothing and does not save the flag either.
     */
    public void setStateEqualizer(boolean isPlay) {
        if(equalizer != null) {
            MainApplication ma = MainApplication.context();
            SharedPreferences pref = ma.getPref("PREF_STATE_APP");
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("PREF_STATE_APP_EQ",isPlay).commit();
            equalizer.setEnabled(isPlay);
        }
    }

    /**
     * Index 0 sets the bass boost strength and any other index sets the virtualizer strength; both
     * use the platform's 0 to 1000 scale, and the int is narrowed to short before it reaches the
     * effect.
     */
    public void updateBassBoost(int index, int val) {
        if(bassBoost != null && virtualizer != null) {
            if (index == 0) {
                bassBoost.setStrength((short) val);
            } else {
                virtualizer.setStrength((short) val);
            }
        }
    }

    /**
     * Sets one band's level by scaling val over the band range: min is the lowest level and max is
     * the width of the range, so the level is val * width + min. With a range of -1500 to 1500
     * millibels, min is -1500 and max is 3000, so val 0 gives -1500 and val 1 gives 1500. The
     * equalizer must already exist, so call this only after initEqualizer.
     */
    public void updateEqualizer(int index, int val) {
        short min = equalizer.getBandLevelRange()[0];
        short max = (short) (equalizer.getBandLevelRange()[1] - min);
        System.out.println("min:" + min + " max:" + max);
        short equalizerBandNumber = 0;
        // equalizerBandNumber is updated in the loop step, so inside the body it always equals i;
        // an index at or past getNumberOfBands changes no band.
        for (int i = 0; i < equalizer.getNumberOfBands(); i++, equalizerBandNumber = (short) i) {
            if (i == index) {
                equalizer.setBandLevel(equalizerBandNumber, (short) (val * max + min));
                break;
            }
        }
    }


    /**
     * The effects attach to the player's audio session, so the player must already exist; onCreate
     * calls this last for that reason. Bass boost and virtualizer read the same flag, so they start
     * enabled or disabled together; the equalizer reads its own.
     */
    public void initEqualizer() {
        // The first argument is the effect priority; all three effects share it and the same
        // session id, so they act on this player's output.
        equalizer = new Equalizer(1, player.getAudioSessionId());
        bassBoost = new BassBoost(1, player.getAudioSessionId());
        virtualizer = new Virtualizer(1, player.getAudioSessionId());

        MainApplication ma = MainApplication.context();
        SharedPreferences pref = ma.getPref("PREF_STATE_APP");
        // Both flags default to false, so on a fresh install all effects start disabled.
        equalizer.setEnabled(pref.getBoolean("PREF_STATE_APP_EQ", false));
        bassBoost.setEnabled(pref.getBoolean("PREF_STATE_APP_BASS", false));
        virtualizer.setEnabled(pref.getBoolean("PREF_STATE_APP_BASS", false));
    }
    // ======= PlayerService CALLBACK ==========
    @Override
    public void onCreate() {
        super.onCreate();
        // metadataIntentFilter is built as a field holding ACTION_METADATA; these four actions are
        // added before it is registered below, and the receiver only logs them.
        metadataIntentFilter.addAction("com.google.android.exoplayer.next");
        metadataIntentFilter.addAction("com.google.android.exoplayer.prev");
        metadataIntentFilter.addAction("com.google.android.exoplayer.play");
        metadataIntentFilter.addAction("com.google.android.exoplayer.pause");

        // 1. Create a default TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());

        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        player.addListener(new PlayerEventListener());
        // With REPEAT_MODE_ALL the player wraps from the last queued item back to the first
        // instead of ending.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The activity keeps the same player reference so the static helpers and the views can
        // control it; this line, and the activity context used below, require MainActivity to
        // exist before the service is created.
        MainActivity.getInstance().player = player;
        // The noisy-audio broadcast comes from the system, so it needs a normal registration,
        // while metadata broadcasts stay inside the app and go through LocalBroadcastManager;
        // onDestroy undoes both.
        registerReceiver(audioNoisyReceiver, noisyAudioIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(metadataReceiver, metadataIntentFilter);

        System.out.println("Oncreate PlayerService");
        // Notification
        playerNotificationManager = new PlayerNotificationManager(
                this,
                getChannelId(),
                FOREGROUND_SERVICE_NOTIFICATION_ID,
                new DescriptionAdapter()
        );
        // The notification manager posts the player notification under
        // FOREGROUND_SERVICE_NOTIFICATION_ID, the same id that startForeground uses for
        // SERVICE_ACTION_START, so both share one notification slot.
        playerNotificationManager.setPlayer(player);
        playerNotificationManager.setUseStopAction(false);
        playerNotificationManager.setColorized(true);
        playerNotificationManager.setColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.bkgd_notification));
        playerNotificationManager.setUsePlayPauseActions(true);
        playerNotificationManager.setUseChronometer(true);
        // Play, pause and skip taps in the notification are dispatched through
        // PlayerNotificationManagerListener instead of going straight to the player.
        playerNotificationManager.setControlDispatcher(new PlayerNotificationManagerListener());
        mediaSession = new MediaSessionCompat(MainActivity.getInstance(), "MEDIA_SESSION_TAG");
        mediaSession.setActive(true);
        // Giving the notification the session token lets the system show it as a media
        // notification linked to this session.
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // The navigator publishes the player's timeline as the session queue. getMediaDescription
        // ignores windowIndex, so every entry is described with the current song's id, title and
        // artist and the same ic_song artwork.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                Bundle extras = new Bundle();
                // getBitmap requires ic_song to be a bitmap drawable.
                Bitmap bitmap = getBitmap(MainActivity.getInstance(), R.drawable.ic_song);
                extras.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                extras.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
                return new MediaDescriptionCompat.Builder()
                        .setMediaId(MainActivity.getInstance().curList.song.id)
                        .setIconBitmap(bitmap)
                        .setTitle(MainActivity.getInstance().curList.song.title)
                        .setDescription(MainActivity.getInstance().curList.song.artist)
                        .setExtras(extras)
                        .build();
            }
        });
        mediaSessionConnector.setPlayer(player);

        // Must come after the player is built, because the effects bind to its audio session id.
        initEqualizer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the action selects the branch; the extra string is never read here.
        if(intent.getAction().equals(PlayerService.SERVICE_PLAY_URL)) {
            // Playback is held off while a new source loads. Each loading path below ends by
            // sending SERVICE_ACTION_PLAY, which comes back through this method to
            // handleActionPlay.
            player.setPlayWhenReady(false);
            if(MainActivity.getInstance().curList.song != null) {
                // A finished download takes priority, and its path replaces the song's path.
                // Otherwise, if the song is still downloading, the path recorded for it in
                // songsDownload is used. When neither applies, the download button is reset.
                TrackItem downloadedSong = MainActivity.getInstance().stateApp.checkSongInDownload(MainActivity.getInstance().curList.song.id);
                if(downloadedSong == null) {
                    if(MainActivity.getInstance().stateApp.songsDownload.containsKey(MainActivity.getInstance().curList.song.id)) { // check queue
                        MainActivity.getInstance().curList.song.path = MainActivity.getInstance().stateApp.songsDownload.get(MainActivity.getInstance().curList.song.id).path;
                    } else if (MainActivity.getInstance().playerFragment != null) {
                        MainActivity.getInstance().playerFragment.btnDownload.setBackgroundResource(R.drawable.btn_download_0);
                    }
                } else {
                    MainActivity.getInstance().curList.song.path = downloadedSong.path;
                }

                if (MainActivity.getInstance().playerFragment != null) {
                    MainActivity.getInstance().playerFragment.checkDownloadState(false);
                }

                // The local file is used only when the path is non-empty and exists on disk;
                // otherwise the song is streamed.
                File file = new File(MainActivity.getInstance().curList.song.path);
                if (MainActivity.getInstance().curList.song.path.length() > 0 && file.exists()) {
                    System.out.println("path valid");
                    if (MainActivity.getInstance().playerFragment != null)
                        MainActivity.getInstance().playerFragment.btnDownload.setBackgroundResource(R.drawable.btn_download_1);
                    // setMediaItem replaces the whole queue, so the count becomes 1 and the seek
                    // goes to index 0; the streaming branches append instead and then seek to the
                    // new last item.
                    player.setMediaItem(MediaItem.fromUri(MainActivity.getInstance().curList.song.path));
                    player.seekTo(player.getMediaItemCount() - 1, 0);
                    player.prepare();
                    sendServiceIntent(MainActivity.getInstance(), SERVICE_ACTION_PLAY, null);
                } else {
                    if (URLUtil.isValidUrl(MainActivity.getInstance().curList.song.urlStream)) {
                        System.out.println("x2");
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stream goes through the activity's cached media source on
                                // the UI thread; this branch returns right after posting the
                                // runnable, before the source is set.
                                player.setMediaSource(MainActivity.getInstance().cacheData.getMediaSource(MainActivity.getInstance().curList.song.urlStream));
                                player.seekTo(player.getMediaItemCount() - 1, 0);
                                player.prepare();
                                sendServiceIntent(MainActivity.getInstance(), SERVICE_ACTION_PLAY, null);
                            }
                        });
                        return Service.START_NOT_STICKY;
                    } else {
                        // When this flag is set, the song's own url is played directly and stored
                        // through setUrlStream under the song's id, with no lookup.
                        if (MainApplication.context().ecoSystem.isJ) {
                            MainActivity.getInstance().curList.setUrlStream(MainActivity.getInstance().curList.song.id, MainActivity.getInstance().curList.song.url);
                            // An empty player gets setMediaItem; otherwise the item is appended so
                            // earlier items stay in the timeline, and seeking to
                            // getMediaItemCount() - 1 selects the new one. For example, with two
                            // items already queued, the new one becomes index 2.
                            if (player.getMediaItemCount() == 0) {
                                player.setMediaItem(MediaItem.fromUri(MainActivity.getInstance().curList.song.url));
                            } else {
                                player.addMediaItem(MediaItem.fromUri(MainActivity.getInstance().curList.song.url));
                            }
                            player.seekTo(player.getMediaItemCount() - 1, 0);
                            player.prepare();
                            sendServiceIntent(MainActivity.getInstance(), SERVICE_ACTION_PLAY, null);
                            return Service.START_NOT_STICKY;
                        }
                        // Resolve the stream URL first, then queue it on the UI thread
                        SongYApi.AsyncParseListener listener = new SongYApi.AsyncParseListener() {
                                    @Override
                                    public void onResult(String id, String result) {
                                        // The stream is stored under the id that was requested,
                                        // which may no longer be the current song if the user
                                        // skipped while the lookup was running; it is then not
                                        // played.
                                        MainActivity.getInstance().curList.setUrlStream(id, result);
                                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!id.equals(MainActivity.getInstance().curList.song.id)) return;
                                                if (player.getMediaItemCount() == 0) {
                                                    player.setMediaItem(MediaItem.fromUri(result));
                                                } else {
                                                    player.addMediaItem(MediaItem.fromUri(result));
                                                }
                                                player.seekTo(player.getMediaItemCount() - 1, 0);
                                                player.prepare();
                                                sendServiceIntent(MainActivity.getInstance(), SERVICE_ACTION_PLAY, null);
                                            }
                                        });
                                    }
                                };
                        // getDataY resolves the stream for the song id asynchronously; this method
                        // returns START_NOT_STICKY without waiting, and playback starts from the
                        // listener.
                        SongYApi.getDataY(MainActivity.getInstance().curList.song.id, listener);
                    }
                }
            } else {
                // BACK HOME
                MainActivity.getInstance().onClickButtonBack();
            }
        } else if(intent.getAction().equals(SERVICE_ACTION_CONTENT_TRACK)) {
        } else if(intent.getAction().equals(SERVICE_ACTION_CONTENT_TRACK_LIST)) {
            System.out.println("SERVICE_ACTION_CONTENT_TRACK_LIST !!!");
        } else if(intent.getAction().equals(SERVICE_ACTION_PLAY)) {
            handleActionPlay();
        } else if(intent.getAction().equals(SERVICE_ACTION_START)) {
            // startForeground needs a notification on a channel; an empty one built on
            // getChannelId is enough to promote the service, and the player notification later
            // uses the same id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.getInstance(), getChannelId());
            Notification notification = builder.build();
            startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
        }
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // another intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Starts or resumes whatever was prepared, then lets the activity run its checkRate step.
     */
    public void handleActionPlay() {
        player.setPlayWhenReady(true);
        MainActivity.getInstance().checkRate();
    }

    /**
     * Same append-then-seek pattern as the streaming branches of onStartCommand, for a caller that
     * already has a URL; playback starts through SERVICE_ACTION_PLAY.
     */
    public void playSong(String url) {
        if (player.getMediaItemCount() == 0) {
            player.setMediaItem(MediaItem.fromUri(url));
        } else {
            player.addMediaItem(MediaItem.fromUri(url));
        }
        player.seekTo(player.getMediaItemCount() - 1, 0);
        player.prepare();
        sendServiceIntent(MainActivity.getInstance(), SERVICE_ACTION_PLAY, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Below Android 8.0 channels do not exist and the empty id is ignored. From 8.0 on, the
     * channel is created on each call, and creating a channel that already exists does not reset
     * the user's settings for it.
     */
    private String getChannelId() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("my_service", "My Background Service");
        }
        return channelId;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {

        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Pauses when the system reports that audio is about to become noisy, as when headphones are
     * unplugged; nothing changes if the player is already paused.
     */
    BroadcastReceiver audioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
                if (player.isPlaying())
                    player.setPlayWhenReady(false);
            }
        }
    };

    IntentFilter noisyAudioIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    IntentFilter metadataIntentFilter = new IntentFilter(ACTION_METADATA);
    /**
     * ACTION_METADATA makes the notification manager rebuild the notification, which asks
     * DescriptionAdapter for a fresh title, text and art; the other four actions are only logged.
     */
    private BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("OnReceived Broadcast Play Service !!!");
            if (ACTION_METADATA == intent.getAction()) {
                playerNotificationManager.invalidate();
            }
            if (intent.getAction() == "com.google.android.exoplayer.next") {
                System.out.println("ACTION NEXT");
            } else if (intent.getAction() == "com.google.android.exoplayer.prev") {
                System.out.println("ACTION_PREVIOUS");

            } else if (intent.getAction() == "com.google.android.exoplayer.pause") {
                System.out.println("ACTION_PAUSE");
            } else if (intent.getAction() == "com.google.android.exoplayer.play") {
                System.out.println("ACTION_PLAY");
            }
        }
    };

    /**
     * Builds a PendingIntent back to this service for control codes 0 to 3. The code is also the
     * request code, so each action gets its own PendingIntent; any other code returns null.
     */
    private PendingIntent playbackAction(int action) {
        System.out.println("playbackAction: " + action);
        Intent intent = new Intent(this, PlayerService.class);

        switch (action) {
            case 0: // play
                intent.setAction(ACTION_PLAY);
                return PendingIntent.getService(this, action, intent, 0);
            case 1: // pause
                intent.setAction(ACTION_PAUSE);
                return PendingIntent.getService(this, action, intent, 0);
            case 2: // next
                intent.setAction(ACTION_NEXT);
                return PendingIntent.getService(this, action, intent, 0);
            case 3: // previous
                intent.setAction(ACTION_PREVIOUS);
                return PendingIntent.getService(this, action, intent, 0);
        }
        return null;
    }

    /**
     * Moves the current list one song forward, or keeps the same index under REPEAT_ONE so the
     * same song is reloaded. It then asks the service to load that song through SERVICE_PLAY_URL
     * and refreshes the visible views. The repeat mode defaults to REPEAT_NONE when none was
     * saved, and the new index is passed to setIdx as is.
     */
    public static void handleNextSong() {
        MainApplication ma = MainApplication.context();
        SharedPreferences pref = ma.getPref("PREF_STATE_APP");
        int repeat = pref.getInt("PREF_STATE_APP_REPEAT", StateApp.REPEAT_NONE);
        System.out.println("state repeat: " + repeat);
        if (repeat == StateApp.REPEAT_ONE) {
            MainActivity.getInstance().curList.setIdx(MainActivity.getInstance().curList.idx);
        } else {
            MainActivity.getInstance().curList.setIdx(MainActivity.getInstance().curList.idx + 1);
        }
        sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_PLAY_URL, null);
        // updatePlayerView runs right after the intent is sent, not after the new source is
        // prepared.
        updatePlayerView();
    }

    /**
     * Mirror of handleNextSong that steps back one index; under REPEAT_ONE it reloads the current
     * song instead.
     */
    public static void handlePrevSong() {
        MainApplication ma = MainApplication.context();
        SharedPreferences pref = ma.getPref("PREF_STATE_APP");
        int repeat = pref.getInt("PREF_STATE_APP_REPEAT", StateApp.REPEAT_NONE);
        if (repeat == StateApp.REPEAT_ONE) {
            MainActivity.getInstance().curList.setIdx(MainActivity.getInstance().curList.idx);
        } else {
            MainActivity.getInstance().curList.setIdx(MainActivity.getInstance().curList.idx - 1);
        }
        sendServiceIntent(MainActivity.getInstance(), PlayerService.SERVICE_PLAY_URL, null);
        updatePlayerView();
    }

    /**
     * Runs on the UI thread and toggles based on getPlayWhenReady rather than isPlaying, so a
     * player that is buffering with playWhenReady set gets paused. Pausing also clears the
     * activity's isRunSleep flag.
     */
    public static void handlePlayPause() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (MainActivity.getInstance().player != null) {
                    if (MainActivity.getInstance().player.getPlayWhenReady() == true) {
                        MainActivity.getInstance().isRunSleep = false;
                        MainActivity.getInstance().player.setPlayWhenReady(false);
                    } else {
                        MainActivity.getInstance().player.setPlayWhenReady(true);
                    }
                    MainActivity.getInstance().player.getPlaybackState();
                }
            }
        });
    }

    /**
     * Always pauses, on the UI thread; does nothing if the activity has no player yet.
     */
    public static void handlePause() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (MainActivity.getInstance().player != null) {
                    MainActivity.getInstance().player.setPlayWhenReady(false);
                }
            }
        });
    }


    /**
     * Pushes the current song's title, artist and thumbnail into each open view that shows it: the
     * player, search, play-by-theme and folder fragments and the activity's own mini player. A
     * view is skipped when it is null or when there is no current song. While playing, the
     * exo_play button is hidden. Any exception is logged and stops the remaining updates.
     */
    public static void updatePlayerView() {
        try {
            if (MainActivity.getInstance().playerFragment != null && MainActivity.getInstance().curList.song != null) {
                MainActivity.getInstance().playerFragment.txtSong.setText(MainActivity.getInstance().curList.song.title);
                MainActivity.getInstance().playerFragment.txtArtist.setText(MainActivity.getInstance().curList.song.artist);
                MainActivity.getInstance().playerFragment.updateThumbnail();
            }

            if (MainActivity.getInstance().searchFragment != null && MainActivity.getInstance().curList.song != null) {
                MainActivity.getInstance().searchFragment.txtSong.setText(MainActivity.getInstance().curList.song.title);
                MainActivity.getInstance().searchFragment.txtArtist.setText(MainActivity.getInstance().curList.song.artist);
                // UI Refactor
                if(MainActivity.getInstance().player.isPlaying()) {
                    if(MainActivity.getInstance().searchFragment.rootView != null) {
                        View vPlayPause = MainActivity.getInstance().searchFragment.rootView.findViewById(R.id.exo_play);
                        vPlayPause.setVisibility(View.GONE);
                    }
                }
                MainActivity.getInstance().searchFragment.updateThumbnail();
            }

            // UI UPDATE
            if (MainActivity.getInstance().txtSong != null && MainActivity.getInstance().curList.song != null) {
                MainActivity.getInstance().txtSong.setText(MainActivity.getInstance().curList.song.title);
                MainActivity.getInstance().txtArtist.setText(MainActivity.getInstance().curList.song.artist);
                if(MainActivity.getInstance().player.isPlaying()) {
                    View vPlayPause = MainActivity.getInstance().findViewById(R.id.exo_play);
                    vPlayPause.setVisibility(View.GONE);
                }
                MainActivity.getInstance().updateThumbnail();
            }

            // UI UPDATE
            if (MainActivity.getInstance().playByThemeFragment != null && MainActivity.getInstance().curList.song != null) {
                MainActivity.getInstance().playByThemeFragment.txtSong.setText(MainActivity.getInstance().curList.song.title);
                MainActivity.getInstance().playByThemeFragment.txtArtist.setText(MainActivity.getInstance().curList.song.artist);
                if(MainActivity.getInstance().player.isPlaying()) {
                    if(MainActivity.getInstance().playByThemeFragment.rootView != null) {
                        View vPlayPause = MainActivity.getInstance().playByThemeFragment.rootView.findViewById(R.id.exo_play);
                        vPlayPause.setVisibility(View.GONE);
                    }
                }
                MainActivity.getInstance().playByThemeFragment.updateThumbnail();
            }

            // UI UPDATE
            if (MainActivity.getInstance().folderFragment != null && MainActivity.getInstance().curList.song != null) {
                MainActivity.getInstance().folderFragment.txtSong.setText(MainActivity.getInstance().curList.song.title);
                MainActivity.getInstance().folderFragment.txtArtist.setText(MainActivity.getInstance().curList.song.artist);
                if(MainActivity.getInstance().player.isPlaying()) {
                    if(MainActivity.getInstance().folderFragment.rootView != null) {
                        View vPlayPause = MainActivity.getInstance().folderFragment.rootView.findViewById(R.id.exo_play);
                        vPlayPause.setVisibility(View.GONE);
                    }

                }
                MainActivity.getInstance().folderFragment.updateThumbnail();
            }
        } catch (Exception e) {
            System.out.println("Catch updatePlayerView: " + e);
        }
    }

    /**
     * Sets the play button to the pause image when playWhenReady is set and to the play image
     * otherwise; only the player is checked, so the player fragment must exist whenever the player
     * does.
     */
    public static void checkStatePlayPause() {
        if(MainActivity.getInstance().player != null) {
            if (MainActivity.getInstance().player.getPlayWhenReady()) {
                MainActivity.getInstance().playerFragment.btnPlay.setBackgroundResource(R.drawable.btn_pause);
            } else {
                MainActivity.getInstance().playerFragment.btnPlay.setBackgroundResource(R.drawable.btn_play);
            }
        }
    }


    /**
     * The resource must be a bitmap drawable; the cast fails for other drawable kinds, such as
     * vectors.
     */
    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Tears down in roughly the reverse order of onCreate: receivers first, then the notification
     * is detached from the player, the session is released and the player is freed; each effect is
     * released only if it was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(audioNoisyReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);
        // Setting the player to null makes the notification manager cancel the player
        // notification.
        playerNotificationManager.setPlayer(null);
        mediaSession.release();
        mediaSessionConnector.setPlayer(null);
        player.release();

        if(equalizer != null) {
            equalizer.release();
        }
        if(bassBoost != null) {
            bassBoost.release();
        }
        if(virtualizer != null) {
            virtualizer.release();
        }
    }

    // Always reports the URL as valid
    public boolean checkURLValid(String url) {
        return true;
    }

    /**
     * Returned from onBind; callers in the same process cast the IBinder to this type and call
     * getService to get the running instance.
     */
    public class MyLocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

}
