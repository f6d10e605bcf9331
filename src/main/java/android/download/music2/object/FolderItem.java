/*
 * Describes a grouping of songs (album, artist, folder or playlist) with a numeric count and a
 * localized "N songs" label.
 */
package android.download.music2.object;

import android.download.music2.R;
import android.download.music2.activity.MainActivity;

public class FolderItem {
    public String name;
    public int countInt, img;
    public String count;
    public boolean checkBox = false;

    /**
     * Keeps countInt and the display label in step; the label reads e.g. "12 " followed by the
     * songs string.
     */
    public void setCount(int num) {
        countInt = num;
        count = num + " " + MainActivity.getInstance().getString(R.string.songs);
    }

    public FolderItem(String name, int count) {
        this.name = name;
        this.count = count + " " + MainActivity.getInstance().getString(R.string.songs);
        this.countInt = count;
    }

    public FolderItem(String name, int count, int img) {
        this.name = name;
        this.count = count + " " + MainActivity.getInstance().getString(R.string.songs);
        this.img = img;
        this.countInt = count;
    }

    public FolderItem(String name, int count, boolean check) {
        this.name = name;
        this.count = count + " " + MainActivity.getInstance().getString(R.string.songs);
        this.countInt = count;
        this.checkBox = check;
    }
}
