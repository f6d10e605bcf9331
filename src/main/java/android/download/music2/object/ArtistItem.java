package android.download.music2.object;

/**
 * A suggested artist: its name, a drawable id shown when url is empty, and an image url.
 */
public class ArtistItem {
    public String name;
    public int img;
    public String url;

    public ArtistItem(String name, int img, String url) {
        this.name = name;
        this.img = img;
        this.url = url;
    }
}
