/*
 * Builds an in-memory index of the device's audio from MediaStore: updateData loads every track
 * into list sorted by title, then groups list positions by album, artist and containing folder.
 * getListFolder summarizes a grouping and getListTrackItem turns one group's positions back into
 * tracks, so both depend on list and the maps coming from the same updateData run. Deletion
 * removes the file and its MediaStore row, then rebuilds the whole index.
 */
package android.download.music2.object;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LocalTrack {
    public ArrayList<TrackItem> list = Lists.newArrayList();
    /**
     * Each map goes from a group name to positions in list, not to track ids.
     */
    Map<String, ArrayList<Integer>> albums = new HashMap<>();
    Map<String, ArrayList<Integer>> artists = new HashMap<>();
    Map<String, ArrayList<Integer>> folders = new HashMap<>();

    public void updateData() {
        // Fresh maps and an empty list are set first, so if either storage permission is missing
        // the index stays empty and the download playlist is not refreshed.
        albums = new HashMap<>();
        artists = new HashMap<>();
        folders = new HashMap<>();

        list.clear();
        if ((ContextCompat.checkSelfPermission(MainActivity.getInstance(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(MainActivity.getInstance(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            Cursor cursor = MainActivity.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String idTemp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String pathTemp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String duration = "00:00";
                    try {
                        // A duration already containing ':' is kept as is; otherwise it is parsed
                        // as an integer for Utils.convertDuration. Any failure, such as a null
                        // column, leaves "00:00".
                        if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)).indexOf(":") != -1) {
                            duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        } else {
                            duration = Utils.convertDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
                        }
                    } catch (Exception ex) {
                        System.out.println("Exception parse Localtrack: " + ex);
                    }
                    TrackItem track = new TrackItem(idTemp, title, artist, album, duration, pathTemp, "", null, "");
                    list.add(track);
                    cursor.moveToNext();
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            // Sorting has to come before the grouping loop, since the maps record positions in the
            // sorted list.
            if (list.size() > 0) {
                Collections.sort(list, new Comparator<TrackItem>() {
                    public int compare(TrackItem o1, TrackItem o2) {
                        return (o1.title.compareTo(o2.title));
                    }
                });
            }

            for (int i = 0; i < list.size(); i++) {
                // name of the directory that directly contains the file
                String nameFolder = list.get(i).path.substring(list.get(i).path.lastIndexOf("/", list.get(i).path.lastIndexOf("/") - 1) + 1, list.get(i).path.lastIndexOf("/"));

                setData(albums, list.get(i).album, i);
                setData(artists, list.get(i).artist, i);
                setData(folders, nameFolder, i);
            }

            MainActivity.getInstance().stateApp.refreshDownloadPlayList();
        }
    }

    /**
     * Appends num to the key's list, creating the list when the key is new, and returns the same
     * map it was given.
     */
    public Map<String, ArrayList<Integer>> setData(Map<String, ArrayList<Integer>> map, String key, int num) {
        ArrayList<Integer> listID = Lists.newArrayList();
        if (map.containsKey(key)) {
            listID = map.get(key);
        }
        listID.add(num);
        map.put(key, listID);

        return map;
    }

    /**
     * Types other than album, artist or folder, including GET_ALL_SONG, match no map and return an
     * empty list.
     */
    public ArrayList<FolderItem> getListFolder(int type) {
        ArrayList<FolderItem> result = Lists.newArrayList();
        Map<String, ArrayList<Integer>> map = new HashMap<>();
        if (type == GET_ALBUM) {
            map = albums;
        }
        if (type == GET_ARTIST) {
            map = artists;
        }
        if (type == GET_FOLDER) {
            map = folders;
        }

        for (Map.Entry<String, ArrayList<Integer>> entry : map.entrySet()) {
            result.add(new FolderItem(entry.getKey(), entry.getValue().size()));
        }

        try {
            // Albums and artists sort by name ascending and folders by song count descending; any
            // exception during sorting is ignored, leaving the list in map order.
            if (type == GET_ALBUM || type == GET_ARTIST) {
                Collections.sort(result, new Comparator<FolderItem>() {
                    public int compare(FolderItem o1, FolderItem o2) {
                        return (o1.name.compareTo(o2.name));
                    }
                });
            } else if (type == GET_FOLDER) {

                Collections.sort(result, new Comparator<FolderItem>() {
                    public int compare(FolderItem o1, FolderItem o2) {
                        return (o2.countInt - o1.countInt);
                    }
                });
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Group type codes shared by getListFolder and getListTrackItem; they are not final.
     */
    public static int GET_ALBUM = 0, GET_ARTIST = 1, GET_FOLDER = 2, GET_ALL_SONG = 3;

    /**
     * Returns tracks in the order their positions were recorded, which is title order; an unknown
     * name or type gives an empty list.
     */
    public ArrayList<TrackItem> getListTrackItem(String nameIn, int type) {
        ArrayList<TrackItem> result = Lists.newArrayList();

        Map<String, ArrayList<Integer>> listIdIn = new HashMap<>();
        if (type == GET_ALBUM) {
            listIdIn = albums;
        }
        if (type == GET_ARTIST) {
            listIdIn = artists;
        }
        if (type == GET_FOLDER) {
            listIdIn = folders;
        }
        if (listIdIn.containsKey(nameIn)) {
            for (int i = 0; i < listIdIn.get(nameIn).size(); i++) {
                result.add(list.get(listIdIn.get(nameIn).get(i)));
            }
        }
        return result;
    }

    /**
     * Checks for an exact, case-sensitive title match by scanning the whole list.
     */
    public boolean checkExistInLocal(String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).title.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the file existed and was deleted. The currently playing track is
     * refused with a toast, and after a deletion the index is rebuilt and the id is marked as not
     * downloaded.
     */
    public boolean handleDeleteTrack(String path, String id) {
        File file = new File(path);
        System.out.println("on Delete:" + file);
        if (MainActivity.getInstance().curList.song != null && id.equals(MainActivity.getInstance().curList.song.id)) {
            Utils.showToast(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.err_delete_cant_delete_when_play));

        } else if (file.exists()) {
            file.delete();
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // The MediaStore row is removed by its stored path so the rescan in updateData no
            // longer returns the track.
            MainActivity.getInstance().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            System.out.println("Delete!!");
            MainActivity.getInstance().localTrack.updateData();
            MainActivity.getInstance().stateApp.downloadList.put(id, Constant.STATE_NOT_DOWNLOAD);
            return true;
        } else {
            Utils.showToast(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.err_delete_unknow));
        }
        return false;
    }
}
