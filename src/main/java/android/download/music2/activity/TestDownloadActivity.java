/*
 * Downloads one fixed audio URL through the system DownloadManager and logs its status while the
 * download runs. onCreate asks for write permission and enqueues at once if it is already held;
 * otherwise onRequestPermissionsResult enqueues once the permission is granted. startDownload
 * keeps the returned id and starts a thread that polls getStatusMessage. onDownloadComplete sets
 * the volatile isDownloadCompleted flag when the broadcast carries that id, which ends the
 * polling. onDestroy unregisters both receivers and interrupts the thread.
 */
package android.download.music2.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class TestDownloadActivity extends AppCompatActivity {

    static final String URL_DOWNLOAD = "https://mp3l.jamendo.com/?trackid=998420&format=mp31&from=%2BaAMoIDTrJmFBcatL25U2g%3D%3D%7CQLfSWEMA4cVaQGLUtkxsgg%3D%3D";
    DownloadManager downloadManager;
    /**
     * Stays -1 until enqueue returns; a completion broadcast with no id extra also yields -1, so
     * it would match while no download has been enqueued.
     */
    long downloadID = -1;
    /**
     * Written by the receiver on the main thread and read by the polling thread; volatile makes
     * that write visible to the loop.
     */
    volatile boolean isDownloadCompleted = false;
    Thread trackingStatusThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission request is answered asynchronously; without the permission the download
        // is enqueued once onRequestPermissionsResult has it granted.
        requestStoragePermissionGranted();

        // Must be assigned before the startDownload call below, which enqueues on it.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            startDownload(URL_DOWNLOAD);

        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onNotificationClicked, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The tracking loop ends once this activity's own download has finished.
            if (id == downloadID) isDownloadCompleted = true;
            Toast.makeText(getApplicationContext(), "BroadcastReceiver OnReceive", Toast.LENGTH_LONG).show();
        }
    };

    private BroadcastReceiver onNotificationClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "BroadcastReceiver notification click", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onNotificationClicked);
        unregisterReceiver(onDownloadComplete);
        // trackingStatusThread is assigned by startDownload, which waits for the permission.
        if (trackingStatusThread != null) trackingStatusThread.interrupt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is ignored, and only the first grant result decides whether the
        // download starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            System.out.println("PERMISSION NOT GRANTED !!!");
        } else {
            startDownload(URL_DOWNLOAD);
        }
    }

    public void requestStoragePermissionGranted() {
        // Below API 23 the permission is granted at install, so nothing is requested; request code
        // 1 is used otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    public void startDownload(String url){
        // Reset so that a repeated call tracks the new download rather than ending at once.
        isDownloadCompleted = false;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Android Download Manager");
        request.setDescription("Android download using DownloadManager");
        // Saved as xx.mp3 in the public Downloads directory.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, "xx.mp3");
        // The id kept here is what onDownloadComplete and the polling thread compare against.
        downloadID = downloadManager.enqueue(request);
        startDownloadStatusTracking(downloadID);
    }

    public void startDownloadStatusTracking(long downloadID){
        // Replaces any earlier thread reference; the new thread polls the id passed in rather than
        // the field.
        trackingStatusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Queries and prints the status until isDownloadCompleted becomes true or the
                // thread is interrupted. The sleep comes after the loop, so it runs once when the
                // loop ends.
                while(!isDownloadCompleted && !Thread.currentThread().isInterrupted()){
                    System.out.println(getStatusMessage(downloadID));
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        trackingStatusThread.start();
    }

    public String getStatusMessage(long downloadId) {
        String statusMsg = "";
        // The query is filtered to one id; an empty cursor means no record exists and yields
        // NO_STATUS_INFO, and the cursor is closed on both paths.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor.moveToFirst()){
            statusMsg = downloadStatus(cursor);
        } else {
            statusMsg = "NO_STATUS_INFO";
        }
        cursor.close();

        return statusMsg;
    }

    public String downloadStatus(Cursor cursor){

        //column for download  status
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        //column for reason code if the download failed or paused
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        cursor.getInt(columnReason);

        String statusText = "";

        // Only failed, paused and pending have names here; running or successful downloads return
        // "Status:" followed by two spaces.
        switch(status){
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                break;

            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                break;

            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
        }

        return  "Status: "+statusText+" ";
    }
}
