package android.download.music2.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

/**
 * Supplies the media notification's text, icon and tap action from MainActivity's state. The title
 * and text come from the title and artist of curList.song, or an empty string while no song is
 * set. Tapping the notification opens MainActivity. The large icon is always the same app
 * drawable, returned at once, so the callback is never used.
 */
public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
    @Override
    public String getCurrentContentTitle(Player player) {
        if (MainActivity.getInstance().curList.song != null) {
            return MainActivity.getInstance().curList.song.title;
        }
        return "";
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        Intent intent = new Intent (MainActivity.getInstance(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        return PendingIntent.getActivity(MainActivity.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public String getCurrentContentText(Player player) {
        if (MainActivity.getInstance().curList.song != null) {
            return MainActivity.getInstance().curList.song.artist;
        }
        return "";
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        return getBitmap(MainActivity.getInstance(), R.drawable.m4l_icon);
    }

    public static Bitmap getBitmap(Context context, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // The cast holds only for bitmap-backed drawables; a vector or any other drawable type
        // would throw ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    public CharSequence getCurrentSubText(Player player) {
        // Null means the notification shows no sub text line.
        return null;
    }
}
