/*
 * Holds suggestion lists and server-supplied settings. The constructor clears the three lists and
 * loads isJ and its URL from preferences. On first launch it then seeds default keywords and
 * artists; on later launches it restores the lists saved as JSON. Last it starts getSuggestTop.
 * getSuggestTop and getDataInit each run on their own thread, post to a service and swap in
 * freshly built lists. They then set isGetSuggest once both requests have been tried, or isGetInfo
 * after a full parse. sortListKeyAndArtist orders both lists by usage counts kept in preferences.
 */
package android.download.music2.network;

import android.content.SharedPreferences;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.object.ArtistItem;
import android.download.music2.object.EcoItem;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcoSystem {
    /**
     * Default artist suggestions, added to listArt with the placeholder drawable on first launch
     * only.
     */
    public static final String SUGGEST_ARTISTS[] = new String[] {
            "Jon Worthy",
            "Renae",
            "Glow",
            "Newport",
            "Carter Vail",
            "Muaki",
            "Relax",
            "Podcast"
    };
    /**
     * Default keyword suggestions, copied into listKey on first launch only.
     */
    public static final String SUGGEST_KEY[] = new String[] {
        "Ocean",
            "Best of Summer",
            "Relax",
            "Best of October",
            "icd",
            "Happy",
            "Rock",
            "Electronic",
            "Jazz",
            "Hiphop",
            "Indie",
            "Classical",
            "Dance",
            "Dark",
            "Folk",
            "Metal",
            "Latin",
            "RnB",
            "Country"
    };
    /**
     * Restored from preferences at construction, then replaced by the top-song names once
     * getSuggestTop parses them.
     */
    public ArrayList<String> listKey = Lists.newArrayList();
    public ArrayList<ArtistItem> listArt = Lists.newArrayList();
    /**
     * Filled only by getDataInit, from the response's "moreApp" array.
     */
    public ArrayList<EcoItem> listEco = Lists.newArrayList();

    /**
     * isGetInfo becomes true only after getDataInit has parsed the whole response, including
     * "moreApp". isGetSuggest becomes true when getSuggestTop finishes, even if both of its
     * requests failed.
     */
    public boolean isGetInfo = false;
    public boolean isGetSuggest = false;

    /**
     * These defaults hold only until onCreate reads the stored values. getDataInit can overwrite
     * both and persist them.
     */
    public boolean isJ = true;
    public String urlJ = Utils.decodeBase64String("aHR0cHM6Ly9hcGkuamFtZW5kby5jb20vdjMuMC90cmFja3M/Y2xpZW50X2lkPWQ2ZjFiNDA3JmZvcm1hdD1qc29ucHJldHR5JmxpbWl0PTIwJm5hbWU9");

    /**
     * verNewest, urlDirect and updateMode are set only by getDataInit, when the response carries
     * them.
     */
    public int verNewest = 0;
    public String urlDirect = "";
    public int updateMode = 0;

    public String newest = "";
    public String title = "";
    public String content = "";
    public boolean option = true;

    public EcoSystem() {
        onCreate();
    }

    private void onCreate() {
        // Cleared first so that the seed and restore steps start from empty lists.
        listKey.clear();
        listArt.clear();
        listEco.clear();

        boolean isFirstOpen;
        isJ = MainApplication.getPref("PREF_ISJ").getBoolean("PREF_ISJ", true);
        // A stored URL, written by getDataInit from the server's "urlJ", takes precedence over the
        // built-in default.
        urlJ = MainApplication.getPref("PREF_ISJ").getString("PREF_ISJ_URL", Utils.decodeBase64String("aHR0cHM6Ly9hcGkuamFtZW5kby5jb20vdjMuMC90cmFja3M/Y2xpZW50X2lkPWQ2ZjFiNDA3JmZvcm1hdD1qc29ucHJldHR5JmxpbWl0PTIwJm5hbWU9"));

        isFirstOpen = MainApplication.getPref("PREF_FIRST_OPEN").getBoolean("PREF_FIRST_OPEN", true);
        if (isFirstOpen) {
            System.out.println("FIRST OPEN !!!!!! " + isFirstOpen);
            // The flag is committed before the defaults are seeded, so seeding happens on the
            // first construction only, even if later steps fail.
            MainApplication.getPref("PREF_FIRST_OPEN").edit().putBoolean("PREF_FIRST_OPEN", false).commit();

            initFirstOpenApp();
        } else {
            String strKey = MainApplication.getPref("PREF_SUGGEST").getString("PREF_SUGGEST_KEY", "");
            String strArt = MainApplication.getPref("PREF_SUGGEST").getString("PREF_SUGGEST_ARTIST", "");
            // An empty stored string means nothing was saved, so the list stays empty until
            // getSuggestTop fills it.
            if (strKey.length() > 0) {
                try {
                    JSONArray jArray = new JSONArray(strKey);
                    // A JSONException stops the loop at the failing element, and the entries read
                    // before it stay in the list.
                    for(int i = 0; i < jArray.length(); i++) {
                        listKey.add(jArray.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (strArt.length() > 0) {
                try {
                    JSONArray jArray = new JSONArray(strArt);
                    for(int i = 0; i < jArray.length(); i++) {
                        // Each stored element is read back as its own JSON object, which must
                        // carry name, img and url, the fields this ArtistItem is built from.
                        JSONObject obj = new JSONObject(jArray.getString(i));
                        ArtistItem item = new ArtistItem(obj.getString("name"), obj.getInt("img"), obj.getString("url"));
                        listArt.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Started after the preference loading above, so the two never write listKey and listArt
        // at the same time.
        getSuggestTop();
    }

    /**
     * Stores both lists as JSON strings under the keys onCreate reads back. commit writes each of
     * them synchronously, one after the other.
     */
    public void saveDataSuggest() {
        SharedPreferences pref = MainApplication.getPref("PREF_SUGGEST");
        pref.edit().putString("PREF_SUGGEST_KEY", MainApplication.context().gson.toJson(listKey).toString()).commit();
        pref.edit().putString("PREF_SUGGEST_ARTIST", MainApplication.context().gson.toJson(listArt).toString()).commit();
    }

    /**
     * Seeds the defaults in array order and saves them straight away, so the next launch restores
     * them from preferences even if getSuggestTop never succeeds.
     */
    public void initFirstOpenApp() {
        for (String item: SUGGEST_KEY) {
            listKey.add(item);
        }
        for (String item: SUGGEST_ARTISTS) {
            ArtistItem art = new ArtistItem(item, R.drawable.artist_0, "");
            listArt.add(art);
        }
        saveDataSuggest();
    }

    public void getDataInit() {
        // The request and its parsing run on a new thread, and the fields below are assigned from
        // that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Screen width, then height, sent as the "resolution" value.
                List<Integer> resolution = new ArrayList<Integer>();
                DisplayMetrics displayMetrics = MainApplication.context().getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                resolution.add(width);
                resolution.add(height);

                try {
                    JSONObject body = new JSONObject();
                    body.put("pkg", MainApplication.context().getPackageName());
                    body.put("version", "1.00");
                    body.put("version_code", 100);
                    // Device details sent with the request: the secure Android ID, the model and
                    // the brand.
                    body.put("did", Settings.Secure.getString(MainApplication.context().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                    body.put("model", Build.MODEL);
                    body.put("brand", Build.BRAND);
                    body.put("resolution", resolution);


                    String response = SongYApi.postUrl("https://app.service.example/info", body.toString());
                    JSONObject data = new JSONObject(response);

                    System.out.println("eco: " + data.toString());

                    // Each of these keys is optional. A missing or JSON-null value leaves the
                    // current field as it is.
                    if (!data.isNull("option")) {
                        option = data.getBoolean("option");
                    }
                    if (!data.isNull("newest")) {
                        newest = data.getString("newest");
                    }
                    if (!data.isNull("title")) {
                        title = data.getString("title");
                    }
                    if (!data.isNull("content")) {
                        content = data.getString("content");
                    }

                    // isJ and urlJ are also committed to preferences, so onCreate on the next
                    // launch starts from the server's values.
                    if (!data.isNull("isJ")) {
                        boolean isJ = data.getBoolean("isJ");
                        MainApplication.context().ecoSystem.isJ = isJ;
                        MainApplication.getPref("PREF_ISJ").edit().putBoolean("PREF_ISJ", isJ).commit();
                    }

                    if (!data.isNull("urlJ")) {
                        String urlJ = data.getString("urlJ");
                        MainApplication.context().ecoSystem.urlJ = urlJ;
                        MainApplication.getPref("PREF_ISJ").edit().putString("PREF_ISJ_URL", urlJ).commit();
                    }

                    if (!data.isNull("verNewest")) {
                        MainApplication.context().ecoSystem.verNewest = data.getInt("verNewest");
                    }
                    if (!data.isNull("urlDirect")) {
                        MainApplication.context().ecoSystem.urlDirect = data.getString("urlDirect");
                    }
                    if (!data.isNull("updateMode")) {
                        MainApplication.context().ecoSystem.updateMode = data.getInt("updateMode");
                    }

                    // "moreApp" is required. If it is missing, getJSONArray throws, and listEco
                    // and isGetInfo stay unchanged, although the fields above have already been
                    // applied.
                    JSONArray array = data.getJSONArray("moreApp");
                    ArrayList<EcoItem> morePkgs = Lists.newArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        morePkgs.add(new EcoItem(
                                array.getJSONObject(i).getString("text"),
                                array.getJSONObject(i).getString("img"),
                                array.getJSONObject(i).getString("url")));
                    }

                    // The new list is built in full before being assigned, so listEco is never
                    // seen half filled.
                    listEco = morePkgs;

                    isGetInfo = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Sorts both lists in place by usage counts read from preferences, where each key embeds the
     * artist name or the keyword.
     */
    public void sortListKeyAndArtist() {
        SharedPreferences pref = MainApplication.getPref("PREF_SUGGEST");
        // Most used entries first
        Collections.sort(listArt, new Comparator<ArtistItem>() {
            @Override
            public int compare(ArtistItem o1, ArtistItem o2) {
                // The key is the prefix with the artist's name in place of "%s". A name that has
                // never been counted reads as 0.
                int v1 = pref.getInt("PREF_COUNT_SUGGEST_ARTIST_%s".replace("%s", o1.name.toString()), 0);
                int v2 = pref.getInt("PREF_COUNT_SUGGEST_ARTIST_%s".replace("%s", o2.name.toString()), 0);
                // With a count of 5 for o1 and 2 for o2, this returns 2 - 5 = -3, so o1 sorts
                // first. Collections.sort is stable, so ties keep their current order.
                return v2 - v1;
            }
        });
        Collections.sort(listKey, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int v1 = pref.getInt("PREF_COUNT_SUGGEST_KEY_%s".replace("%s", o1), 0);
                int v2 = pref.getInt("PREF_COUNT_SUGGEST_KEY_%s".replace("%s", o2), 0);
                return v2 - v1;
            }
        });
    }

    public void getSuggestTop() {
        // Fetches top artists, then top songs, one after the other on a new thread. Each list is
        // replaced only if its response parses completely as a JSON array.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("pkg", MainApplication.context().getPackageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("getSuggestTop !!!");

                // The response is parsed below as a JSON array. Anything else throws, and listArt
                // keeps its restored or default contents.
                String response = SongYApi.postUrl("https://app2.service.example/topArtist", body.toString());

                try {
                    JSONArray array = new JSONArray(response);

                    ArrayList<ArtistItem> listTmp = Lists.newArrayList();
                    // Drops duplicate names and keeps the first one, so for "A", "B", "A" the list
                    // holds A, then B.
                    Map<String, Boolean> check = new HashMap<>();

                    for(int i = 0; i < array.length(); i++) {
                        if (!check.containsKey(array.getJSONObject(i).getString("name"))) {
                            check.put(array.getJSONObject(i).getString("name"), true);
                            // A missing or null "image" leaves the URL empty. Every entry gets the
                            // same placeholder drawable.
                            String img = "";
                            if (!array.getJSONObject(i).isNull("image")) {
                                img = array.getJSONObject(i).getString("image");
                            }
                            listTmp.add(new ArtistItem(array.getJSONObject(i).getString("name"), R.drawable.artist_0, img));
                        }
                    }

                    listArt = listTmp;

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                body = new JSONObject();
                try {
                    body.put("pkg", MainApplication.context().getPackageName());
                    body.put("region", MainApplication.context().getPackageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The top-song names replace listKey only if this response parses completely,
                // since a failure on any element skips the assignment.
                response = SongYApi.postUrl("https://app2.service.example/topSong", body.toString());

                try {
                    JSONArray array = new JSONArray(response);

                    ArrayList<String> listTmp = Lists.newArrayList();

                    for(int i = 0; i < array.length(); i++) {
                        listTmp.add(array.getJSONObject(i).getString("name"));
                    }

                    listKey = listTmp;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saves whatever the two lists hold at this point, whether new or restored. Any
                // exception here is printed, so isGetSuggest is still set.
                try {
                    saveDataSuggest();
                } catch (Exception e) {
                    System.out.println("Exception saveDataSuggest: " + e);
                }

                // Set once both requests have been tried, whatever their outcome.
                isGetSuggest = true;
            }
        }).start();
    }

    public void showPopup(String s) {
    }
}
