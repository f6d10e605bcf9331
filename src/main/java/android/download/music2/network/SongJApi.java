/*
 * Searches tracks over HTTP and turns the JSON reply into TrackItem objects. getUrl performs a GET
 * and returns the body text. getDataJ runs getUrl on a new thread against the stored urlJ with the
 * query appended. It keeps the results only when the reply's header status is "success", then
 * hands the query and the list to the AsyncListener from that thread.
 */
package android.download.music2.network;

import android.download.music2.MainApplication;
import android.download.music2.object.TrackItem;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongJApi {
    /**
     * Called on the worker thread, not the UI thread, with the query being answered alongside the
     * tracks.
     */
    public interface AsyncListener{
        void onResult(String query, ArrayList<TrackItem> list);
    }

    /**
     * Builds a new OkHttpClient on each call, and try-with-resources closes the response after the
     * body is read. An IOException yields "", which the JSON parsing in getDataJ then rejects.
     */
    public static String getUrl(String url) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64)")
                .build();

        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            System.out.println("ERROR:" + e);
        }
        return "";
    }

    public static void getDataJ(String name, AsyncListener callBack) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query is appended unchanged to the stored base URL.
                String response = getUrl(MainApplication.context().ecoSystem.urlJ.concat(name));
                ArrayList<TrackItem> listTracks = Lists.newArrayList();

                try {
                    JSONObject data = new JSONObject(response);

                    // Requires a "headers" object with a "status" string. Any other status leaves
                    // the list empty.
                    String status = data.getJSONObject("headers").getString("status");

                    if (status.equals("success")) {

                        JSONArray dataTracks = data.getJSONArray("results");
                        for(int i = 0; i < dataTracks.length(); i++) {
                            JSONObject trackObject = dataTracks.getJSONObject(i);

                            // A remote id of 123 becomes "J_123".
                            String id = "J_".concat(trackObject.getString("id"));
                            String title = trackObject.getString("name");
                            String artist = trackObject.getString("artist_name");
                            trackObject.getString("album_name");
                            // Minutes, a colon, then the seconds padded with a zero to width two.
                            // For example, 250 s gives "4:10" and 3 s gives "0:03".
                            String dulation = String.format("%d", trackObject.getInt("duration") / 60) + ":" + String.format("%02d", trackObject.getInt("duration") % 60);
                            String url = trackObject.getString("audio");

                            listTracks.add(new TrackItem(id, title, artist, url, dulation, ""));
                        }
                     }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Parse J error: " + e);
                }

                // Also reached after a JSON error, in which case the list holds the tracks parsed
                // before the error, possibly none.
                callBack.onResult(name, listTracks);
            }
        }).start();
    }
}
