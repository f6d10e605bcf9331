/*
 * Reports a tap on a promoted link by wrapping the app's package, a fixed version and the link URL
 * in JSON, with the action "clickMini" or "click" depending on isMini. The JSON is posted through
 * SongYApi.postUrl on the calling thread. A JSON error prints its stack trace, and then nothing is
 * posted.
 */
package android.download.music2.network;

import android.download.music2.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EcoApi {
    public static void sendClickEco(String eco_url, boolean isMini) {
        try {
            JSONObject info = new JSONObject();
            info.put("pkg", MainActivity.getInstance().getPackageName());
            info.put("version", "1.00");
            info.put("version_code", 100);

            JSONObject data = new JSONObject();
            data.put("action", isMini ? "clickMini" : "click");
            data.put("info", info);
            data.put("url", eco_url);

            System.out.println("Click eco:" + data.toString());

            SongYApi.postUrl("https://app.service.example/ecoData", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
