/*
 * Shows a five-star rating dialog over a dimmed backdrop that can be tapped. A star tap stores its
 * count in curStar and repaints the row. Accept opens the app's store page only when curStar is 0
 * or at least 4, then writes a preference flag and closes. Cancel and a backdrop tap only close,
 * through MainActivity.onClickButtonBack. The buttons and stars all share the one onClick switch,
 * which tells them apart by view id.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.content.Intent;
import android.download.music2.MainApplication;
import android.download.music2.R;
import android.download.music2.activity.MainActivity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;

import java.util.ArrayList;

public class RateFragment extends Fragment implements View.OnClickListener{
    public Context mContext;
    public View rootView;
    public Button btnAccept;
    public Button btnCancel;

    public ImageButton star1,star2,star3,star4,star5;

    /**
     * Stars selected so far, from 0 (none tapped yet) to 5. Only setStar changes it, and the
     * accept branch reads it.
     */
    int curStar = 0;
    /**
     * Holds the star buttons in order, so index i is star i+1; setStar relies on this order to
     * fill the leftmost k stars.
     */
    ArrayList<ImageButton> stars = Lists.newArrayList();

    public String queryQueue = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity as the context; it is read once at creation.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate, container, false);

        btnAccept = rootView.findViewById(R.id.btn_accept);
        btnCancel = rootView.findViewById(R.id.btn_cancel);

        star1 = rootView.findViewById(R.id.star_1);
        star2 = rootView.findViewById(R.id.star_2);
        star3 = rootView.findViewById(R.id.star_3);
        star4 = rootView.findViewById(R.id.star_4);
        star5 = rootView.findViewById(R.id.star_5);

        // Added in star order, so list position equals star number minus one.
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);

        btnCancel.setOnClickListener(this);
        btnAccept.setOnClickListener(this);

        // Every star uses this fragment as its listener; onClick maps each star's id to a star
        // count.
        for(int i=0;i<stars.size();i++) {
            stars.get(i).setOnClickListener(this);
        }

        RelativeLayout layoutClick = (RelativeLayout) rootView.findViewById(R.id.layout_click);

        // Gray at 70% alpha dims the screen behind the dialog, and a tap on it closes the dialog
        // the same way cancel does.
        layoutClick.setBackgroundColor(Color.GRAY);
        layoutClick.setAlpha(0.7f);

        layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On click over !!!");
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * First resets every star to star_0 and then fills the first k with star_1, so lowering the
     * rating also clears higher stars. For k=3, indices 0–2 become star_1 and 3–4 stay star_0. k
     * must not exceed the list size, or get(i) throws.
     */
    public void setStar(int k){
        curStar = k;
        for(int j=0;j<stars.size();j++) {
            stars.get(j).setBackgroundResource(R.drawable.star_0);
        }
        for(int i=0;i<k;i++) {
            stars.get(i).setBackgroundResource(R.drawable.star_1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                MainActivity.getInstance().onClickButtonBack();
                break;
            case R.id.btn_accept:
                // Send to the store only for high ratings or when no star was chosen
                if(curStar >= 4 || curStar == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store details URL is built from this app's package name, and ACTION_VIEW
                    // lets the system choose which app opens it.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getInstance().getPackageName()));
                    MainActivity.getInstance().startActivity(intent);
                }
                MainApplication.context();
                // Marks the prompt as shown whatever rating was given. commit() writes
                // synchronously, so the flag is saved before the dialog closes.
                MainApplication.getPref("PREF_RATE_APP").edit().putBoolean("PREF_RATE_APP_HAS_SHOW", true).commit();
                MainActivity.getInstance().onClickButtonBack();
                break;
            // Each star id sets a count equal to its position, from 1 to 5.
            case R.id.star_1:
                setStar(1);
                break;
            case R.id.star_2:
                setStar(2);
                break;
            case R.id.star_3:
                setStar(3);
                break;
            case R.id.star_4:
                setStar(4);
                break;
            case R.id.star_5:
                setStar(5);
                break;
        }
    }
}
