package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
import android.download.music2.object.StateApp;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Dialog-like screen that asks for a new playlist name and adds it as an empty playlist.
 * onCreateView focuses the text field and shows the keyboard. Accept checks the name and stores it
 * in MainActivity's stateApp.lists, while Cancel and the dimmed backdrop only go back.
 * onDestroyView hides the keyboard again.
 */
public class CreatePlaylistFragment extends Fragment {
    public EditText editText;
    public Button btnAccept;
    public Button btnCancel;
    public View rootView;
    public String queryQueue = "";
    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_playlist, container, false);
        this.rootView = view;
        btnAccept = (Button) view.findViewById(R.id.btn_accept);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        editText = (EditText) view.findViewById(R.id.edit_text);
        // Focus comes first so the keyboard opened next types into the name field.
        editText.requestFocus();
        Utils.showKeyboard();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onClickButtonBack();

            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a name made of spaces passes; the duplicate test
                // is an exact, case-sensitive key match against existing playlists.
                if (editText.getText().length() > 0) {
                    if (MainActivity.getInstance().stateApp.lists.containsKey(editText.getText().toString())) {
                        Utils.showToast(getActivity(), getString(R.string.playlist_exist));
                    } else {
                        ArrayList<String> listSong = Lists.newArrayList();
                        // Creates the playlist with an empty song list; the returned map is stored
                        // back as stateApp.lists, so whatever actionWithPlaylist returns becomes
                        // the live playlist set.
                        MainActivity.getInstance().stateApp.lists = MainActivity.getInstance().stateApp.actionWithPlaylist(
                                MainActivity.getInstance().stateApp.lists,
                                editText.getText().toString(),
                                listSong,
                                StateApp.ACTION_ADD,
                                ""
                        );
                        // Going back only after a successful add keeps the dialog open when the
                        // name is rejected.
                        MainActivity.getInstance().onClickButtonBack();
                    }
                } else {
                    Utils.showToast(getActivity(), getString(R.string.playlist_cant_be_empty));
                }
            }
        });

        // Gray backdrop at 70% opacity; a tap outside the dialog dismisses it like Cancel.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_click);
        relativeLayout.setBackgroundColor(Color.GRAY);
        relativeLayout.setAlpha(0.7f);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On click over !!!");
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        // The keyboard's Done key is consumed here and only logs the text; it does not save the
        // playlist, so Accept is the only way to save.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    System.out.println("OK: " + editText.getText());
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses rootView's window token to hide the keyboard; any exception is caught and printed,
        // so tearing down the view cannot fail here.
        try {
            InputMethodManager inputManager = (InputMethodManager) MainActivity.getInstance().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println("undefined catch 3: " + e);
        }
    }
}
