/*
 * Keeps the app's music state in memory and writes each change to SharedPreferences so it survives
 * a restart. That state covers all known songs, downloaded songs, named playlists, recent plays
 * and searches, and the shuffle and repeat settings. The constructor restores repeat, shuffle and
 * the two recent lists, and getSongAndPlaylistWhenOpenApp then rebuilds the song maps and
 * playlists from their preference files. Songs and playlists link both ways: a TrackItem's
 * playlist field names its lists, each entry in lists holds song ids, and actionSongWithPlaylist
 * updates both sides together. Most mutators persist with commit, so each call does synchronous
 * disk work.
 */
package android.download.music2.object;

import android.content.SharedPreferences;
import android.download.music2.MainApplication;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateApp {
    /**
     * Action codes compared by value in actionWithPlaylist and actionSongWithPlaylist.
     */
    public static int ACTION_ADD = 0;
    public static int ACTION_REMOVE = 1;
    public static  int ACTION_RENAME = 2;

    /**
     * Repeat modes; setRepeat wraps any value above REPEAT_ALL back to REPEAT_NONE, so adding one
     * to the current mode cycles NONE, ONE, ALL, NONE.
     */
    public static int REPEAT_NONE = 0;
    public static int REPEAT_ONE = 1;
    public static int REPEAT_ALL = 2;


    public Map<String,TrackItem> recentPlay = new HashMap<>();
    /**
     * Song ids of recent plays, newest first, persisted as a JSON array under
     * PREF_STATE_APP_RECENT_LIST.
     */
    public ArrayList<String> recentPlayList = Lists.newArrayList();
    /**
     * Search strings, newest first, persisted under PREF_STATE_APP_RECENT_SEARCH.
     */
    public ArrayList<String> recentSearch = Lists.newArrayList();
    public ArrayList<DownloadItem> downloadQueue = Lists.newArrayList();
    /**
     * All known songs keyed by song id, mirrored in the PREF_PLAYLIST_ALL_SONG file with one JSON
     * object per id.
     */
    public Map<String,TrackItem> songs = new HashMap<>();
    /**
     * Downloaded songs keyed by song id, mirrored in PREF_PLAYLIST_DOWNLOADED_SONG; each item's
     * idLocal is matched against local track ids.
     */
    public Map<String,TrackItem> songsDownload = new HashMap<>();

    /**
     * Playlist name to ordered song ids, mirrored in PREF_PLAYLIST_ALL_LIST as one JSON array per
     * name.
     */
    public Map<String,ArrayList<String>> lists = new HashMap<>();
    /**
     * Download state per song id, holding Constant values such as STATE_NOT_DOWNLOAD.
     */
    public Map<String,Integer> downloadList = new HashMap<>();
    public boolean shuffer = false;
    public int repeat = REPEAT_NONE;



    public StateApp(){
        onCreate();
    }
    /**
     * An empty stored string skips parsing, and malformed JSON is printed while keeping any
     * elements added before the error. Elements are appended, so calling this a second time
     * duplicates both recent lists.
     */
    public void onCreate() {
        SharedPreferences pref = MainApplication.context().getPref("PREF_STATE_APP");
        this.repeat = pref.getInt("PREF_STATE_APP_REPEAT",REPEAT_NONE);
        this.shuffer = pref.getBoolean("PREF_STATE_APP_SHUFFER",false);
        String strJson = pref.getString("PREF_STATE_APP_RECENT_LIST", "");
        if(strJson.length() > 0){
            try {
                JSONArray jsonArray = new JSONArray(strJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element goes through toString, so non-string JSON values are kept as
                    // their text form.
                    recentPlayList.add(jsonArray.get(i).toString());
                }
            } catch (JSONException errorkey) {
                errorkey.printStackTrace();

            }

        }
        String strJsonSearch = pref.getString("PREF_STATE_APP_RECENT_SEARCH", "");
        if(strJsonSearch.length() > 0){
            try {
                JSONArray jsonArray = new JSONArray(strJsonSearch);
                for (int i = 0; i < jsonArray.length(); i++) {
                    recentSearch.add(jsonArray.get(i).toString());
                }
            } catch (JSONException errorkey) {
                errorkey.printStackTrace();

            }

        }
    }

    /**
     * Rebuilds songs, songsDownload and lists from their preference files. On the first launch it
     * also seeds songs from the device's local tracks and creates Favourite and Recent. Playlists
     * are loaded last so that actionSongWithPlaylist can find their songs in songs.
     */
    public void getSongAndPlaylistWhenOpenApp(){
        System.out.println("getSongAndPlaylistWhenOpenApp");

        SharedPreferences prefFirstGetLocal = MainApplication.context().getPref("PREF_FIRST_GET_LOCAL");
        if(prefFirstGetLocal.getBoolean("PREF_FIRST_GET_LOCAL",true)){
            System.out.println("PREF_FIRST_GET_LOCAL !!!!!! ");
            // The flag is cleared before seeding, so local tracks are imported only once even if
            // the seeding below throws.
            prefFirstGetLocal.edit().putBoolean("PREF_FIRST_GET_LOCAL",false).commit();
            addLocalSongToList();
        }

        // getAll returns every entry in the file; each value is the JSON object that addSongToList
        // wrote under the song id.
        Map<String, ?> allSongMap = MainApplication.context().getPref("PREF_PLAYLIST_ALL_SONG").getAll();
        Iterator it = allSongMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String songID = (String) pair.getKey();
            String value = pair.getValue().toString();
            try {
                JSONObject jObj = new JSONObject(value);
                ArrayList<String> listplay = null;
                // Optional fields default to an empty string, or to null for playlist; title,
                // artist, album and duration are read with getString, so a missing one throws and
                // that song is skipped with a log line.
                String path = jObj.isNull("path") ? "" : jObj.getString("path");
                String url = jObj.isNull("url") ? "" : jObj.getString("url");
                listplay = jObj.isNull("playlist")? null : Utils.getArrListFromJsonArr(jObj.getJSONArray("playlist"));
                String idLocal = jObj.isNull("idLocal")? "" : jObj.getString("idLocal");
                // addSongToList also rewrites the same preference entry, so loading re-serializes
                // every song.
                songs = addSongToList(songs,"PREF_PLAYLIST_ALL_SONG",songID,jObj.getString("title"),jObj.getString("artist"),jObj.getString("album"),jObj.getString("duration"),path,url,listplay,idLocal);
            } catch (JSONException errorkey) {
                Log.d("Error", errorkey.toString());

            }
        }
        Map<String, ?> allSongMapDownload= MainApplication.context().getPref("PREF_PLAYLIST_DOWNLOADED_SONG").getAll();
        Iterator itDownload = allSongMapDownload.entrySet().iterator();
        while (itDownload.hasNext()) {
            Map.Entry pair = (Map.Entry)itDownload.next();
            String songID = (String) pair.getKey();
            String value = pair.getValue().toString();
            try {
                JSONObject jObj = new JSONObject(value);
                String path = jObj.isNull("path") ? "" : jObj.getString("path");
                String url = jObj.isNull("url") ? "" : jObj.getString("url");
                ArrayList<String> listplay = jObj.isNull("playlist")? null : Utils.getArrListFromJsonArr(jObj.getJSONArray("playlist"));
                String  idLocal = jObj.isNull("idLocal")? "" : jObj.getString("idLocal");
                songsDownload = addSongToList(songsDownload,"PREF_PLAYLIST_DOWNLOADED_SONG",songID,jObj.getString("title"),jObj.getString("artist"),jObj.getString("album"),jObj.getString("duration"),path,url,listplay,idLocal);
            } catch (JSONException errorkey) {
                Log.d("Error", errorkey.toString());

            }
        }

        Map<String, ?> allListMap = MainApplication.context().getPref("PREF_PLAYLIST_ALL_LIST").getAll();
        Iterator itList = allListMap.entrySet().iterator();
        while (itList.hasNext()) {
            Map.Entry pair = (Map.Entry)itList.next();
            String listName = (String) pair.getKey();
            String value = pair.getValue().toString();
            try {
                // Each value is a JSON array of song ids.
                JSONArray jArr = new JSONArray(value);
                ArrayList<String> listSongID = Utils.getArrListFromJsonArr(jArr);
                // For a new name, listSongID itself becomes the stored list, so each id below is
                // already in it. actionSongWithPlaylist therefore takes its else branch and
                // changes nothing for ADD, only rewriting both preference entries; the song side
                // depends on the playlist field loaded with the song.
                lists = actionWithPlaylist(lists,listName,listSongID,ACTION_ADD,"");
                for (int i = 0; i<listSongID.size();i++){
                    actionSongWithPlaylist(listSongID.get(i),listName,ACTION_ADD);
                }
            } catch (JSONException errorkey) {
                Log.d("Error allPlaylistMap", errorkey.toString());

            }
        }
    }

    /**
     * Linear scan of downloaded songs, returning the first whose idLocal equals the argument, or
     * null when none does. With several matches, HashMap iteration order decides which one is
     * returned.
     */
    public TrackItem checkSongInDownload(String idLocal){
        for (Map.Entry<String,TrackItem> entry: songsDownload.entrySet()){
            if(entry.getValue().idLocal.equals(idLocal)){
                return entry.getValue();
            }
        }
        return null;
    }
    /**
     * Adds every local track whose id is not yet in songs, then makes sure empty Favourite and
     * Recent lists exist. It reads MainActivity's instance, so the activity and its localTrack
     * must be ready first.
     */
    public void addLocalSongToList(){
        for (int i = 0; i <  MainActivity.getInstance().localTrack.list.size(); i++){
            TrackItem item = MainActivity.getInstance().localTrack.list.get(i);
            if(!songs.containsKey(item.id)){
                songs = addSongToList(songs,"PREF_PLAYLIST_ALL_SONG",item.id,item.title,item.artist,item.album,item.duration,item.path,item.url,item.playlist,item.idLocal);

            }

        }
        if(!lists.containsKey("Favourite")){
            ArrayList<String> listSongID = Lists.newArrayList();
            lists = actionWithPlaylist(lists,"Favourite",listSongID,ACTION_ADD,"");
        }
        if(!lists.containsKey("Recent")){
            ArrayList<String> listSongID = Lists.newArrayList();
            lists = actionWithPlaylist(lists,"Recent",listSongID,ACTION_ADD,"");
        }
    }


    /**
     * Applies a playlist-level action and returns listMap. ACTION_ADD only creates an absent name,
     * while ACTION_REMOVE and ACTION_RENAME only act on an existing one; any other combination
     * returns the map unchanged. The remove and rename branches read lists rather than listMap,
     * and callers pass lists itself.
     */
    public Map<String,ArrayList<String>> actionWithPlaylist(Map<String,ArrayList<String>> listMap,String name,ArrayList<String> list,int action,String newName){
        System.out.println("actionWithPlaylist: " + name);
        if(!listMap.containsKey(name)){
            if(action == ACTION_ADD){
                listMap.put(name,list);
                // The caller's array object is stored as is, so later changes to it also change
                // the playlist.
                MainApplication.context().getPref("PREF_PLAYLIST_ALL_LIST").edit().putString(name,MainApplication.context().gson.toJson(list).toString()).commit();
            }
        }else {
            if(action == ACTION_REMOVE){
                Log.d("removw",name);
                // iterate over a copy, since removing songs shrinks the playlist
                ArrayList<String> songIds = new ArrayList<>(lists.get(name));
                for (int i = 0;i<songIds.size();i++){
                    // With ACTION_REMOVE each song in songs is unlinked on both sides and
                    // persisted; ids missing from songs are skipped.
                    actionSongWithPlaylist(songIds.get(i),name,action);
                }
                listMap.remove(name);
                MainApplication.context().getPref("PREF_PLAYLIST_ALL_LIST").edit().remove(name).commit();
            }else if(action == ACTION_RENAME){
                // The new key is written before the old one is removed. An existing list under
                // newName is overwritten. Each known song's playlist field takes the new name too.
                for (String idSong : lists.get(name)) {
                    if (songs.containsKey(idSong)) {
                        // replaceAll swaps every occurrence in the song's playlist field, e.g.
                        // renaming Road to Drive turns [Favourite, Road] into [Favourite, Drive].
                        Collections.replaceAll(songs.get(idSong).playlist, name, newName);
                        MainApplication.context().getPref("PREF_PLAYLIST_ALL_SONG").edit().putString(idSong,MainApplication.context().gson.toJson(songs.get(idSong)).toString()).commit();
                    }
                }
                SharedPreferences pref = MainApplication.context().getPref("PREF_PLAYLIST_ALL_LIST");
                pref.edit().putString(newName,MainApplication.context().gson.toJson(lists.get(name)).toString()).commit();
                pref.edit().remove(name).commit();
                // Put must come before remove: when listMap is lists, removing name first would
                // make lists.get(name) return null here.
                listMap.put(newName,lists.get(name));
                listMap.remove(name);
            }

        }
        return listMap;
    }

    /**
     * Links or unlinks one song and one playlist on both sides, acting only if the list exists and
     * the song is in songs. ACTION_ADD applies only when neither side has the link, and
     * ACTION_REMOVE applies when either side has it. Both preference entries are rewritten
     * whenever the first check passes, even if nothing changed.
     */
    public void actionSongWithPlaylist(String idSong,String curListName,int action){
        if(lists.containsKey(curListName) &&songs.containsKey(idSong)){
            if(songs.get(idSong).playlist.indexOf(curListName) == -1 &&lists.get(curListName).indexOf(idSong) == -1){
                if (action == ACTION_ADD){
                    songs.get(idSong).playlist.add(curListName);
                    lists.get(curListName).add(idSong);
                }
            }else {
                if(action == ACTION_REMOVE){
                    // remove(Object) drops only the first matching entry on each side.
                    songs.get(idSong).playlist.remove(curListName);
                    lists.get(curListName).remove(idSong);
                }
            }
            MainApplication.context().getPref("PREF_PLAYLIST_ALL_SONG").edit().putString(idSong,MainApplication.context().gson.toJson(songs.get(idSong)).toString()).commit();
            MainApplication.context().getPref("PREF_PLAYLIST_ALL_LIST").edit().putString(curListName,MainApplication.context().gson.toJson(lists.get(curListName)).toString()).commit();
        }

    }

    /**
     * Replaces the song with this id in listMap, writes it as JSON under id in the preference file
     * named by key, and returns listMap. With a null key the old entry is removed and nothing is
     * added. If building the JSON throws, the old entry is already gone and no new one is stored.
     * The new TrackItem keeps the caller's playlist list object.
     */
    public Map<String,TrackItem> addSongToList(Map<String,TrackItem> listMap,String key,String id,String title,String artist,String album,String duration,String path,String url,ArrayList<String> playlist,String localId){
        if(listMap.get(id) != null){
            listMap.remove(id);
        }
        if(key != null){
            try {
                SharedPreferences pref = MainApplication.context().getPref(key);
                JSONObject jObjSong = new JSONObject();
                jObjSong.put("id", id);
                jObjSong.put("title", title);
                jObjSong.put("artist", artist);
                jObjSong.put("album", album);
                jObjSong.put("url", url);
                jObjSong.put("duration", duration);
                jObjSong.put("path", path);
                jObjSong.put("playlist", new JSONArray(playlist));
                jObjSong.put("idLocal",localId);
                pref.edit().putString(id, jObjSong.toString()).commit();
                TrackItem item = new TrackItem(id,title,artist,album,duration,path,url,playlist,localId);
                listMap.put(id,item);


            } catch (JSONException errorkey) {
                errorkey.printStackTrace();
            }

        }

        return listMap;
    }



    /**
     * Removes id from listMap and, when key is not null, from that preference file; an absent id
     * leaves both unchanged.
     */
    public Map<String,TrackItem> removeSongToList(Map<String,TrackItem> listMap,String key,String id){
        if(listMap.get(id) != null){
            listMap.remove(id);
        }
        if(key != null){
            try {
                MainApplication.context().getPref(key).edit().remove(id).commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return listMap;
    }
    /**
     * Values above REPEAT_ALL wrap to REPEAT_NONE, e.g. 3 becomes 0; negative values are stored as
     * given.
     */
    public void setRepeat(int stateNew){
        if (stateNew > REPEAT_ALL){
            stateNew = REPEAT_NONE;
        }
        repeat = stateNew;

        MainApplication.context().getPref("PREF_STATE_APP").edit().putInt("PREF_STATE_APP_REPEAT",repeat).commit();
    }
    /**
     * Toggles the song in Favourite, adding it when the list lacks the id and removing it
     * otherwise. Nothing happens without a Favourite list, and actionSongWithPlaylist also ignores
     * ids that are not in songs.
     */
    public void changeStateFavourite(String idSong){
        if(lists.containsKey("Favourite")){
            System.out.println("before:" + lists);
            if(lists.get("Favourite").indexOf(idSong) == -1){
                System.out.println("changeStateFavourite: " + idSong + " state: add");
                actionSongWithPlaylist(idSong,"Favourite",ACTION_ADD);
            }else {
                System.out.println("changeStateFavourite: " + idSong + " state: remove");
                actionSongWithPlaylist(idSong,"Favourite",ACTION_REMOVE);
            }
            System.out.println("after:" + lists);
        }
    }

    /**
     * Moves or inserts id at the front of recentPlayList and persists the list. When item is given
     * it also stores the song in songs and links it to Recent.
     */
    public void addRecentPlayList(String id,TrackItem item){
        int recentIndexExit = recentPlayList.indexOf(id);
        if(recentIndexExit != -1){
            // move the existing entry to the front
            ArrayList<String> clone = (ArrayList<String>) recentPlayList.clone();
            // The clone keeps the old order while entries before the old index shift one slot
            // right over it; e.g. [a,b,c,d] with c at index 2 becomes [a,a,b,d], then [c,a,b,d]
            // after the next line.
            for (int i = 0; i < recentPlayList.size()-1 && i < recentIndexExit;i++){
                recentPlayList.set(i+1,clone.get(i));
            }
            recentPlayList.set(0,id);

        }else {
            recentPlayList.add(0,id);
            // A new id grows the list by one, and the last entry is dropped once the size passes
            // Constant.COUNT_RECENT_SONG.
            if(recentPlayList.size() > Constant.COUNT_RECENT_SONG){
                recentPlayList.remove(recentPlayList.size() -1);
            }

        }
        SharedPreferences prefState = MainApplication.context().getPref("PREF_STATE_APP");
        // Gson's JsonArray prints a plain JSON array of strings, which onCreate reads back with
        // org.json.
        JsonArray jArr = new JsonArray();
        for (int i = 0; i< recentPlayList.size(); i++){
            jArr.add(recentPlayList.get(i));
        }
        prefState.edit().putString("PREF_STATE_APP_RECENT_LIST",jArr.toString()).commit();
        if(item != null){
            // The song entry is rewritten from item, and actionSongWithPlaylist links it to Recent
            // only if Recent exists and the link is not already there.
            songs = addSongToList(songs,"PREF_PLAYLIST_ALL_SONG",id,item.title,item.artist,item.album,item.duration,item.path,item.url,item.playlist,item.idLocal);
            actionSongWithPlaylist(id,"Recent",ACTION_ADD);
        }
    }

    /**
     * Finds downloaded songs whose idLocal matches no local track id, marks each as not
     * downloaded, and deletes them from songsDownload and PREF_PLAYLIST_DOWNLOADED_SONG.
     */
    public void refreshDownloadPlayList(){
        ArrayList<String> songsForRemove = Lists.newArrayList();
        Iterator it = songsDownload.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,TrackItem> pair = (Map.Entry<String, TrackItem>) it.next();
            String id = pair.getKey();
            String localId = pair.getValue().idLocal;
            boolean imFileExit = false;
            for ( int i = 0; i< MainActivity.getInstance().localTrack.list.size();i++){

                if(MainActivity.getInstance().localTrack.list.get(i).id.equals(localId)){
                    imFileExit = true;
                    break;
                }
            }
            if(!imFileExit){
                songsForRemove.add(id);
                // This writes to the downloadList of the activity's stateApp, which is this object
                // only if the activity holds it.
                MainActivity.getInstance().stateApp.downloadList.put(id,Constant.STATE_NOT_DOWNLOAD);
            }
        }
        // Removal happens after the scan so that songsDownload is not changed while its iterator
        // is running.
        for (int i = 0; i<songsForRemove.size();i++){
            songsDownload = removeSongToList(songsDownload,"PREF_PLAYLIST_DOWNLOADED_SONG",songsForRemove.get(i));
        }

    }


    /**
     * Uses the same move-to-front as addRecentPlayList and persists under
     * PREF_STATE_APP_RECENT_SEARCH.
     */
    public void addRecentSearch(String keySearch){
        int recentIndexExit = recentSearch.indexOf(keySearch);
        if(recentIndexExit != -1){
            // move the existing entry to the front
            ArrayList<String> clone = (ArrayList<String>) recentSearch.clone();
            for (int i = 0; i < recentSearch.size()-1 && i < recentIndexExit;i++){
                recentSearch.set(i+1,clone.get(i));
            }
            recentSearch.set(0,keySearch);

        }else {
            recentSearch.add(0, keySearch);
            // The check is >=, so a new search is trimmed as soon as the size reaches the limit;
            // with a limit of 10, the insert that makes 10 entries drops back to 9.
            if(recentSearch.size() >= Constant.COUNT_RECENT_SEARCH){
                recentSearch.remove(recentSearch.size() -1);
            }

        }
        SharedPreferences prefState = MainApplication.context().getPref("PREF_STATE_APP");
        JsonArray jArr = new JsonArray();
        for (int i = 0; i< recentSearch.size(); i++){
            jArr.add(recentSearch.get(i));
        }
        prefState.edit().putString("PREF_STATE_APP_RECENT_SEARCH",jArr.toString()).commit();
    }
}
