/*
 * Downloads one track in the background and registers it as a local song. doInBackground hands its
 * url, title and JSON track data to beginDownload. beginDownload removes any earlier copy of the
 * same file name from two folders and from MediaStore, then starts a PRDownloader download into
 * the external cache directory. When PRDownloader reports completion, Utils.renameFolder is
 * called, and insertMetadataSongDownload adds a MediaStore audio row, stores the song in the
 * downloaded playlist and download map of MainActivity's shared stateApp, and refreshes any open
 * fragments. saveBitmap is a separate helper that writes an image into MediaStore.
 */
package android.download.music2.service;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.download.music2.MainApplication;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.Constant;
import android.download.music2.object.TrackItem;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class DownloadMusicService extends AsyncTask<String, String, String> {
    private DownloadManager downloadManager;
    private long downloadID;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Expects exactly three parameters in this order: download url, track title and the track as
     * TrackItem JSON; fewer than three throws ArrayIndexOutOfBoundsException. beginDownload only
     * starts the download, so this returns null before the file arrives, and onPostExecute
     * receives null.
     */
    @Override
    protected String doInBackground(String... params) {

        beginDownload(params[0], params[1], params[2]);

        return null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
    }


    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * A Toast must be shown on a looper thread, so it is posted to the main looper, since callers
     * may be running on a background thread.
     */
    private void errorDownload() {
        Handler handler = new Handler(MainActivity.getInstance().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.getInstance().getApplicationContext(), "Error !!",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Turns a finished download into a library entry. The file name is rebuilt from the JSON title
     * with the same sanitizing as beginDownload and looked up under the "Music Downloader Free"
     * folder. If no such file exists the method does nothing and shows no error.
     */
    public void insertMetadataSongDownload(String dataSong) {
        TrackItem song = MainApplication.gson().fromJson(dataSong, TrackItem.class);
        song.title = Utils.removeSpecialCharInPath(song.title);
        File file = new File(Constant.PATH_DOWNLOAD + "Music Downloader Free", song.title + ".mp3");
        Log.d("file after: ", "" + file);

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.TITLE, song.title);
            // An empty album falls back to the artist name, so ALBUM is never stored empty; a null
            // album throws here, outside the try below.
            if (song.album.equals("")) {
                values.put(MediaStore.Audio.Media.ALBUM, song.artist);
            } else {
                values.put(MediaStore.Audio.Media.ALBUM, song.album);
            }
            values.put(MediaStore.Audio.Media.ARTIST, song.artist);
            // YEAR is the current calendar year at insert time, not a value taken from the track.
            values.put(MediaStore.Audio.Media.YEAR, "" + Calendar.getInstance().get(Calendar.YEAR));
            values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Audio.Media.DURATION, Utils.convertDuration(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MainActivity.getInstance().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri is only logged; the code still goes on to query it in the try below.
            if (uri == null) {
                Log.e("ContentValues", "downloadQ: uri is null, quitting operation and returning");
            } else {
                Log.e("ContentValues", "downloadQ: uri=" + uri);
            }

            // Any exception in this block is printed and reported with the error toast; the song
            // is then neither added to the list nor marked downloaded.
            try {
                // Reads back the row just inserted to get its MediaStore id and stored path, which
                // are then kept on the song. The result of moveToFirst is not checked, so an empty
                // cursor or a missing column raises inside the try.
                Cursor cur = MainActivity.getInstance().getContentResolver().query(uri, null,
                        null, null, null);
                cur.moveToFirst();
                song.idLocal = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                song.path = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
                cur.close();

                // addSongToList returns the updated list, which replaces the stored one; the
                // string key names the saved downloaded-songs playlist.
                MainActivity.getInstance().stateApp.songsDownload = MainActivity.getInstance().stateApp.
                        addSongToList(MainActivity.getInstance().stateApp.songsDownload, "PREF_PLAYLIST_DOWNLOADED_SONG", song.id, song.title, song.artist, song.album,
                                song.duration, song.path, song.url, song.playlist, song.idLocal);

                // Marks the song as downloaded, the counterpart of the STATE_NOT_DOWNLOAD that
                // beginDownload sets when it deletes an older copy.
                MainActivity.getInstance().stateApp.downloadList.put(song.id, Constant.STATE_DOWNLOADED);

                refreshUIWhenDownloaded();
            } catch (Exception e) {
                System.out.println("Exception downloadQ: " + e);
                errorDownload();
            }

            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Custom method to save a bitmap into the MediaStore.
     *
     * @param context     Caller application's context.
     * @param bitmap      Bitmap to be saved.
     * @param format      Format to be used for the compression.
     * @param mimeType    MIME type to be used for the saved image.
     * @param displayName Name to be used for the image.
     * @return Uri of the saved image.
     */
    public Uri saveBitmap(
            @NonNull final Context context,
            @NonNull final Bitmap bitmap,
            @NonNull final Bitmap.CompressFormat format,
            @NonNull final String mimeType,
            @NonNull final String displayName) throws IOException {

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH places the image in the DCIM folder; this column exists from API 29 on.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        final ContentResolver resolver = context.getContentResolver();
        Uri uri = null;

        try {
            // The record is created first so that its uri can be opened for writing; any failure
            // after this point reaches the catch with a non-null uri.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            // try-with-resources closes the stream before the uri is returned, so the bytes are
            // fully written by the time the caller gets it.
            try (final OutputStream stream = resolver.openOutputStream(uri)) {
                if (stream == null)
                    throw new IOException("Failed to open output stream.");

                // 95 is the compression quality on a 0–100 scale; lossless formats such as PNG
                // ignore it.
                if (!bitmap.compress(format, 95, stream))
                    throw new IOException("Failed to save bitmap.");
            }

            return uri;

        } catch (IOException e) {

            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }

            // The same IOException is rethrown after cleanup, so callers see the original message.
            throw e;
        }
    }

    /**
     * Each fragment reference is null until that screen exists, so only fragments that are present
     * are refreshed. The search list is redrawn with its own current state, query and result, so
     * it keeps showing what it already showed.
     */
    public void refreshUIWhenDownloaded() {
        if (MainActivity.getInstance().playerFragment != null) {
            MainActivity.getInstance().playerFragment.checkDownloadState(false);
        }
        if (MainActivity.getInstance().playByThemeFragment != null) {
            MainActivity.getInstance().playByThemeFragment.updateRecycleView();
        }
        if (MainActivity.getInstance().searchFragment != null) {
            MainActivity.getInstance().searchFragment.updateRecycleView(MainActivity.getInstance().
                    searchFragment.curState, MainActivity.getInstance().searchFragment.
                    curDataSearch, MainActivity.getInstance().searchFragment.curDataResult);
        }
    }

    private void beginDownload(String url, String title, String data) {
        final String fileName = Utils.removeSpecialCharInPath(title) + ".mp3";


        // Any earlier copy under "Music Downloader Folder" is deleted from disk and from
        // MediaStore, and the song is marked not downloaded, so a repeated download starts clean.
        File file = new File(Constant.PATH_DOWNLOAD + "Music Downloader Folder", fileName);
        if (file.exists()) {
            System.out.println("file exist, delete!!!");
            file.delete();

            // getContentUriForPath picks the MediaStore audio table for that path, and the delete
            // removes rows whose stored DATA path matches the file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            MainActivity.getInstance().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            MainActivity.getInstance().localTrack.updateData();
            TrackItem song = MainApplication.gson().fromJson(data, TrackItem.class);
            MainActivity.getInstance().stateApp.downloadList.put(song.id, Constant.STATE_NOT_DOWNLOAD);
        }

        // The same cleanup is done for the "Music Downloader Free" folder, which is where
        // insertMetadataSongDownload later expects the finished file.
        File file2 = new File(Constant.PATH_DOWNLOAD + "Music Downloader Free", fileName);
        if (file2.exists()) {
            System.out.println("file exist, delete!!!");
            file2.delete();

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file2.getAbsolutePath());
            MainActivity.getInstance().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file2.getAbsolutePath()});
            MainActivity.getInstance().localTrack.updateData();
            TrackItem song = MainApplication.gson().fromJson(data, TrackItem.class);
            MainActivity.getInstance().stateApp.downloadList.put(song.id, Constant.STATE_NOT_DOWNLOAD);
        }

        System.out.println("file: " + file);

        // The second initialize supplies a config with the database enabled. This lets
        // PRDownloader keep download state so that paused downloads can resume.
        PRDownloader.initialize(MainActivity.getInstance().getApplicationContext());
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(MainActivity.getInstance().getApplicationContext(), config);
        // The file is written under the external cache directory, not under
        // Constant.PATH_DOWNLOAD. The listeners below are invoked later, after start has returned.
        PRDownloader.download(url, MainApplication.context().getExternalCacheDir() + "/Music Downloader Folder", fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        Log.d("download ", "on Start");
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Log.d("download ", "on Pause");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Log.d("download ", "on Cancel");
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                        // The percentage is currentBytes * 100 / totalBytes in long arithmetic, so
                        // the product does not overflow. For example, 2,500,000 of 5,000,000 bytes
                        // logs "50% of 5000000".
                        long progres = progress.currentBytes;
                        int total = (int) progress.totalBytes;
                        Log.d("download ", "" + progres * 100 / total + "% of " + total);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.d("download ", "on finish");
                        // renameFolder must run before insertMetadataSongDownload, because that
                        // method only registers the song if the file is found in the "Music
                        // Downloader Free" folder.
                        Utils.renameFolder(fileName);

                        insertMetadataSongDownload(data);
                        MainActivity.getInstance().localTrack.updateData();
                        MainActivity.getInstance().checkInter();
                        Log.d("download ", "on finish 2");
                        // The options screen, if it is present, is told whether the download
                        // succeeded: true here, false in onError.
                        if (MainActivity.getInstance().optionsFragment != null) {
                            MainActivity.getInstance().optionsFragment.callBackDownload(true);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // On error only the log and the options callback happen; the download map
                        // and the library are left as they were.
                        Log.d("download ", "on Error: " + error);
                        if (MainActivity.getInstance().optionsFragment != null) {
                            MainActivity.getInstance().optionsFragment.callBackDownload(false);
                        }
                    }
                });
    }
}
