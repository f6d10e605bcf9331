package android.download.music2.fragment;

import android.download.music2.activity.MainActivity;
import android.download.music2.service.PlayerService;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the sleep timer as a chain of one-second ticks. doInBackground starts the first tick, and
 * each tick decrements MainActivity's timeCountDownStop. While the count stays at or above zero,
 * the tick schedules the next one from a fresh thread; below zero it clears isRunSleep and pauses
 * playback.
 */
public class CountDownSleepTimer extends AsyncTask {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        countDownTimeSleep();
        return null;
    }

    private void countDownTimeSleep() {
        if (MainActivity.getInstance().isRunSleep) {
            MainActivity.getInstance().timeCountDownStop--;
            if (MainActivity.getInstance().timeCountDownStop >= 0) {
                if (MainActivity.getInstance().sleepTimerFragment != null) {
                    MainActivity.getInstance().sleepTimerFragment.setTimeountDown();
                }
                // Handler needs a Looper on its thread, so each tick's thread prepares one, posts
                // the next tick after 1000 ms, then quits the looper so the thread ends. Example:
                // starting at 2, the ticks leave 1, then 0, then -1, which pauses playback.
                Thread thread = new Thread() {
                    public void run() {
                        Looper.prepare(); //Initialize Looper
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimeSleep();
                                handler.removeCallbacks(this);
                                Looper.myLooper().quit();
                            }
                        }, 1000);
                        Looper.loop();
                    }
                };
                thread.start();
            } else {
                MainActivity.getInstance().isRunSleep = false;
                PlayerService.handlePause();
            }
        }
        if (MainActivity.getInstance().playerFragment != null) {
            MainActivity.getInstance().playerFragment.updateTimeSleep();
        }
    }

}
