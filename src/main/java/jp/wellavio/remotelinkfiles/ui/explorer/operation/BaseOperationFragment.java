/*
 * Base for headless operation fragments that report progress and outcome to a listener and then
 * remove themselves. The listener is picked at attach time, preferring the target fragment over
 * the host context, and is cleared on detach. Next, error, complete and cancel reports all run on
 * the UI thread and skip the listener when it is null. Error, complete and cancel also drop the
 * listener and call finish, which closes the subclass's dialogs and removes the fragment with a
 * commit that allows state loss. Next leaves the listener in place so more reports can follow.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.utils.Utils;

public abstract class BaseOperationFragment extends BaseFragment {

    private OperationListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment wins when both it and the context implement the listener; if neither
        // does, mListener stays null and every report is silently skipped.
        if (getTargetFragment() instanceof OperationListener) {
            mListener = (OperationListener) getTargetFragment();
        } else if (context instanceof OperationListener) {
            mListener = (OperationListener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; it returns
     * quietly once the fragment has no manager.
     */
    public void finish() {
        Utils.runOnUiThread(() -> {
            dismissAllDialog();
            FragmentManager fm = getFragmentManager();
            if (fm == null) { return; }
            FragmentTransaction transaction = fm.beginTransaction();
            if (transaction == null) { return; }
            transaction.remove(BaseOperationFragment.this).commitAllowingStateLoss();
        });
    }

    protected abstract void dismissAllDialog();

    /**
     * A tag with no fragment falls back to the library dismiss helper, a dialog is dismissed
     * allowing state loss, and a nested operation fragment is finished, which closes its own
     * dialogs in turn.
     */
    protected void dismissDialog(String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) { return; }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            DialogFragment.dismissDialog(fm, tag, true);
        } else if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment instanceof BaseOperationFragment) {
            ((BaseOperationFragment) fragment).finish();
        }
    }

    protected void onOperationNext(String tag) {
        Utils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onOperationNext(tag);
            }
        });
    }

    protected void onOperationError(String tag, Throwable e) {
        Utils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onOperationError(tag, e);
            }
            // With the listener cleared, a later terminal report from this fragment reaches
            // nobody, so the listener hears at most one outcome.
            removeOnOperationListener();
            finish();
        });
    }

    protected void onOperationComplete(String tag) {
        Utils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onOperationComplete(tag);
            }
            removeOnOperationListener();
            finish();
        });
    }

    protected void onOperationCancel(String tag) {
        Utils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onOperationCancel(tag);
            }
            removeOnOperationListener();
            finish();
        });
    }

    protected void removeOnOperationListener() {
        mListener = null;
    }
}
