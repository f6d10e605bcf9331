/*
 * Feeds extractJson two pages that carry the same data, one as a quoted string with \x escapes and
 * one as plain JSON, and checks that collectVideos turns both into the same single track.
 */
package android.download.music2.network;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other source's page parsing, which no server here can exercise end to end. */
@RunWith(RobolectricTestRunner.class)
public class SongYApiTest {
    /**
     * Two thumbnails, so the expected "large" shows that the last one is taken.
     */
    private static final String VIDEO = "{\"videoRenderer\":{\"videoId\":\"v1\",\"title\":{\"runs\":[{\"text\":\"Song\"}]},"
            + "\"ownerText\":{\"runs\":[{\"text\":\"Band\"}]},\"lengthText\":{\"simpleText\":\"3:05\"},"
            + "\"thumbnail\":{\"thumbnails\":[{\"url\":\"small\"},{\"url\":\"large\"}]}}}";

    @Test
    public void searchPageDataIsReadEscapedOrPlainAndOnlyVideosWithALengthCount() throws Exception {
        // No lengthText, so it must be left out and the result count stays 1.
        String live = "{\"videoRenderer\":{\"videoId\":\"live\"}}";
        String data = "{\"contents\":[" + VIDEO + "," + live + "]}";
        // Each brace, quote and bracket becomes its \xNN form; the backslashes these add are not
        // characters that any later replacement touches.
        String escaped = data.replace("{", "\\x7b").replace("}", "\\x7d").replace("\"", "\\x22")
                .replace("[", "\\x5b").replace("]", "\\x5d");
        for (String page : new String[]{"<script>var ytInitialData = '" + escaped + "';</script>",
                "<script>var ytInitialData = " + data + ";</script>"}) {
            JSONArray result = new JSONArray();
            SongYApi.collectVideos(SongYApi.extractJson(page, "ytInitialData = "), result);
            assertEquals(1, result.length());
            JSONObject track = result.getJSONObject(0);
            assertEquals("v1", track.getString("id"));
            assertEquals("Song", track.getString("title"));
            assertEquals("Band", track.getString("artist"));
            assertEquals("3:05", track.getString("duration"));
            assertEquals("large", track.getString("thumbnail"));
        }
    }

    @Test(expected = org.json.JSONException.class)
    public void aPageWithoutTheDataIsAParseError() throws Exception {
        // With no marker in the page there is nothing to read, which must raise JSONException.
        SongYApi.extractJson("<html></html>", "ytInitialData = ");
    }
}
