/*
 * Equalizer screen with on/off switches for the equalizer and bass boost, a row of per-band seek
 * bars, two rotary knobs and a preset list. onCreateView loads the two switch states from the
 * "PREF_STATE_APP" preferences and paints them. It wires each band's seek bar to its own dB label
 * and lets the preset list swap places with the band and knob panels. Tapping a switch flips its
 * flag, forwards it to the activity's player service and repaints both buttons through
 * refreshStateButton. The two knob listeners share the touch fields and turn a knob by a step read
 * from the cursor's angle.
 */
package android.download.music2.fragment;

import android.content.SharedPreferences;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.download.music2.adapter.EqSelectAdapter;
import android.download.music2.object.Constant;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.util.Lists;

import java.util.ArrayList;
import java.util.Arrays;

public class EqualizerFragment extends Fragment implements View.OnClickListener {
    View rootView;
    RecyclerView listEQ;

    ArrayList<SeekBar> arrSeek = Lists.newArrayList();
    ArrayList<LinearLayout> arrLayout = Lists.newArrayList();

    LinearLayout layoutBoost;
    LinearLayout layoutEq;

    TextView txt_state;

    int oldXBass = 0;
    int oldXSur = 0;

    boolean stateEq = false;
    boolean stateBass = false;

    /**
     * Shared by both knob listeners. midX and midY are recomputed from the touched view at the
     * start of every event, so values from one knob never carry over to the other.
     */
    float xStart = 0, yStart = 0, midX = 0, midY = 0;

    // Turns the knob by the cursor's angle, kept between 30 and 330 degrees
    View.OnTouchListener onTouchBass = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // The current rotation, truncated to whole degrees, is the base the step is added to
            // or taken from. Since the knob starts at 30 in onCreateView and every change is
            // clamped, it stays between 30 and 330.
            int curDeg = (int) v.getRotation();
            // v.getWidth() / 2 is integer division, so an odd width of 101 gives a center of 50.
            midX = v.getWidth() / 2;
            midY = v.getHeight() / 2;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    xStart = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float dx = x - midX;
                    float dy = event.getY() - midY;
                    // atan2 gives the cursor's angle from the center, with 0 pointing right and
                    // growing clockwise because view y grows downward. Subtracting 90 and wrapping
                    // negatives makes 0 mean straight below the center. Cursor left of center:
                    // atan2 gives 180, minus 90 is 90, so the step is floor(90 / 12) = 7.
                    float degToCursor =
                            (float) (Math.atan2(dy, dx) * 180 / Math.PI) - 90;

                    if (degToCursor < 0) {
                        degToCursor += 360;
                    }
                    // Each move event steps floor(angle / 12), between 0 and 29 degrees. Cursor
                    // right of center: 270 / 12 = 22.5, which floors to 22.
                    float degree = (float) Math.floor(degToCursor / 12f) ;
                    // Within 30 pixels left or right of the center the rotation is left as is.
                    // Outside that band, the side picks the direction: right turns up, capped at
                    // 330, and left turns down, floored at 30. Each move event applies a whole
                    // step, so a held drag keeps turning the knob.
                    if (Math.abs(dx) >= 30) {
                        if (dx > 0)
                            v.setRotation(Math.min(degree + curDeg, 330));
                        else
                            v.setRotation(Math.max(curDeg - degree, 30));
                    }

