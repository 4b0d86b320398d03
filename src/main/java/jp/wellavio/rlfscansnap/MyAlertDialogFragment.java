/*
 * Generic confirm dialog built from a title, a message and two button labels stored in the
 * fragment arguments. Each button passes the message number given to newInstance to the
 * DialogListener, so one listener can serve several dialogs and tell them apart.
 */
package jp.wellavio.rlfscansnap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAlertDialogFragment extends DialogFragment {

    public static final int DIALOG_TYPE1 = 1;
    public static final int DIALOG_TYPE2 = 2;
    private DialogListener listener = null;
    /**
     * Read back from the arguments in onCreateDialog, so it survives re-creation; the click
     * handlers use this field.
     */
    private int msgNo;

    public static MyAlertDialogFragment newInstance(String title, String message, String positive, String negative, int msgNo, int type) {
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("msgNo", msgNo);
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title    = getArguments().getString("title");
        String message  = getArguments().getString("message");
        String positive = getArguments().getString("positive");
        String negative = getArguments().getString("negative");
        msgNo = getArguments().getInt("msgNo");

        int type = getArguments().getInt("type");

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);

        // a button is shown only when its label is not empty
        if (positive.length() > 0) {
            dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The listener must be set beforehand; dismiss runs after the callback.
                    listener.doPositiveClick(msgNo);
                    dismiss();
                }
            });
        }
        if (negative.length() > 0) {
            dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.doNegativeClick(msgNo);
                    dismiss();
            }
            });
        }
        return dialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever its host pauses, so the caller has to show it again if it is
        // still needed.
        dismiss();
    }
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void removeDialogListener() {
        this.listener = null;
    }
}
