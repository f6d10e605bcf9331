package android.download.music2.network;

import android.download.music2.Utils;
import android.download.music2.object.Constant;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's POST helper and the other track source (used while ecoSystem.isJ is false):
 * suggestions, search and stream links. Its addresses come from Constant's encoded fields.
 */
public class SongYApi {
    public interface AsyncListener {
        void onResult(ArrayList<String> arr);

        void onResult(JSONArray arr);
    }

    public interface AsyncParseListener {
        void onResult(String id, String result);
    }

    /**
     * Posts jsonBody as JSON and returns the response body, or "" on failure like SongJApi.getUrl.
     */
    public static String postUrl(String url, String jsonBody) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", Constant.agent)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonBody))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            System.out.println("ERROR:" + e);
        }
        return "";
    }

    /**
     * Suggestions for what is typed; the answer is [query, [suggestion, ...]].
     */
    public static void getSearchQuery(String query, AsyncListener callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = Lists.newArrayList();
                try {
                    String response = SongJApi.getUrl(Utils.decodeBase64String(Constant.urlQuery) + encode(query));
                    list = Utils.getArrListFromJsonArr(new JSONArray(response).getJSONArray(1));
                } catch (JSONException e) {
                    System.out.println("Parse query error: " + e);
                }
                callBack.onResult(list);
            }
        }).start();
    }

    /**
     * Tracks found for the query, as objects with id, title, artist, duration and thumbnail, read
     * from the initial data that the search page embeds.
     */
    public static void getSearchSong(String query, AsyncListener callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                try {
                    String page = SongJApi.getUrl(Utils.decodeBase64String(Constant.urlSearch) + encode(query));
                    collectVideos(extractJson(page, "ytInitialData = "), result);
                } catch (JSONException e) {
                    System.out.println("Parse search error: " + e);
                }
                callBack.onResult(result);
            }
        }).start();
    }

    /**
     * The stream link of a track: the first audio format of the page's player response that
     * carries a plain url, or "" when there is none.
     */
    public static void getDataY(String id, AsyncParseListener callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    String page = SongJApi.getUrl(Utils.decodeBase64String(Constant.urlVideo) + id);
                    JSONObject streaming = ((JSONObject) extractJson(page, "ytInitialPlayerResponse = ")).getJSONObject("streamingData");
                    for (String key : new String[]{"adaptiveFormats", "formats"}) {
                        JSONArray formats = streaming.optJSONArray(key);
                        for (int i = 0; formats != null && i < formats.length() && url.isEmpty(); i++) {
                            JSONObject format = formats.getJSONObject(i);
                            if (format.optString("mimeType").startsWith("audio/") && format.has("url")) {
                                url = format.getString("url");
                            }
                        }
                    }
                } catch (JSONException | ClassCastException e) {
                    System.out.println("Parse data error: " + e);
                }
                callBack.onResult(id, url);
            }
        }).start();
    }

    /**
     * Reads the JSON value assigned after marker in a page, either written out or as a quoted
     * string with \xNN escapes.
     */
    static Object extractJson(String page, String marker) throws JSONException {
        int start = page.indexOf(marker);
        if (start < 0) {
            throw new JSONException("no " + marker);
        }
        start += marker.length();
        if (page.charAt(start) == '\'') {
            String escaped = page.substring(start + 1, page.indexOf("';", start + 1));
            return new JSONTokener(Utils.decodeStringHexa(escaped)).nextValue();
        }
        return new JSONTokener(page.substring(start)).nextValue();
    }

    /**
     * Walks the data and adds every video entry that has a length, in page order.
     */
    static void collectVideos(Object node, JSONArray result) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                collectVideos(((JSONArray) node).get(i), result);
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            JSONObject video = object.optJSONObject("videoRenderer");
            if (video != null && video.has("lengthText")) {
                JSONArray thumbnails = video.getJSONObject("thumbnail").getJSONArray("thumbnails");
                JSONObject track = new JSONObject();
                track.put("id", video.getString("videoId"));
                track.put("title", video.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text"));
                track.put("artist", video.getJSONObject("ownerText").getJSONArray("runs").getJSONObject(0).getString("text"));
                track.put("duration", video.getJSONObject("lengthText").getString("simpleText"));
                track.put("thumbnail", thumbnails.getJSONObject(thumbnails.length() - 1).getString("url"));
                result.put(track);
                return;
            }
            JSONArray names = object.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                collectVideos(object.get(names.getString(i)), result);
            }
        }
    }

    private static String encode(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return query;
        }
    }
}
