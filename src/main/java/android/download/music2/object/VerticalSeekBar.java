/*
 * Seek bar that is also its own change listener, recording the progress shifted by min into
 * current. The constructors only pass through to AppCompatSeekBar, and only onProgressChanged
 * writes current.
 */
package android.download.music2.object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    int min = 0;
    int max = 100;
    int current = 50;
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress is offset by min: with min 0 a progress of 30 gives 30, and with min 10 it
        // would give 40. Android calls this only while the object is set as the seek bar's
        // listener.
        current = min + i;
        System.out.println("current: " + current);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
