/*
 * Holds the play queue: the list of tracks, the index and the TrackItem currently selected, and a
 * second list kept alongside. Selecting by index wraps past either end and records the chosen
 * track in the recent playlist held by MainActivity; stream addresses are filled in per track id
 * after the queue is built.
 */
package android.download.music2.object;

import android.download.music2.activity.MainActivity;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;

public class CurrentTrack {
    public TrackItem song;
    public ArrayList<TrackItem> list = Lists.newArrayList();
    public ArrayList<TrackItem> listTemp = Lists.newArrayList();
    public int idx;

    /**
     * Wraps out-of-range indexes: with four tracks, 4 becomes 0 and -1 becomes 3. The list must be
     * non-empty, since list.get is always called.
     */
    public void setIdx(int num) {
        if (num >= list.size()) {
            num = 0;
        }

        if (num < 0) {
            num = list.size() - 1;
        }

        idx = num;

        song = list.get(num);

        MainActivity.getInstance().stateApp.addRecentPlayList(song.id, song);
    }

    /**
     * Resets the index to 0; on an empty list the previous song is left in place.
     */
    public void setList(ArrayList<TrackItem> listIn) {
        idx = 0;
        list = listIn;
        if (list.size() > 0) {
            song = list.get(0);
        }
    }

    public void clearMediaItems() {
        System.out.println("clearMediaItems !!");
        // Player calls are posted to the UI thread so this method can be called from any thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().player != null) {
                    MainActivity.getInstance().player.clearMediaItems();
                }
            }
        });
    }

    /**
     * Reorders the list in place without touching idx or song, so idx may afterwards point at a
     * different track than song.
     */
    public void shuffle() {
        Collections.shuffle(list);
    }

    public void setUrlStream(String id, String urlStream) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) {
                list.get(i).urlStream = urlStream;
                // song is updated as well, in case it is not the same object as the list entry.
                if (id.equals(song.id)) song.urlStream = urlStream;
                break;
            }
        }
    }
}
