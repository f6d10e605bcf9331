/*
 * Static helpers for decoding and cleaning strings, converting durations between milliseconds and
 * clock text, checking connectivity, driving the soft keyboard and toasts, and starting music
 * downloads. Several helpers reach shared state through MainActivity.getInstance(), including
 * stateApp.downloadQueue and stateApp.downloadList, so they need that activity instance to be set
 * before they are called. On the download path, checkDownloadQueue takes the head of the queue and
 * passes it to startDownloadMusic. That method works out a download URL and hands it with the file
 * name and item data to a new DownloadMusicService.
 */
package android.download.music2;

import android.app.Activity;
import android.content.Context;
import android.download.music2.activity.MainActivity;
import android.download.music2.network.SongYApi;
import android.download.music2.object.Constant;
import android.download.music2.object.DownloadItem;
import android.download.music2.object.TrackItem;
import android.download.music2.service.DownloadMusicService;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.api.client.util.Base64;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    // replaces literal \xNN escape sequences and escaped backslashes
    public static String decodeStringHexa(String ss){
        // The doubled-backslash replacement runs last, so a backslash pair that collapses to one
        // backslash cannot form a new \xNN sequence for the earlier steps to decode.
        return ss.replace("\\x7b",  "{")
                .replace("\\x7d", "}")
                .replace("\\x22", "\"")
                .replace("\\x5b", "[")
                .replace("\\x5d", "]")
                .replace("\\x3d", "=")
                .replace("\\x27", "\'")
                .replace("\\\\", "\\");
    }

    public static boolean isSupportWeb(String url){
        // Matching is by plain substring, so a suffix anywhere in the URL counts; an empty suffix
        // array gives false.
        for (String suff : Constant.EXPIRE_SUFFIX_ARRAY) {
            if(url.contains(suff)){
                return true;
            }
        }
        return false;
    }

    public static final String getURLMatch(String text) {
        // The pattern is anchored at both ends, so find either matches the whole text or nothing.
        // Host letters must be lowercase for a match.
        String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(text);
       if(m.find()){
           return m.group(0);
       }
        return "";
    }

    public static int getRandomIcon() {
        Random random = new Random();
        // nextInt(13) yields 0 to 12, one index for each of the 13 drawables below, so the lookup
        // stays in bounds.
        int rand = random.nextInt(13);
        int[] logo = {R.drawable.artist_0,R.drawable.artist_1,R.drawable.artist_2,R.drawable.artist_3,
        R.drawable.artist_4,R.drawable.artist_5,R.drawable.artist_6,R.drawable.artist_7,R.drawable.artist_8,R.drawable.artist_9,
        R.drawable.artist_10,R.drawable.artist_11,R.drawable.artist_12};
        return logo[rand];
    }

    public static String convertDuration(long duration) {
        try {
            long hour = duration / 3600000;

            // For example, 3725000 ms gives hour 1, 125000 left over, min 2, se 5, and returns
            // "1:2:05". Minutes are not zero-padded, except that zero minutes show as "00".
            duration = duration - 3600000 * hour;

            long min = duration / (60 * 1000);

            String strMin = String.valueOf(min);
            if (strMin.equals("0")) {
                strMin = "00";
            }
            // Seconds are the remainder after whole minutes and are zero-padded to two digits;
            // hours are never padded.
            long se = (duration - (min * 60000)) / 1000;

            String strSe = se < 10 ? "0" + se : String.valueOf(se);

            if (hour > 0) {
                return hour + ":" + strMin + ":" + strSe;
            }
            return strMin + ":" + strSe;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null instead of a string if anything in the conversion throws.
            return null;
        }
    }

    public static long convertDuration(File file){
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(file.getAbsolutePath());
        String out =metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The retriever is released before the parse, and a failure to release is only logged.
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The metadata duration is in milliseconds. A file without it gives 0.
        return out == null ? 0 : Integer.parseInt(out);
    }

    public static long convertDuration(String time){
        String[] units = time.split(":"); //will break the string up into an array
        for(int i=0;i<units.length;i++){
            System.out.println(units[i]);
        }
        // For example, "1:02:05" gives 3600 + 120 + 5 = 3725 seconds and returns 3725000. "2:30"
        // takes the two-part branch and returns 150000. Any other number of parts returns 0.
        if(units.length==3){
            int hours = Integer.parseInt(units[0]); //first element
            int minutes = Integer.parseInt(units[1]); //second element
            int seconds = Integer.parseInt(units[2]); //third element
            int duration = 60 * 60 * hours + 60 * minutes + seconds; //add up our values
            return (duration*1000);
        }
        else if(units.length==2){
            int minutes = Integer.parseInt(units[0]); //first element
            int seconds = Integer.parseInt(units[1]); //second element
            int duration = 60 * minutes + seconds; //add up our values
            return (duration*1000);
        }
        return 0;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and the null check stops the
        // isConnected call in that case.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean isInternetAvailable() {
        try {
            // The lookup is a DNS resolution. The resolved address is never equal to a String, so
            // the method returns true whenever the name resolves and false only on
            // UnknownHostException.
            return !InetAddress.getByName("www.google.com").equals("");
        } catch (UnknownHostException e) {
            return false;
        }
    }

    public static ArrayList<String> getArrListFromJsonArr(JSONArray jsonArray){
        ArrayList<String> arrayList = Lists.newArrayList();
        try {
            // If a JSONException stops the loop, the elements read before it are still returned.
            for (int i=0;i<jsonArray.length();i++){
                arrayList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public static void showToast(Activity activity, String s){
        Toast.makeText(activity,s,Toast.LENGTH_SHORT).show();
    }

    public static void showKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current visibility, so this shows the keyboard only
        // when it is hidden.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    public static void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly; the toggle
        // has no effect if it is already hidden.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public static ImageView cropCircleWithRandomIcon(ImageView ic){
        Glide.with(MainActivity.getInstance()).load(getRandomIcon()).circleCrop().into(ic);
        return ic;
    }

    public static String removeSpecialCharInPath(String inp){
        // For example, "a/b.c|d*e" becomes "a b c d&e". Only one pass removes double spaces, so a
        // run of four spaces ends up as two.
        return inp.replaceAll("/"," ")
                .replaceAll("\\.", " ")
                .replaceAll("\\|", " ")
                .replaceAll("\\*","&")
                .replaceAll("  "," ")
                .trim();
    }


    public static void checkDownloadQueue() {
        System.out.println("checkDownloadQueue: ");
        if(MainActivity.getInstance().stateApp.downloadQueue.size()==0){
            System.out.println("sz = 0, return");
            return;
        }
        System.out.println("sz != 0, download");
        // The head item is started before it is removed. In the non-isJ branch the start is
        // asynchronous, so removal does not wait for the download.
        DownloadItem downloadItem = MainActivity.getInstance().stateApp.downloadQueue.get(0);
        startDownloadMusic(downloadItem.id,downloadItem.name,downloadItem.dataItem);
        MainActivity.getInstance().stateApp.downloadQueue.remove(0);
    }

    public static boolean checkCanDownload() {
        for (Map.Entry<String,Integer> me :
                MainActivity.getInstance().stateApp.downloadList.entrySet()) {
            // Any single entry in the downloading state blocks a new download; an empty map allows
            // one.
            if(me.getValue() == Constant.STATE_DOWNLOADING){
                return false;
            }
        }
        return true;
    }

    public static void addDownloadQueue(String id,String name,String dataItem){
        // Starts the download at once; the queue is not touched.
        startDownloadMusic(id,name,dataItem);
    }
    public static void startDownloadMusic(String id,String fileName,String dataItem){
        System.out.println("startDownloadMusic: " + fileName);
        // The isJ branch downloads the url of the track in dataItem and ignores id. An invalid
        // URL in either branch skips the download.
        if (MainApplication.context().ecoSystem.isJ) {
            String url = MainApplication.gson().fromJson(dataItem, TrackItem.class).url;
            if (URLUtil.isValidUrl(url)) {
                new DownloadMusicService().execute(url,fileName,dataItem);
            }
        } else {
            // Only the response string is used as the download URL; the path argument of the
            // callback is ignored.
            SongYApi.getDataY(id, new SongYApi.AsyncParseListener() {
                @Override
                public void onResult(String path, String response) {
                    if (URLUtil.isValidUrl(response)) {
                        new DownloadMusicService().execute(response,fileName,dataItem);
                    }
                }
            });
        }
    }
    public static void renameFolder(String fileName) {
        File folderDownload = new File(Constant.PATH_DOWNLOAD + "Music Downloader Free");
        // The target folder is created first because renameTo cannot move into a directory that
        // does not exist.
        if (!folderDownload.exists()) {
            folderDownload.mkdirs();
        }
        File folder = new File(MainApplication.context().getExternalCacheDir()
                + "/Music Downloader Folder/" + fileName);
        // The boolean result of renameTo is ignored, so a failed move leaves the file in the cache
        // folder without notice.
        folder.renameTo(new File(Constant.PATH_DOWNLOAD + "Music Downloader Free/" + fileName));
    }
    public static String encodeBase64String(String s){
        // An empty string is returned unchanged without encoding.
        if(s.equals("")) return s;
        // Line breaks that the encoder may insert are stripped, so the result is one line; for
        // example, "hi" becomes "aGk=".
        return Base64.encodeBase64String(s.getBytes()).replaceAll("\n","");
    }
    public static String decodeBase64String(String s){
        if(s.equals("")) return s;
        byte[] b = Base64.decodeBase64(s);
        // Decoded bytes are read as UTF-8, while encodeBase64String uses the platform default
        // charset from getBytes.
        return new String(b, StandardCharsets.UTF_8);
    }
}
