/*
 * setDataSource only keeps the path; each duration request reopens the file and walks its RIFF
 * chunks.
 */
package device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The device's media metadata reader under Robolectric, whose own one answers only what a test
 * told it: the duration of a file is read from the file itself, a WAV file's data size over its
 * byte rate.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowAudioFileRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        // Every key but duration gives null here, unlike the platform retriever, which also
        // answers titles and artists.
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            file.readFully(header);
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                return null;
            }
            long byteRate = 0;
            while (file.getFilePointer() + 8 <= file.length()) {
                byte[] chunk = new byte[8];
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = littleEndian(chunk, 4);
                if (id.equals("fmt ")) {
                    byte[] format = new byte[12];
                    file.readFully(format);
                    byteRate = littleEndian(format, 8);
                    file.seek(file.getFilePointer() + size - 12);
                } else if (id.equals("data") && byteRate > 0) {
                    return String.valueOf(size * 1000 / byteRate);
                } else {
                    file.seek(file.getFilePointer() + size);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static long littleEndian(byte[] bytes, int offset) {
        return (bytes[offset] & 0xffL) | (bytes[offset + 1] & 0xffL) << 8
                | (bytes[offset + 2] & 0xffL) << 16 | (bytes[offset + 3] & 0xffL) << 24;
    }
}
