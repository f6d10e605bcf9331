/*
 * Wraps a single keyword string.
 */
package android.download.music2.object;

public class KeywordItem {
    public String name;

    public KeywordItem(String name) {
        this.name = name;
    }
}
