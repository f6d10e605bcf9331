/*
 * Plain data holder for one song, stored in StateApp's song maps and linked to playlists by name.
 * Every string field defaults to empty and playlist to a new empty list, so a constructor that
 * skips a field leaves it non-null. The four constructors fill different subsets, and the two
 * taking isParseY copy url into urlStream only when that flag is false.
 */
package android.download.music2.object;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class TrackItem {
    public String title = "";
    public String id = "";
    public String idLocal = "";
    public String artist = "";
    public String album = "";
    public String duration = "";
    public String url = "";
    public String path = "";
    public String urlStream  = "";

    public String thumbnail = "";

    /**
     * Names of the playlists this song belongs to; StateApp keeps it in step with each list's song
     * ids.
     */
    public ArrayList<String> playlist = Lists.newArrayList();
    public boolean isParseY = false;


    /**
     * Leaves album, idLocal and playlist at their defaults; the parameter order puts url before
     * duration.
     */
    public TrackItem(String id, String title, String artist,String url, String duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.duration = duration;
        this.path = path;
    }

    /**
     * Null url, playlist or idLocal keep the defaults, but a non-null playlist is stored without
     * copying, so holders of that list share changes. Null title, artist, album, duration or path
     * are stored as null.
     */
    public TrackItem(String id,String title,String artist,String album,String duration,String path,String url,ArrayList<String> playlist,String idLocal) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.path = path;
        if(url != null){
            this.url = url;
        }
        if(playlist != null){
            this.playlist = playlist;
        }

        if(idLocal != null){
            this.idLocal = idLocal;
        }
    }

    public TrackItem(String title, String artist, String duration, String id,String url,boolean isParseY) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.id = id;
        this.url = url;
        this.isParseY = isParseY;
        // With isParseY true, urlStream stays empty.
        if(!isParseY){
            urlStream = url;
        }
    }

    /**
     * Same as the previous constructor, and it also sets thumbnail.
     */
    public TrackItem(String title, String artist, String duration, String id,String url,boolean isParseY,String thumbnail) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.id = id;
        this.url = url;
        this.isParseY = isParseY;
        if(!isParseY){
            urlStream = url;
        }
        this.thumbnail = thumbnail;
    }

}
