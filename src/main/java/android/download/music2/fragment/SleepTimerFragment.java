/*
 * Sleep-timer screen that either takes hours and minutes from the user or shows the time left on a
 * running timer. The countdown state lives on the activity singleton: timeCountDownStop holds the
 * seconds left and isRunSleep marks a running timer. Accept and Reset write those two fields, and
 * updateView reads them to pick which controls to show. Accept converts the input to seconds,
 * switches to the countdown view, starts CountDownSleepTimer and calls the activity's back
 * handler. setTimeountDown renders the seconds as hh:mm:ss and falls back to the input view once
 * the timer has stopped.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SleepTimerFragment extends Fragment {
    public Context mContext;
    public String queryQueue = "";
    public View rootView;

    public Button btnAccept, btnCancel, btnHide, btnReset;
    public EditText edbHour, edbMin;
    public LinearLayout inputTimer;
    public TextView txtShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sleep_timer, container, false);
        // Registers this instance on the activity, replacing any earlier one, so that field points
        // at the fragment whose views are bound below.
        MainActivity.getInstance().sleepTimerFragment = this;

        btnAccept = (Button) rootView.findViewById(R.id.btn_accept);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnHide = (Button) rootView.findViewById(R.id.btn_hide);
        btnReset = (Button) rootView.findViewById(R.id.btn_reset);
        btnReset = (Button) rootView.findViewById(R.id.btn_reset);
        edbHour = (EditText) rootView.findViewById(R.id.edb_hours);
        edbMin = (EditText) rootView.findViewById(R.id.edb_mins);
        txtShow = (TextView) rootView.findViewById(R.id.txt_timer_show);
        inputTimer = (LinearLayout) rootView.findViewById(R.id.input_timer);

        // Runs only after every view lookup above, since both of its branches change the
        // visibility of these views and the countdown branch also writes into txtShow.
        updateView();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countMin starts at -1 so that an empty minutes field fails the check below,
                // while an empty hours field counts as zero hours.
                int countHour = 0, countMin = -1;
                if (edbHour.getText().length() > 0) {
                    countHour = Integer.parseInt(edbHour.getText().toString());
                }
                if (edbMin.getText().length() > 0) {
                    countMin = Integer.parseInt(edbMin.getText().toString());
                }

                // Only a positive minute count starts the timer, so 2 hours with empty or 0
                // minutes does nothing. The seconds come from total minutes: 1 hour and 30 minutes
                // gives (60 * 1 + 30) * 60 = 5400. With the caps the watchers apply, the largest
                // value is (23 * 60 + 59) * 60 = 86340.
                if (countMin > 0) {
                    MainActivity.getInstance().timeCountDownStop = (60 * countHour + countMin) * 60;

                    inputTimer.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnAccept.setVisibility(View.GONE);

                    btnHide.setVisibility(View.VISIBLE);
                    btnReset.setVisibility(View.VISIBLE);
                    txtShow.setVisibility(View.VISIBLE);

                    // Both fields are set before CountDownSleepTimer is created, and updateView
                    // needs both a positive time and this flag to show the countdown.
                    MainActivity.getInstance().isRunSleep = true;

                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new CountDownSleepTimer().execute();
                        }
                    });
                    // Uses the same activity back handler as Cancel and Hide, and the timer keeps
                    // its state on the activity.
                    MainActivity.getInstance().onClickButtonBack();
                }
            }
        });

        // Unlike Reset, Hide leaves timeCountDownStop and isRunSleep untouched, so the countdown
        // carries on.
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 puts the screen back into input mode. updateView treats zero, any negative
                // value and a stopped timer as idle.
                MainActivity.getInstance().timeCountDownStop = -1;

                inputTimer.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                btnAccept.setVisibility(View.VISIBLE);

                btnHide.setVisibility(View.GONE);
                btnReset.setVisibility(View.GONE);
                txtShow.setVisibility(View.GONE);

                MainActivity.getInstance().isRunSleep = false;
            }
        });

        edbHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the hour field at 23, so typing "25" replaces the text with "23". The
                // setText call fires this watcher again, but "23" passes the check, so it stops
                // there. Empty text is skipped before parseInt.
                if (s.length() > 0) {
                    if (Integer.parseInt(s.toString()) > 23) {
                        edbHour.setText(Integer.toString(23));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edbMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same cap for minutes at 59, so "75" becomes "59".
                if (s.length() > 0) {
                    if (Integer.parseInt(s.toString()) > 59) {
                        edbMin.setText(Integer.toString(59));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The layout is tinted gray at 70% opacity, and a tap on it has the same effect as Cancel.
        RelativeLayout layoutclick=(RelativeLayout)rootView.findViewById(R.id.layout_click);
        layoutclick.setBackgroundColor(Color.GRAY);
        layoutclick.setAlpha(0.7f);
        layoutclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On click over !!!");
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        return rootView;
    }

    /**
     * Shows the input controls when no timer runs, and the remaining time with Hide and Reset
     * otherwise. setTimeountDown calls back here exactly when no timer runs, so they never loop.
     */
    public void updateView() {
        // Either condition alone means idle. After Reset clears isRunSleep, a positive time still
        // shows the input controls.
        if (MainActivity.getInstance().timeCountDownStop <= 0 || !MainActivity.getInstance().isRunSleep) {
            inputTimer.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.VISIBLE);

            btnReset.setVisibility(View.GONE);
            btnHide.setVisibility(View.GONE);
            txtShow.setVisibility(View.GONE);
        } else {
            // Fills txtShow with the current remaining time while the countdown controls become
            // visible.
            setTimeountDown();
            inputTimer.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);

            btnReset.setVisibility(View.VISIBLE);
            btnHide.setVisibility(View.VISIBLE);
            txtShow.setVisibility(View.VISIBLE);
        }
    }

    public void setTimeountDown(){
        // Going through runOnUiThread lets callers on any thread use this method, since txtShow
        // may only be changed on the UI thread. The runnable reads timeCountDownStop when it runs.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int time = MainActivity.getInstance().timeCountDownStop;
                // Each part is formatted to width two with spaces, and the spaces are then turned
                // into zeros. For 5400 seconds, 5400 / 3600 = 1 gives "01", the remainder 1800 /
                // 60 = 30 gives "30", and the 0 seconds left give "00", so the text is "01:30:00".
                String text = String.format("%2d", time / 3600).replace(" ", "0");
                time %= 3600;
                text += ":" + String.format("%2d", time / 60).replace(" ", "0");
                time %= 60;
                text += ":" + String.format("%2d", time).replace(" ", "0");
                txtShow.setText(text);
                // At zero the last text written is "00:00:00", after which updateView hides
                // txtShow and brings back the input controls.
                if (MainActivity.getInstance().timeCountDownStop <= 0 || MainActivity.getInstance().isRunSleep == false) {
                    updateView();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
