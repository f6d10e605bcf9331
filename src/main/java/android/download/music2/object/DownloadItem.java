/*
 * A plain record of a track's id, display name and a data string.
 */
package android.download.music2.object;

public class DownloadItem {
    public String id = "";
    public String name = "";
    public String dataItem = "";

    public DownloadItem(String id, String name, String dataItem) {
        this.id = id;
        this.name = name;
        this.dataItem = dataItem;
    }
}
