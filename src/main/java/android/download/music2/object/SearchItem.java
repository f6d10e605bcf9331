/*
 * Wraps a single search text.
 */
package android.download.music2.object;

public class SearchItem {
    public String name;

    public SearchItem(String name) {
        this.name = name;
    }
}
