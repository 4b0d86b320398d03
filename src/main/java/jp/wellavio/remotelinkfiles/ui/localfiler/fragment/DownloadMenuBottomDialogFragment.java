/*
 * Bottom sheet with a single ScanSnap entry whose tap is reported to a DialogListener, after which
 * the sheet closes. onAttach picks the listener, preferring the target fragment and otherwise
 * using the host. onCreateDialog stores the target request code in the view model. setupDialog
 * inflates the layout and keeps the peek height equal to the content height. onClick sends
 * RESULT_OK with the tapped view and the fragment arguments under the stored request code.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;

public class DownloadMenuBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "LoginListMenuBottomDialogFragment";

    public static DownloadMenuBottomDialogFragment newInstance() {
        DownloadMenuBottomDialogFragment fragment = new DownloadMenuBottomDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private DownloadMenuBottomDialogViewModel viewModel;
    private LinearLayout layoutScanSnap;

    private DialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(DownloadMenuBottomDialogViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment that implements DialogListener takes precedence; without a target, the
        // host context is used when the activity implements the interface.
        if (getTargetFragment() == null) {
            if (getActivity() instanceof DialogListener) {
                mListener = (DialogListener) context;
            }
        } else {
            if (getTargetFragment() instanceof DialogListener) {
                mListener = (DialogListener) getTargetFragment();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState == null) {
            // Stored only on first creation; after recreation the view model keeps the earlier
            // request code.
            viewModel.setReqCode(getTargetRequestCode());
        }

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        /*
         * UI構築
         */
        ViewGroup contentView = (ViewGroup) View.inflate(getContext(), R.layout.dialog_bottom_local_add_scansnap, null);
        dialog.setContentView(contentView);

        layoutScanSnap = contentView.findViewById(R.id.sheet_layout_scansnap);
        layoutScanSnap.setOnClickListener(this);

        /*
         * サイズ計算
         */
        contentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int height = bottom - top;
            if (contentView.getParent() != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) contentView.getParent());
                if (behavior.getPeekHeight() != height) {
                    behavior.setPeekHeight(height);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // With no listener the click is not reported, but the sheet is still dismissed.
            mListener.onDialogClicked(viewModel.getReqCode(), Activity.RESULT_OK, view, getArguments());
        }
        dismiss();
    }
}
