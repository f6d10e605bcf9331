package android.download.music2.activity;

import android.content.Intent;
import android.download.music2.MainApplication;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts loading init data in onCreate and hands over to MainActivity from the polling runnable.
 */
public class SplashActivity extends AppCompatActivity {

    Handler handler = new Handler();
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.context().ecoSystem.getDataInit();

        System.out.println("Oncreate Splash");
    }

    // Waits up to 20 checks for the init data before opening the main screen
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if( count >= 20 || (MainApplication.context().ecoSystem.isGetInfo && MainApplication.context().ecoSystem.isGetSuggest)) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            } else{
                // Polls are 100 ms apart, so 20 polls cap the wait near 2 seconds.
                handler.postDelayed(runnable, 100);
                count ++;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume restarts the polling that onPause stopped, without resetting count, so a
        // returning splash waits less.
        handler.postDelayed(runnable, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops MainActivity from opening while the splash is not in front.
        handler.removeCallbacks(runnable);
    }
}
