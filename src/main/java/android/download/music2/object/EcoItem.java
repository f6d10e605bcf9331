/*
 * A plain record of an entry's name, image and url.
 */
package android.download.music2.object;

public class EcoItem {
    public String name, img, url;

    public EcoItem(String name, String img, String url) {
        this.name = name;
        this.url = url;
        this.img = img;
    }
}
