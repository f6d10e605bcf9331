/*
 * Shows a dialog that collects a new name in a text field. It focuses the field and raises the
 * keyboard as soon as the view is built. Accept passes non-empty text to MainActivity's
 * optionsFragment.callBackRename and then closes. Empty text shows a toast and keeps the dialog
 * open. Cancel and a tap on the dimmed backdrop close without renaming, and onDestroyView hides
 * the keyboard again.
 */
package android.download.music2.fragment;

import android.content.Context;
import android.download.music2.R;
import android.download.music2.Utils;
import android.download.music2.activity.MainActivity;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class RenameFragment extends Fragment {
    public Context mContext;
    public View rootView;
    public Button btnAccept;
    public Button btnCancel;

    public EditText editText;

    public String queryQueue = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rename, container, false);

        btnAccept = rootView.findViewById(R.id.btn_accept);
        btnCancel = rootView.findViewById(R.id.btn_cancel);

        editText = rootView.findViewById(R.id.edit_text);
        // The field takes focus before the keyboard is requested, so typing goes into it straight
        // away.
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
                // Only checks for zero length, so a name of spaces passes. The rename is delivered
                // before the dialog closes, while optionsFragment is still reachable through
                // MainActivity.
                if(editText.getText().length() > 0) {
                    MainActivity.getInstance().optionsFragment.callBackRename(editText.getText().toString());
                    MainActivity.getInstance().onClickButtonBack();
                }
                else {
                    // The dialog stays open so the user can type a name.
                    Utils.showToast(getActivity(),getString(R.string.name_empty));
                }
            }
        });

        RelativeLayout layoutClick = (RelativeLayout) rootView.findViewById(R.id.layout_click);

        // Same dimmed backdrop as the other dialogs; tapping outside the dialog box acts as
        // cancel.
        layoutClick.setBackgroundColor(Color.GRAY);
        layoutClick.setAlpha(0.7f);

        layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On click over !!!");
                MainActivity.getInstance().onClickButtonBack();
            }
        });

        // The keyboard's Done action only logs the text. Returning true marks it handled, so the
        // rename happens only through the accept button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    System.out.println("OK: " + editText.getText());
                    return true;
                }
                return false;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard using the root view's window token. Any exception is only logged, so
        // teardown of the view carries on.
        try {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        catch (Exception e) {
            System.out.println("undefined catch 3: " + e);
        }
    }

}
