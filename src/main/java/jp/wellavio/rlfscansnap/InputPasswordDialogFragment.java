/*
 * Dialog fragment that asks for a numeric password of at most four digits and hands the typed text
 * to a DialogListener. newInstance stores the title, message and button labels as fragment
 * arguments. onCreateDialog reads them back and builds an AlertDialog around a single EditText.
 * setDialogListener must be called before either button is pressed, because both buttons call the
 * listener directly.
 */
package jp.wellavio.rlfscansnap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * DialogFragment to input password
 */
public class InputPasswordDialogFragment extends DialogFragment {

    /**
     * Receives the entered text; it is null until setDialogListener is called.
     */
    private DialogListener listener = null;

    public static InputPasswordDialogFragment newInstance(String title, String message, String positive, String negative) {
        InputPasswordDialogFragment frag = new InputPasswordDialogFragment();
        // These are kept as arguments rather than fields, so they are available again when the
        // framework re-creates the fragment.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positive = getArguments().getString("positive");
        String negative = getArguments().getString("negative");

        LinearLayout layout = new LinearLayout(getActivity());
        // Padding is given in pixels, not density-independent units.
        layout.setPadding(20, 0, 20, 0);

        // numeric password of up to 4 digits
        final EditText txtPwd = new EditText(getActivity());
        txtPwd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Numeric keyboard with masked input; the LengthFilter rejects characters past the fourth.
        txtPwd.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        txtPwd.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(4)
        });

        layout.addView(txtPwd);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(layout);

        dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed on as typed, possibly empty; validating it is up to the
                // listener.
                listener.doSetPassword(txtPwd.getText().toString());
                dismiss();
            }
        });

        dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also passes the current text to the listener.
                listener.doCancelPassword(txtPwd.getText().toString());
                dismiss();
            }
        });

        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing in onPause closes the dialog whenever the host pauses, for example on
        // rotation or when another screen covers it.
        dismiss();
    }
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void removeDialogListener() {
        this.listener = null;
    }
}
