/*
 * Holds app-wide values as static fields that other classes read directly: request addresses, a
 * user-agent string, cache sizing, folder names, preference keys, playlist names, numeric limits,
 * equalizer presets and small state codes. Most are final, but the download-state and view-state
 * codes are plain mutable statics.
 */
package android.download.music2.object;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String urlInfo = "https://app.service.example/info";
    public static final String urlSearchJ = "aHR0cHM6Ly9hcGkuamFtZW5kby5jb20vdjMuMC90cmFja3M/Y2xpZW50X2lkPWQ2ZjFiNDA3JmZvcm1hdD1qc29ucHJldHR5JmxpbWl0PTIwJm5hbWU9";
    public static final String urlQuery = "aHR0cHM6Ly9zdWdnZXN0cXVlcmllcy5nb29nbGUuY29tL2NvbXBsZXRlL3NlYXJjaD9jbGllbnQ9ZmlyZWZveCZkcz15dCZxPQ==";
    public static final String urlSearch = "aHR0cHM6Ly93d3cueW91dHViZS5jb20vcmVzdWx0cz9zZWFyY2hfcXVlcnk9";
    public static final String urlVideo = "aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=";
    public static final String urlBase = "aHR0cHM6Ly93d3cueW91dHViZS5jb20=";

    public static final String urlEco = "https://app.service.example/ecoData";
    public static final String urlDomain = "https://app.service.example/";
    public static final String urlDomainSuggest = "https://app2.service.example/";
    /**
     * The two suggestion addresses are built by appending a path to urlDomainSuggest, so changing
     * that base moves both.
     */
    public static final String urlSuggestSong = urlDomainSuggest + "topSong";
    public static final String urlSuggestArtist = urlDomainSuggest + "topArtist";
    public static final String agent = "Mozilla/5.0 (Windows NT 6.1; WOW64)";
    /**
     * Cache limit in bytes: 100 * 1024 * 1024 = 104,857,600, i.e. 100 MiB.
     */
    public static final int CACHE_MAX_SIZE = 100 * 1024 * 1024;
    public static final String CACHE_DIR_NAME = "media";

    public static final String DIR = "Music Downloader Folder";
    public static final String DIR_REAL = "Music Downloader Free";

    /**
     * Preference key names; the two ending in "_%s" are format templates, so each needs
     * String.format with one argument to yield a distinct key per value.
     */
    public static final String
            PREF_FIRST_OPEN = "PREF_FIRST_OPEN",
            PREF_FIRST_GET_LOCAL = "PREF_FIRST_GET_LOCAL",
            PREF_STATE_APP = "PREF_STATE_APP",
            PREF_STATE_APP_REPEAT = "PREF_STATE_APP_REPEAT",
            PREF_STATE_APP_SHUFFER = "PREF_STATE_APP_SHUFFER",
            PREF_STATE_APP_EQ = "PREF_STATE_APP_EQ",
            PREF_STATE_APP_BASS = "PREF_STATE_APP_BASS",
            PREF_STATE_APP_RECENT_SEARCH = "PREF_STATE_APP_RECENT_SEARCH",
            PREF_STATE_APP_RECENT_LIST = "PREF_STATE_APP_RECENT_LIST",
            PREF_RECENT_SONG = "PREF_RECENT_SONG",
            PREF_COUNT_SUGGEST_KEY = "PREF_COUNT_SUGGEST_KEY_%s",
            PREF_SUGGEST = "PREF_SUGGEST",
            PREF_SUGGEST_KEY = "PREF_SUGGEST_KEY",
            PREF_COUNT_SHOW_INTER = "PREF_COUNT_SHOW_INTER",
            PREF_COUNT_SUGGEST_ARTIST = "PREF_COUNT_SUGGEST_ARTIST_%s",
            PREF_SUGGEST_ARTIST = "PREF_SUGGEST_ARTIST",
            PREF_ISJ = "PREF_ISJ",
            PREF_ISJ_URL = "PREF_ISJ_URL",
            PREF_SHOW_INTER = "PREF_SHOW_INTER",

    PREF_PLAYLIST_ALL_LIST = "PREF_PLAYLIST_ALL_LIST",
            PREF_PLAYLIST_ALL_SONG = "PREF_PLAYLIST_ALL_SONG",
            PREF_PLAYLIST_DOWNLOADED_SONG = "PREF_PLAYLIST_DOWNLOADED_SONG",
            PREF_RATE_APP_HAS_SHOW = "PREF_RATE_APP_HAS_SHOW",
            PREF_RATE_APP = "PREF_RATE_APP",
            PREF_RATE_APP_COUNT_PLAY = "PREF_RATE_APP_COUNT_PLAY";

    public static final String
            PLAYLIST_FAVOURITE = "Favourite",
            PLAYLIST_RECENT = "Recent";


    /**
     * Numeric limits for rating prompts, recent lists and suggestion lines, plus two action codes,
     * 0 for replacing a fragment and 1 for adding one.
     */
    public static final int
            COUNT_TO_RATE = 5,
            COUNT_RECENT_SONG = 30,
            COUNT_RECENT_SEARCH = 20,
            NUM_LINE_SUGGEST_KEYWORD = 5,
            NUM_LINE_SUGGEST_KEYWORD_J = 3,

    ACTION_REPLACE_FRAGMENT = 0,
            ACTION_ADD_FRAGMENT = 1;

    /**
     * An array with exactly one element, the empty string.
     */
    public static final String[] EXPIRE_SUFFIX_ARRAY = {""};

    /**
     * Computed once when the class loads, from the external public storage root with an empty
     * type, and always ends with a file separator so a name can be appended directly.
     */
    public static final String PATH_DOWNLOAD = Environment.getExternalStoragePublicDirectory("").toString() + File.separator;

    /**
     * Download-state codes stored per track id; these are not final, so any code can reassign
     * them.
     */
    public static int
            STATE_NOT_DOWNLOAD = 0,
            STATE_DOWNLOADING = 1,
            STATE_DOWNLOADED = 2;

    /**
     * Five band labels; each row of listEqNumber holds five values matched to these labels by
     * position.
     */
    public static final String[] listFrequency = {"60 Hz", "230 Hz", "910 Hz", "3 KHz", "14 KHz"};
    /**
     * Preset names; the first sixteen line up by index with the rows of listEqNumber, while the
     * seventeenth, Custom, has no preset row.
     */
    public static final String[] listEqSelect = {"Default", "Super Bass", "Tender", "Sonorous", "Lite", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock", "Latin", "Blues", "Custom"};

    public static final double[][] listEqNumber = {
            {11.2, 5.3, 1.8, 7.6, 11.9},
            {10.5, 5.0, 0.4, 6.4, 13.7},
            {11, 7.9, 6.7, 7.6, 11.8},
            {11.2, 5.2, 4.0, 7.6, 12.0},
            {9.4, 5.2, 3.7, 6.8, 10.8},
            {10, 6, -4, 8, 8},
            {12, 0, 4, 8, 2},
            {0, 0, 0, 0, 0},
            {6, 0, 0, 4, -2},
            {8, 2, 15, 6, 0},
            {10, 6, 0, 2, 6},
            {8, 4, -4, 4, 10},
            {-2, 4, 10, 2, -4},
            {10, 6, -2, 6, 10},
            {12, 4, -6, 2, 14},
            {1, 2, 7, 5, 4}
    };


    /**
     * View-state codes, mutable like the download-state codes.
     */
    public static int STATE_SEARCH = 0, STATE_FOLDER = 1, STATE_PLAYLIST = 2;
}
