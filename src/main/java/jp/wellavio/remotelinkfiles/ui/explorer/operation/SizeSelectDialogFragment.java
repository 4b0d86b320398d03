/*
 * Shows a dialog offering three tile sizes. Tapping a size stores its code through StateUtils and
 * closes the dialog. OK and Cancel report to the dialog listener before closing, and a back-press
 * cancel reports through onDialogCanceled. The listener, the request code and finish come from
 * BaseDialogFragment, and touches outside the dialog do not dismiss it.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.State;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseDialogFragment;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

public class SizeSelectDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "SizeSelectDialogFragment";
    private static final int VIEW_ID = R.layout.dialog_size_select;
    /**
     * Icepick keeps these across recreation through the companion $$Icepick class.
     */
    @State
    int sortMode = 0;
    @State
    boolean isSortAsc = true;

    private LinearLayout layoutLarge;
    private LinearLayout layoutMedium;
    private LinearLayout layoutSmall;
    private TextView btnCancel;
    private TextView btnOk;
    private TextView msg;
    private ImageView arrowDate;
    private ImageView arrowName;
    private ImageView arrowSize;
    private ImageView checkTag;

    public SizeSelectDialogFragment() {
    }

    public static SizeSelectDialogFragment newInstance() {
        SizeSelectDialogFragment fragment = new SizeSelectDialogFragment();

        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the three size rows and the two buttons are looked up. Both button lambdas hand the
		// inflated root view and the arguments to the listener.
		View view = inflater.inflate(R.layout.dialog_size_select, container, false);
		layoutLarge = view.findViewById(R.id.layout_large);
		layoutMedium = view.findViewById(R.id.layout_medium);
		layoutSmall = view.findViewById(R.id.layout_small);
		btnOk = view.findViewById(R.id.btn_ok);
		btnCancel = view.findViewById(R.id.btn_cancel);

		layoutLarge.setOnClickListener(this);
		layoutMedium.setOnClickListener(this);
		layoutSmall.setOnClickListener(this);

        btnOk.setOnClickListener(v -> {
            // The listener can be absent, so it is checked on every tap. finish still runs without
            // it.
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(),
						DialogInterface.BUTTON_POSITIVE, view, getArguments());
            }
            finish();
        });
        btnCancel.setOnClickListener(v -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(),
						DialogInterface.BUTTON_NEGATIVE, view, getArguments());
            }
            finish();
        });

		return view;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(VIEW_ID);
		dialog.setTitle("");
		// Reports a cancel that bypasses the buttons, such as a back press. Outside touches cannot
		// trigger it because of the setting below.
		dialog.setOnCancelListener(dialogInterface -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Size codes are large 2, medium 1 and small 0. Tapping Medium, for example, stores 1 and
        // closes without any listener callback. Any other id does nothing.
        switch (v.getId()) {
            case R.id.layout_large:
                StateUtils.setTileSize(2);
                finish();
                break;
            case R.id.layout_medium:
                StateUtils.setTileSize(1);
                finish();
                break;
            case R.id.layout_small:
                StateUtils.setTileSize(0);
                finish();
                break;
            default:
        }
    }

    private void initSizeSelect() {
		StateUtils.getTileSize();
    }
}
