package android.download.music2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.download.music2.activity.MainActivity;
import android.download.music2.activity.SplashActivity;
import android.download.music2.adapter.SearchResultAdapter;
import android.download.music2.service.PlayerService;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import device.MediaStoreProvider;

/**
 * The device's part under Robolectric, which records activity and service starts but runs none:
 * it launches the app from its launcher activity, answers the storage permission request as a user
 * would, and creates PlayerService and hands it its start intents and its binder.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> main;
    public final BackendServer server;
    public ServiceController<PlayerService> playerService;
    private boolean created;
    private int startId = 0;

    /** The device of the running test, shut down after it. */
    static Device current;

    public Device() throws Exception {
        current = this;
        server = BackendServer.start();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        newService();
    }

    /** A PlayerService not yet created, whose binder a bindService call will be handed. */
    private void newService() {
        playerService = Robolectric.buildService(PlayerService.class);
        created = false;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), playerService.get().onBind(null));
    }

    /** Closes the app and starts it again from its launcher, on the same storage and settings. */
    public MainActivity relaunch() {
        shutdown();
        newService();
        return launch(true);
    }

    /** Starts SplashActivity and waits, as its polling does, until it opens MainActivity. */
    public MainActivity launch(boolean allowStorage) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            // Each poll waits as long for the splash's background requests as it does on a device.
            sleep(100);
            idle(Duration.ofMillis(100));
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity did not open MainActivity");
        }
        main = Robolectric.buildActivity(MainActivity.class, next).create();
        services();
        main.start().postCreate(null).resume().visible();
        splash.pause().stop().destroy();
        answerPermissions(allowStorage);
        pump();
        return main.get();
    }

    /**
     * Copies one of the backend's audio files onto the emulated storage as dir/title.mp3 and adds
     * it to the media store, as the device's media scanner would.
     */
    public File addMusic(File dir, String audio, String title, String artist, String album) throws Exception {
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        Files.copy(Paths.get("stubs/server/data/audio", audio), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The media store's rows for a file path. */
    public int mediaRows(File file) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor.getCount();
        }
    }

    /** Closes the app and stops its service, so that nothing of it plays on into the next test. */
    public void shutdown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (created) {
            playerService.destroy();
        }
    }

    /** Answers the last permission request with Allow or Deny, then runs the app's callback. */
    public void answerPermissions(boolean allow) {
        Activity activity = main.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The system's permission screen that the request opened is done with.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Creates PlayerService on its first start or bind, then delivers each start intent. */
    public boolean services() {
        ShadowApplication shadow = shadowOf(app);
        boolean any = false;
        if (!created && !shadow.getBoundServiceConnections().isEmpty()) {
            create();
            any = true;
        }
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            any = true;
            if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(PlayerService.class.getName())) {
                continue;
            }
            create();
            if (intent.getAction() != null) {
                playerService.withIntent(intent).startCommand(0, ++startId);
            }
        }
        return any;
    }

    private void create() {
        if (!created) {
            created = true;
            // onCreate runs first; the binder reaches its connection when the main looper runs.
            playerService.create();
        }
    }

    /** Runs the main looper and the device's services until neither has anything left to do. */
    public void pump() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!services()) {
                return;
            }
        }
    }

    /** Lets time pass on the main looper, then pumps. */
    public void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }

    /** Pumps until the condition holds, giving background threads real time; fails after 10 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
            idle(Duration.ofMillis(20));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view as a tap would, then pumps. */
    public void click(View view) {
        view.performClick();
        pump();
    }

    /** The row at position in the RecyclerView with that id under root, laid out. */
    public static View item(View root, int recyclerId, int position) {
        return ((RecyclerView) root.findViewById(recyclerId))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens Search from the bottom bar and runs the keyboard's search action for query. */
    public void search(String query) {
        click(main.get().findViewById(R.id.layout_search));
        main.get().searchFragment.searchBar.setText(query);
        main.get().searchFragment.searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search results", () -> main.get().searchFragment.recyclerViewKeyword.getAdapter()
                instanceof SearchResultAdapter);
        idle(Duration.ofMillis(100));
    }

    /** Searches query and taps the first result, which opens the player. */
    public void playFirstResult(String query) {
        search(query);
        click(item(main.get().searchFragment.rootView, R.id.recycle_keyword, 0));
    }

    /** The texts of the visible TextViews under root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
