/*
 * Base for dialogs that report to a DialogListener, which is the target fragment or else the
 * attached context. The tag and target request code known at show time are kept in fields and
 * copied into a ViewModel in onCreate. This keeps getRequestCode working after the fragment is
 * recreated, when those fields are back to their defaults.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;

public abstract class BaseDialogFragment extends DialogFragment {
    // -----------------------------------------------------------------------------------------
    // Const
    //
    public static final String TAG = "BaseDialogFragment";
    private static final int INVALID_REQUEST_CODE = -1;

    // -----------------------------------------------------------------------------------------
    // Field
    //
    private BaseDialogFragmentViewModel viewModel;
    private DialogListener mListener;
    private int reqCode = INVALID_REQUEST_CODE;
    private String tag;

    // -----------------------------------------------------------------------------------------
    // Override Methods
    //

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to this fragment, so it outlives configuration changes while a
        // recreated instance's fields start empty.
        viewModel = new ViewModelProvider(this).get(BaseDialogFragmentViewModel.class);

        // 画面復帰をする際はViewModelからsetするようにする
        if (tag != null) {
            viewModel.setTag(tag);
        }
        // show() sets the fields after committing, but the commit runs later, so they are already
        // set when onCreate runs.
        if (reqCode != INVALID_REQUEST_CODE) {
            viewModel.setReqCode(reqCode);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The target fragment takes precedence. If one is set but is not a DialogListener, the
        // listener stays null even when the context implements it.
        if (getTargetFragment() == null) {
            if (context instanceof DialogListener) {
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
    public void show(FragmentManager manager, String tag) {
        // A fragment already registered under this tag makes the call a no-op, which keeps a
        // double tap from stacking two dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
            this.tag = tag;
            // The target must be set before showing for its request code to be captured.
            this.reqCode = getTargetRequestCode();
        }
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {

        if (manager != null && manager.findFragmentByTag(tag) == null) {
            this.tag = tag;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
            this.reqCode = getTargetRequestCode();
        }
    }

    // -----------------------------------------------------------------------------------------
    // New Methods
    //
    public int getRequestCode() {
        // Valid only after onCreate has created the ViewModel; before that, viewModel is null.
        return viewModel.getReqCode();
    }

    protected DialogListener getDialogListener() {
        return mListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), R.style.AppTheme_Dialog);
    }


    protected void finish() {
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

}
