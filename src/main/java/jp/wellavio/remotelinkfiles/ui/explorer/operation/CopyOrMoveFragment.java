/*
 * Copies or moves the items queued in StateUtils into the current directory on the remote server,
 * one item at a time, through RapsObservable. onCreate checks the request, loads copies of the
 * queued paths on the Realm handler thread, and then starts the loop. A BehaviorProcessor carries
 * the index of the next item. Each emitted index builds a request and calls copyOrMove, which
 * either pushes the next index or completes the processor. An overwrite conflict or a per-item
 * server error pauses the loop with a dialog, and the dialog callbacks resume it by pushing an
 * index. The view model holds the operation name, the current index and the overwrite mode.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.DialogUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class CopyOrMoveFragment extends BaseOperationFragment implements DialogListener {

    /**
     * The progress dialog and the shared overwrite/error dialog live under separate tags, and
     * dismissAllDialog closes both.
     */
    private static final String TAG_DLG_PROGRESS = CopyOrMoveFragment.TAG + "TAG_DLG_PROGRESS";
    private static final String TAG_DLG_COMMON = CopyOrMoveFragment.TAG + "TAG_DLG_COMMON";

    /**
     * Request codes route dialog results in onDialogClicked and onDialogCanceled.
     */
    private static final int REQCODE_CONFIRM = 641;
    private static final int REQCODE_PROGRESS = 642;
    private static final int REQCODE_OVERWRITE = 643;
    private static final int REQCODE_ERROR = 644;

    public static final String TAG = "CopyOrMoveFragment";
    private CopyOrMoveViewModel viewModel;

    /**
     * Copies of the queued paths, filled on the Realm handler thread before the loop starts;
     * indices pushed to behaviorProcessor point into this list.
     */
    List<PathRealm> pathRealmList = new ArrayList<>();

    /**
     * A new processor is created on each doCopyOrMoveItemsFrom call, and finish disposes its
     * subscription.
     */
    BehaviorProcessor<Integer> behaviorProcessor;
    Disposable disposable;

    public static CopyOrMoveFragment newInstance() {
        return new CopyOrMoveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment does not resume the operation: it closes leftover dialogs and
        // reports a cancel.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }
        viewModel = new ViewModelProvider(this).get(CopyOrMoveViewModel.class);
        // Mode 2 names the operation copy and mode 3 names it move; any other mode leaves the name
        // empty, which fails the check below as an unexpected error.
        switch (StateUtils.getEditMode()) {
            case 2:
                viewModel.setOpName(getString(R.string.operation_copy));
                break;
            case 3:
                viewModel.setOpName(getString(R.string.operation_move));
                break;
        }
        if (viewModel.getOpName().isEmpty() || StateUtils.getCopyCount() == 0) {
            onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
            return;
        }
        // Copying into the directory the items came from is rejected.
        if (StateUtils.getAbsoluteCurrentDirectory().equals(StateUtils.getCopySrcDir())) {
            onOperationError(TAG, new OperationException(getString(R.string.cannot_copy_or_move_same_path, viewModel.getOpName())));
            return;
        }
        // Rejects the root as a destination, and any destination inside a queued folder: copying
        // folder /a into /a/b fails because /a/b starts with /a/, while the trailing slash keeps
        // /ab from matching.
        for (String pathCopy : StateUtils.getCopyList()) {
            PathRealm pr = RealmUtils.getPath(pathCopy);
            if (StateUtils.getAbsoluteCurrentDirectory().equals("/") || (pr != null && pr.realmGet$isDir() && StateUtils.getAbsoluteCurrentDirectory().startsWith(pr.getPath() + "/"))) {
                // At root the message shows a fixed label instead of a path.
                String text = StateUtils.getAbsoluteCurrentDirectory().equals("/") ? "\u5171\u6709\u30d5\u30a9\u30eb\u30c0\u4e00\u89a7" : StateUtils.getAbsoluteCurrentDirectory();
                onOperationError(TAG, new OperationException(getString(R.string.cannot_copy_or_move, viewModel.getOpName(), text)));
                return;
            }
        }
        // Realm reads run on its handler thread. Lookups that return null are dropped, so the list
        // can be shorter than getCopyCount.
        RealmUtils.getRealmHandler().post(() -> {
            for (String pathCopy : StateUtils.getCopyList()) {
                PathRealm pr = RealmUtils.getPathCopied(pathCopy);
                if (pr != null) {
                    pathRealmList.add(pr);
                }
            }
            // Returns to the UI thread because the loop starts by showing the progress dialog.
            Utils.runOnUiThread(() -> doCopyOrMoveItemsFrom(0));
        });
    }

    @Override
    public void onDialogClicked(int requestCode, int which, View view, Bundle arg) {
        Timber.d("request:%d, result:%d", requestCode, which);
        switch (requestCode) {
            case REQCODE_CONFIRM:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    doCopyOrMoveItemsFrom(0);
                } else {
                    onOperationCancel(TAG);
                }
                break;

            case REQCODE_OVERWRITE:
                // The dialog checkbox decides whether the chosen overwrite or skip applies to
                // every remaining item.
                viewModel.setPermanent(arg.getBoolean("KEY_CHECK_ON", false));
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: viewModel.setOverwriteMode(CopyOrMoveViewModel.OVERWRITE_MODE_OVER); break;
                    case DialogInterface.BUTTON_NEUTRAL: viewModel.setOverwriteMode(CopyOrMoveViewModel.OVERWRITE_MODE_SKIP); break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        onOperationComplete(TAG);
                        break;
                }
                // Re-emits the paused index so the same item is checked again under the new mode.
                behaviorProcessor.onNext(viewModel.getProgress());
                break;

            case REQCODE_ERROR:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Timber.d("error skip index:" + viewModel.getProgress());
                    // Skip resumes the loop at the item after the failed one.
                    behaviorProcessor.onNext(viewModel.getProgress()+1);
                } else {
                    Timber.d("error canceled.");
                    onOperationComplete(TAG);
                }
                break;

            // The progress dialog's own button, and any unknown code, end the operation.
            case REQCODE_PROGRESS:
            default:
                onOperationComplete(TAG);
                break;
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle arg) {
        Timber.d("request:%d", requestCode);
        switch (requestCode) {
            case REQCODE_CONFIRM:
                onOperationComplete(TAG);
                break;

            case REQCODE_PROGRESS:
                onOperationComplete(TAG);
                break;

            case REQCODE_ERROR:
            default:
                break;
        }
    }

    /**
     * Shows the non-cancelable progress dialog and starts a fresh processor seeded with index.
     * Each emitted value is handled on the main thread, and the loop only moves on when copyOrMove
     * or a dialog answer pushes another index. When the processor completes, the operation is
     * reported as complete.
     */
    private void doCopyOrMoveItemsFrom(int index) {
        new DialogFragment.Builder(this)
                .requestCode(REQCODE_PROGRESS)
                .tag(TAG_DLG_PROGRESS)
                .cancelable(false)
                .progress(true)
                .progressStyle(ProgressDialog.STYLE_HORIZONTAL)
                .title(viewModel.getOpName())
                .positive("")
                .showWithAllowStateLoss();

        behaviorProcessor = BehaviorProcessor.createDefault(index);
        // The buffer holds indices pushed from computation threads while the main thread is busy.
        disposable = behaviorProcessor.onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    viewModel.setProgress(integer);
                    PathRealm pr = null;
                    RapsRequest request = null;
                    // An index past the list end yields no item and is reported as an unexpected
                    // error. A failure to build the request is only logged and leaves request
                    // null.
                    if (integer < pathRealmList.size()) {
                        pr = pathRealmList.get(integer);
                        try {
                            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(),
                                                      StateUtils.getConnectingLandiskData().getEndPoint());
                        } catch (NullPointerException | IllegalArgumentException e) {
                            Timber.w(e);
                        }
                    }
                    if (pr == null) {
                        onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                    } else {
                        copyOrMove(request, pr, StateUtils.getAbsoluteCurrentDirectory(), integer);
                    }
                }, throwable -> {
                    Timber.w(throwable);
                    onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                }, () -> {
                    Timber.d(viewModel.getOpName() + " completed.");
                    onOperationComplete(TAG);
                });
    }

    /**
     * Checks whether the item already exists at the destination and settles any conflict by
     * overwrite mode. It then creates the current directory and copies or moves the item. Success
     * updates the local Realm records and advances the loop.
     */
    private void copyOrMove(RapsRequest request, PathRealm pr, String path, int index) {
        updateProgressDialog(pr.realmGet$name(), index);

        RapsObservable.isAlreadyExist(path + pr.realmGet$name())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMap(result -> {
                    // A result of zero or less means no conflict, so the item goes ahead.
                    if (result <= 0) {
                        return Observable.just(true);
                    }
                    switch (viewModel.getOverwriteMode()) {
                        // Overwrite without the permanent flag covers only this item and then
                        // reverts to asking. Folders, and results of 2, are deleted at the
                        // destination first; a plain file goes straight to the copy.
                        case CopyOrMoveViewModel.OVERWRITE_MODE_OVER:
                            if (!viewModel.isPermanent()) {
                                viewModel.setOverwriteMode(CopyOrMoveViewModel.OVERWRITE_MODE_CONFIRM);
                            }
                            if (pr.realmGet$isDir() || result == 2) {
                                return RapsObservable.delete(request, StateUtils.getSession(), path + pr.realmGet$name());
                            } else {
                                return Observable.just(true);
                            }
                        // Emitting nothing halts this chain, and the dialog answer later resumes
                        // the loop through behaviorProcessor.
                        case CopyOrMoveViewModel.OVERWRITE_MODE_CONFIRM:
                            overwriteDlg(index, pr.realmGet$name(), result == 2);
                            return Observable.empty();
                        // Skip mode passes over the item, then pushes the next index or completes
                        // the processor after the last item.
                        default:
                            if (!viewModel.isPermanent()) {
                                viewModel.setOverwriteMode(CopyOrMoveViewModel.OVERWRITE_MODE_CONFIRM);
                            }
                            int next = index + 1;
                            if (next < pathRealmList.size()) {
                                behaviorProcessor.onNext(next);
                            } else {
                                behaviorProcessor.onComplete();
                            }
                            return Observable.empty();
                    }
                }).observeOn(Schedulers.computation())
                .flatMap(data -> RapsObservable.mkdir(request, StateUtils.getSession(), StateUtils.getAbsoluteCurrentDirectory()))
                .observeOn(Schedulers.computation())
                .flatMap(data -> RapsObservable.copyOrMove(StateUtils.getEditMode(), request, StateUtils.getSession(), pr.getPath(), path))
                .subscribe(data -> {
                    int size = pathRealmList.size();
                    // Local records are updated on the Realm handler thread, and the flag is true
                    // in copy mode (2).
                    RealmUtils.getRealmHandler().post(() -> RealmUtils.movePath(pr.getPath(), path, StateUtils.getEditMode() == 2));
                    onOperationNext(TAG);

                    if (size > index + 1) {
                        behaviorProcessor.onNext(index + 1);
                    } else {
                        behaviorProcessor.onComplete();
                    }
                }, throwable -> {
                    // Non-server errors, disconnections and out-of-range indices abort the whole
                    // operation. Other server errors show a skip-or-cancel dialog, marked as last
                    // when index is the final item.
                    if (!(throwable instanceof RapsException) || ((RapsException)throwable).isDisconnected() || pathRealmList.size() <= index) {
                        onOperationError(TAG, throwable);
                    } else {
                        errorDlg(pathRealmList.get(index).realmGet$name(), throwable, pathRealmList.size() - 1 == index);
                    }
                }, () -> {
                    Timber.d(viewModel.getOpName() + "(" + index + ") completed.");
                });
    }

    private void overwriteDlg(int index, String pathName, boolean isDir) {
        Utils.runOnUiThread(() -> {
            int resid = isDir ? R.string.over_write_msg_folder : R.string.over_write_msg;
            String message = pathName + getString(resid);
            // The flag is true when more queued items follow; for example, index 1 of 3 gives true
            // and index 2 of 3 gives false.
            OverwriteDialogFragment fragment = OverwriteDialogFragment.newInstance(viewModel.getOpName(), message, StateUtils.getCopyCount() > index + 1);
            fragment.setTargetFragment(this, REQCODE_OVERWRITE);

            fragment.showAllowingStateLoss(getFragmentManager(), TAG_DLG_COMMON);
        });
    }

    /**
     * Uses a generic failure text when the exception has no message and prefixes the item with the
     * source directory. On the last item the buttons change from skip and cancel to none and OK.
     */
    private void errorDlg(String path, Throwable th, boolean last) {
        Utils.runOnUiThread(() -> {
            String message = StringUtils.nullOrBlank(th.getMessage()) ? getString(R.string.fail_to_operation, OperationName.getOperationName(TAG)) : th.getMessage();
            message = StateUtils.getCopySrcDir() + path + "\n\n" + message;
            new DialogFragment.Builder(CopyOrMoveFragment.this)
                    .requestCode(REQCODE_ERROR)
                    .tag(TAG_DLG_COMMON)
                    .message(message)
                    .positive(last ? R.string.btn_none : R.string.btn_skip)
                    .negative(last ? android.R.string.ok : android.R.string.cancel)
                    .cancelable(false)
                    .showWithAllowStateLoss();
        });
    }

    @Override
    public void finish() {
        // Disposing first stops any queued indices from being handled while the fragment is being
        // removed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        Utils.runOnUiThread(() -> super.finish());
    }

    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_PROGRESS);
        dismissDialog(TAG_DLG_COMMON);
    }

    /**
     * Shows progress as index out of getCopyCount, together with the current file name.
     */
    private void updateProgressDialog(String fileName, int index) {
        Utils.runOnUiThread(() -> DialogUtils.updateProgressDialog(
                DialogFragment.getDialogFragment(getFragmentManager(), TAG_DLG_PROGRESS),
                StateUtils.getCopyCount(), index, fileName));
    }
}