                    break;
            }
            // Returning true consumes the gesture, so the view keeps getting the MOVE events that
            // follow the DOWN.
            return true;

        }
    };


    /**
     * Same logic as onTouchBass, for the surround knob: the step comes from the cursor angle,
     * there is a 30-pixel dead zone, and the rotation is held between 30 and 330.
     */
    View.OnTouchListener onTouchSur = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            int curDeg = (int) v.getRotation();
            midX = v.getWidth() / 2;
            midY = v.getHeight() / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xStart = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float dx = x - midX;
                    float dy = event.getY() - midY;
                    float degToCursor =
                            (float) (Math.atan2(dy, dx) * 180 / Math.PI) - 90;
                    if (degToCursor < 0) {
                        degToCursor += 360;
                    }

                    float degree = (float) Math.floor(degToCursor / 12f) ;
                    if (Math.abs(dx) >= 30) {
                        if (dx > 0)
                            v.setRotation(Math.min(degree + curDeg, 330));
                        else
                            v.setRotation(Math.max(curDeg - degree, 30));
                    }

                    break;
            }
            return true;

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated first because refreshStateButton and every findViewById below read from
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_equalizer, container, false);
        // Both flags default to off when the preference was never written.
        stateEq = MainApplication.getPref("PREF_STATE_APP").getBoolean("PREF_STATE_APP_EQ", false);
        stateBass = MainApplication.getPref("PREF_STATE_APP").getBoolean("PREF_STATE_APP_BASS", false);
        refreshStateButton();


        // Makes this instance reachable from the activity as its current equalizer screen.
        MainActivity.getInstance().equalizerFragment = this;
        rootView.findViewById(R.id.layout_btn_eq).setOnClickListener(this);
        rootView.findViewById(R.id.layout_btn_bass).setOnClickListener(this);
        LinearLayout layout_eq = rootView.findViewById(R.id.layout_eq);
        // Each child of layout_eq must be a LinearLayout holding a view with id seekbar, or the
        // cast throws. The index i ties a band's layout, its seek bar and its label entry
        // together.
        for (int i = 0; i < layout_eq.getChildCount(); i++) {
            LinearLayout singelLayout = (LinearLayout) layout_eq.getChildAt(i);
            arrLayout.add(singelLayout);
            arrSeek.add((SeekBar) arrLayout.get(i).findViewById(R.id.seekbar));
        }

        // Constant.listFrequency is read by band index, so it needs at least as many entries as
        // layout_eq has children.
        for (int i = 0; i < arrLayout.size(); i++) {
            ((TextView) arrLayout.get(i).findViewById(R.id.desFrequency)).setText(Constant.listFrequency[i]);
        }
        for (int i = 0; i < arrSeek.size(); i++) {
            // finalI copies the loop index so each listener updates its own band's label. Inside
            // the listener, the name i refers to the seek bar's progress instead.
            final int finalI = i;
            arrSeek.get(i).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Progress is centered at 150, shown in tenths of a db
                    int db = i < 150 ? (150 - i) * -1 : i - 150;
                    // Progress 120 gives db -30 and the label "-3.0db". Progress 175 gives 25 and
                    // "2.5db".
                    System.out.println(i + " - " + db + " - " + db / 10f);
                    ((TextView) arrLayout.get(finalI).findViewById(R.id.curFrequency)).setText(db / 10f + "db");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // The listener reads listEQ, layoutEq, layoutBoost and txt_state only when a preset is
        // clicked, so assigning them below is in time. Picking a preset hides the list, brings
        // back the band and knob panels, and shows the preset's name.
        EqSelectAdapter.EqSelectAdapterListener eqSelectAdapterListener = new EqSelectAdapter.EqSelectAdapterListener() {
            @Override
            public void onItemClick(View view, int position) {
                listEQ.setVisibility(View.GONE);
                layoutEq.setVisibility(View.VISIBLE);
                layoutBoost.setVisibility(View.VISIBLE);
                txt_state.setText(Constant.listEqSelect[position]);
            }
        };
        listEQ = (RecyclerView) rootView.findViewById(R.id.list_eq);
        layoutBoost = (LinearLayout) rootView.findViewById(R.id.layout_boost);
        layoutEq = (LinearLayout) rootView.findViewById(R.id.layout_eq);
        txt_state = (TextView) rootView.findViewById(R.id.txt_state);

        // The label shows the first preset before any choice is made.
        txt_state.setText(Constant.listEqSelect[0]);

        EqSelectAdapter eqSelectAdapter = new EqSelectAdapter(MainActivity.getInstance(),
                new ArrayList<String>(Arrays.asList(Constant.listEqSelect)),
                eqSelectAdapterListener);
        listEQ.setAdapter(eqSelectAdapter);
        listEQ.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));


        // Both knobs start at 30, the lower limit the touch listeners clamp to.
        rootView.findViewById(R.id.bass_boost).setRotation(30);
        rootView.findViewById(R.id.surround_boost).setRotation(30);
        rootView.findViewById(R.id.bass_boost).setOnTouchListener(onTouchBass);
        rootView.findViewById(R.id.surround_boost).setOnTouchListener(onTouchSur);

        // layout_select does the reverse of a preset click: it shows the list and hides both
        // panels.
        rootView.findViewById(R.id.layout_select).setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // The preset selector and both switches share this handler, keyed on the view id.
        switch (v.getId()) {

            case R.id.layout_select:
                Log.d("select", "eq");
                listEQ.setVisibility(View.VISIBLE);
                layoutEq.setVisibility(View.GONE);
                layoutBoost.setVisibility(View.GONE);
                break;
            case R.id.layout_btn_eq:
                System.out.println("click layout_btn_eq");
                // The flag is flipped before it is sent, so the service gets the new state.
                // refreshStateButton then repaints from the flags.
                stateEq = !stateEq;
                MainActivity.getInstance().playerService.setStateEqualizer(stateEq);
                refreshStateButton();
                break;
            case R.id.layout_btn_bass:
                System.out.println("click layout_btn_bass");
                stateBass = !stateBass;
                MainActivity.getInstance().playerService.setStateBassBosst(stateBass);
                refreshStateButton();
                break;
            default:
                break;
        }
    }

    /**
     * Paints each button with the on or off drawable from the in-memory flags. It needs rootView,
     * so it only works after onCreateView has inflated it.
     */
    public void refreshStateButton() {
        if (stateEq) {
            rootView.findViewById(R.id.btn_eq).setBackgroundResource(R.drawable.eq_btn_on);
        } else {
            rootView.findViewById(R.id.btn_eq).setBackgroundResource(R.drawable.eq_btn_off);
        }

        if (stateBass) {
            rootView.findViewById(R.id.btn_bass).setBackgroundResource(R.drawable.eq_btn_on);
        } else {
            rootView.findViewById(R.id.btn_bass).setBackgroundResource(R.drawable.eq_btn_off);
        }
    }
}
