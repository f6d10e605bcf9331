/*
 * Shows a dimmed prompt whose title, text, target link and update mode come from MainApplication's
 * ecoSystem. Accept opens the link with an ACTION_VIEW intent, and cancel goes back. In update
 * mode 1 the cancel button is hidden and back is disabled, so the prompt stays up even after
 * accept.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PopupFragment extends Fragment implements View.OnClickListener {

    String url = "";
    public View rootView;
    public Context mContext;

    public String queryQueue = "";

    public PopupFragment newInstance() {
        PopupFragment fragment = new PopupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public Button btnAccept, btnCancel;
    public TextView txtTitle;
    public TextView txtContent;
    /**
     * Read when the fragment is constructed, so later changes to ecoSystem are not shown; empty
     * values leave the layout's own text.
     */
    String title = MainApplication.context().ecoSystem.title;
    String content = MainApplication.context().ecoSystem.content;
    boolean showCancel = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popup_choice, container, false);

        btnAccept = (Button) rootView.findViewById(R.id.btn_accept);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtContent = (TextView) rootView.findViewById(R.id.txtContent);

        if (title.length() > 0)
            txtTitle.setText(title);

        if (content.length() > 0)
            txtContent.setText(content);

        // Forced update: no cancel and no back
        if (MainApplication.context().ecoSystem.updateMode == 1) {
            btnCancel.setVisibility(View.GONE);
            // Back presses are blocked through the activity flag, and nothing in this class sets
            // it back.
            MainActivity.getInstance().canClickBack = false;
        }

        // Button on click
        btnCancel.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        // Background
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_click);
        // set the color
        layout.setBackgroundColor(Color.GRAY);
        // Clicks on the translucent backdrop reach onClick but match no case, so they are consumed
        // and never reach views underneath.
        layout.setAlpha(0.7f);
        layout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                MainActivity.getInstance().onClickButtonBack();
                break;
            case R.id.btn_accept:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainApplication.context().ecoSystem.urlDirect));
                MainActivity.getInstance().startActivity(browserIntent);
                // The popup closes after opening the link only when cancel is visible, that is,
                // when the update is not forced.
                if (btnCancel.getVisibility() != View.GONE)
                    MainActivity.getInstance().onClickButtonBack();
                break;
        }

    }
}
