/*
 * Shows a modal question about overwriting a file, with overwrite and cancel buttons and an
 * optional skip button and checkbox. A newInstance factory stores the layout, title, message and
 * hasNext flag in the arguments bundle, and onCreateView reads them back. A click puts the
 * checkbox state into that same bundle under KEY_CHECK_ON. It then reports the button to the
 * dialog listener with the request code and closes the dialog. Back is consumed: on API 36+ by a
 * callback registered in onStart and removed in onStop, below that by a key listener set in
 * onCreateDialog. Touches outside don't cancel.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment;

public class OverwriteDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "OverwriteDialogFragment";
    /**
     * Listeners read the checkbox state from the returned bundle under this key after any button
     * click.
     */
    public static final String KEY_CHECK_ON = "KEY_CHECK_ON";
    private static final String KEY_LAYOUT_ID = "KEY_LAYOUT_ID";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    private static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";

    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    /**
     * Without a message or hasNext, onCreateView falls back to an empty message and hasNext true,
     * so the skip button and checkbox stay visible.
     */
    public static OverwriteDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        OverwriteDialogFragment dialog = new OverwriteDialogFragment();
        args.putInt(KEY_LAYOUT_ID, R.layout.dialog_overwrite);
        args.putString(KEY_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Passing hasNext false makes onCreateView hide the skip button and the checkbox.
     */
    public static OverwriteDialogFragment newInstance(String title, String message, boolean hasNext) {
        Bundle args = new Bundle();
        OverwriteDialogFragment dialog = new OverwriteDialogFragment();
        args.putInt(KEY_LAYOUT_ID, R.layout.dialog_overwrite);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_HAS_NEXT, hasNext);
        dialog.setArguments(args);
        return dialog;
    }

    TextView tvTitle;

    TextView tvMsg;

    TextView btnOverwrite;

    TextView btnCancel;

    TextView btnSkip;

    CheckBox check;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_overwrite);
        String title = getArguments().getString(KEY_TITLE, "");
        String message = getArguments().getString(KEY_MESSAGE, "");
        boolean hasNext = getArguments().getBoolean(KEY_HAS_NEXT, true);

        View view = inflater.inflate(layoutId, container, false);

        tvTitle = view.findViewById(R.id.title);
        tvMsg = view.findViewById(R.id.message);
        btnOverwrite = view.findViewById(R.id.btn_overwrite);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSkip = view.findViewById(R.id.btn_skip);
        check = view.findViewById(R.id.check);

        tvTitle.setText(title);
        tvMsg.setText(message);

        btnOverwrite.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // When hasNext is false, skip gets no listener and is hidden. The checkbox is hidden as
        // well, but its state is still written into the bundle on every click.
        if (hasNext) {
            btnSkip.setOnClickListener(this);
        } else {
            btnSkip.setVisibility(View.GONE);
            check.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 36 and later, back is routed through the dialog's OnBackInvokedDispatcher. The
        // callback given here installs a key listener that returns true for every key-down event,
        // so those keys are consumed while the dialog is shown.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.setOnBackListener(
                    requireDialog().getOnBackInvokedDispatcher(),
                    () -> requireDialog().setOnKeyListener((d, k, e) -> e.getAction() == KeyEvent.ACTION_DOWN)
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from the same dispatcher that onStart used, so each start/stop pair adds and
        // removes exactly one callback.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.removeOnBackListener(requireDialog().getOnBackInvokedDispatcher());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input));
        dialog.setTitle("");

        // A cancel passes the unmodified arguments to onDialogCanceled, without the KEY_CHECK_ON
        // entry a click would add.
        dialog.setOnCancelListener(d -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
            }
        });
        // Below API 36, the listener returns true only for back key-down, which stops back from
        // cancelling the dialog while other keys pass through.
        if (Build.VERSION.SDK_INT < 36) {
            dialog.setOnKeyListener((v, k, e) -> (e.getAction() == KeyEvent.ACTION_DOWN) && (k == KeyEvent.KEYCODE_BACK));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(@NonNull View v) {
        // Writes into the fragment's own arguments bundle, so the listener gets title, message,
        // layout, hasNext and the checkbox state together.
        Bundle args = getArguments();
        args.putBoolean(KEY_CHECK_ON, check.isChecked());
        int id = v.getId();
        // Overwrite maps to BUTTON_POSITIVE, cancel to BUTTON_NEGATIVE and skip to BUTTON_NEUTRAL.
        // Each closes via finish() whether or not a listener is attached.
        if (id == R.id.btn_overwrite) {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), AlertDialog.BUTTON_POSITIVE, v, args);
            }
            finish();
        } else if (id == R.id.btn_cancel) {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), AlertDialog.BUTTON_NEGATIVE, v, args);
            }
            finish();
        } else if (id == R.id.btn_skip) {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), AlertDialog.BUTTON_NEUTRAL, v, args);
            }
            finish();
        }
    }
}
