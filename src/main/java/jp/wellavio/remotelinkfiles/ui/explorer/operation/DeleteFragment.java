/*
 * Confirms and then deletes the selected remote items one at a time, reporting each result to the
 * base operation class. onCreate gathers the targets from the global selection plus an optional
 * path argument and shows a confirmation dialog. A positive answer starts a BehaviorProcessor
 * whose values are list indexes; each index is handled on the main thread by delete, which sends
 * the request on an io thread and, on success, pushes the next index or completes the processor. A
 * failure either opens a skip/cancel dialog, whose answer resumes at the next index or ends the
 * run, or ends the operation with an error.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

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

/**
 * 削除処理
 */
public class DeleteFragment extends BaseOperationFragment implements DialogListener {
    public static final String TAG = "DeleteFragment";

    /**
     * Request codes tell onDialogClicked which dialog answered; REQCODE_ERROR is 7256, one past
     * the confirmation code.
     */
    private static final int REQCODE_DELETE = 7255;
    private static final int REQCODE_ERROR = REQCODE_DELETE + 1;
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";

    // 再生成されたときに特定のダイアログを特定できるようにするため
    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";
    private static final String TAG_DLG_PROGRESS = TAG + "TAG_DLG_PROGRESS";
    private static final int REQCODE_PROGRESS = 83832;

    /**
     * Holds the file-path argument and the index currently being deleted, which the error dialog's
     * skip answer reads back.
     */
    private DeleteViewModel viewModel;
    /**
     * Drives the deletion loop: each value is the index of the next entry in selectedList; a new
     * one is created on every doDeleteItemsFrom call.
     */
    private BehaviorProcessor<Integer> behaviorProcessor;
    /**
     * Subscription to the processor, disposed when the progress dialog is cancelled or the
     * fragment finishes.
     */
    private Disposable disposable;
    /**
     * Remote paths to delete, in order: the current selection first, then the argument path if it
     * resolves in Realm.
     */
    private ArrayList<String> selectedList = new ArrayList<>();

    public DeleteFragment() {
    }

    public static DeleteFragment newInstance() {
        return new DeleteFragment();
    }

    /**
     * Targets the given path in addition to any current selection; the path is only added if it is
     * found in Realm.
     */
    public static DeleteFragment newInstance(String filePath) {
        final DeleteFragment fragment = new DeleteFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation from saved state the run is not resumed: leftover dialogs are closed
        // and the operation is reported as cancelled.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }

        viewModel = new ViewModelProvider(this).get(DeleteViewModel.class);
        if (getArguments() != null) {
            viewModel.setFilePath(getArguments().getString(KEY_FILE_PATH, ""));
        }
        if (StateUtils.getSelectCount() > 0) {
            selectedList.addAll(StateUtils.getSelectItems());
        }
        if (viewModel.getFilePath() != null && !viewModel.getFilePath().isEmpty()) {
            PathRealm path = RealmUtils.getPathCopied(viewModel.getFilePath());
            if (path != null) {
                selectedList.add(path.getPath());
            }
        }
        // With nothing to delete, the operation ends with an unexpected-error report and no dialog
        // is shown.
        if (selectedList == null || selectedList.isEmpty()) {
            onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
            return;
        }

        // The confirmation message is formatted with the number of targets.
        new DialogFragment.Builder(this)
                .requestCode(REQCODE_DELETE)
                .tag(TAG_DLG_COMMON)
                .message(getString(R.string.confirm_delete_files, selectedList.size()))
                .cancelable(false)
                .backKey(true)
                .showWithAllowStateLoss();
    }

    @Override
    public void onDialogClicked(final int request, final int result, final View clickedView, final Bundle extras) {
        Timber.d("request:%d, result:%d", request, result);

        // Answers are routed by request code: confirmation, per-item error, and the progress
        // dialog's cancel button.
        switch (request) {
            case REQCODE_DELETE:
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    doDeleteItemsFrom(0);
                } else {
                    onOperationCancel(TAG);
                }
                break;
            case REQCODE_ERROR:
                // Skip resumes the loop at the item after the one that failed, using the index
                // saved in the view model.
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    Timber.d("error skip index:" + viewModel.getProgress());
                    behaviorProcessor.onNext(viewModel.getProgress() + 1);
                } else {
                    Timber.d("error canceled.");
                    onOperationComplete(TAG);
                }
                break;
            // Only the negative button matters here; disposing the subscription means later
            // indexes are no longer handled.
            case REQCODE_PROGRESS:
                if (result == DialogInterface.BUTTON_NEGATIVE) {
                    Timber.d("DELETE CANCEL !!!");
                    if (disposable != null && !disposable.isDisposed()) {
                        Timber.d("UNSUBSCRIBE !!!");
                        disposable.dispose();
                    }

                    // ダイアログのCANCELが押された場合のみ利用
                    onOperationComplete(TAG);
                }
                break;
        }
    }

    @Override
    public void onDialogCanceled(final int request, final Bundle extras) {
        Timber.d("request:%d", request);
    }

    /**
     * Shows the horizontal progress dialog and starts the loop at offset, which the processor
     * emits first as its default value. Indexes may be pushed from the io thread, so observeOn
     * moves each one to the main thread before delete runs. The error handler also receives the
     * out-of-range failure raised by delete.
     */
    private void doDeleteItemsFrom(final int offset) {
        new DialogFragment.Builder(this)
                .requestCode(REQCODE_PROGRESS)
                .tag(TAG_DLG_PROGRESS)
                .cancelable(false)
                .progress(true)
                .progressStyle(ProgressDialog.STYLE_HORIZONTAL)
                .title(R.string.delete_in_progress)
                .positive("")
                .showWithAllowStateLoss();

        behaviorProcessor = BehaviorProcessor.createDefault(offset);
        disposable = behaviorProcessor.onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(index -> {
                    viewModel.setProgress(index);
                    Timber.d("subscribe index:" + String.valueOf(index));
                    delete(getRapsRequest(), index);
                }, throwable -> {
                    Timber.w(throwable);
                    onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                }, () -> {
                    Timber.d("delete completed.");
                    onOperationComplete(TAG);
                });
    }

    /**
     * Builds a request for the connected device's endpoint; returns null when the application
     * client or connection data is missing or the endpoint is rejected.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest request = null;
        try {
            request = new RapsRequest(
                    RLFApplication.getInstance().getOkHttpClient(),
                    StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        return request;
    }

    /**
     * Handles one index: refreshes the progress dialog, then issues the delete. Success advances
     * to the next index or completes the processor after the last one; with three items, success
     * at index 2 completes.
     */
    private void delete(RapsRequest request, int index) {
        Timber.d("delete index:" + index);
        // An index past the end fails the whole run through the processor's error handler.
        if (selectedList.size() <= index) {
            behaviorProcessor.onError(new OperationException(getString(R.string.err_unexpected)));
            return;
        }
        final String path = selectedList.get(index);
        // The progress label is the last path segment, e.g. "a.txt" for "/share/docs/a.txt".
        updateProgress(path.substring(path.lastIndexOf("/") + 1), index);

        RapsObservable.delete(request, StateUtils.getSession(), path)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    onOperationNext(TAG);
                    if (selectedList.size() > index + 1) {
                        behaviorProcessor.onNext(index + 1);
                    } else {
                        behaviorProcessor.onComplete();
                    }
                }, throwable -> {
                    // Only a device-reported error that is not a disconnection, for an index still
                    // in range, offers the per-item dialog, with different button labels for the
                    // last item. Anything else ends the operation with that error.
                    if (throwable instanceof RapsException
                            && ! ((RapsException) throwable).isDisconnected()
                            && selectedList.size() > index) {
                        final String path2 = selectedList.get(index);
                        errorDlg(path2.substring(path2.lastIndexOf("/") + 1), throwable, (selectedList.size() - 1) == index);
                    } else {
                        onOperationError(TAG, throwable);
                    }
                });
    }

    /**
     * Called from the io callback, so the dialog is built on the UI thread; nothing is shown when
     * the fragment is not attached to an activity.
     */
    private void errorDlg(final String file, final Throwable throwable, final boolean last) {
        final DialogFragment.Builder dialog = new DialogFragment.Builder(this);
        final Activity activity = getActivity();
        // The exception's own message wins; a null or blank one is replaced by a generic failure
        // text naming this operation, or by null when detached.
        final String err_msg = !StringUtils.nullOrBlank(throwable.getMessage())
                ? throwable.getMessage()
                : activity != null ? activity.getString(R.string.fail_to_operation, OperationName.getOperationName(TAG)) : null;
        if (activity != null) {
            activity.runOnUiThread(() -> dialog
                    .requestCode(REQCODE_ERROR)
                    .tag(TAG_DLG_COMMON)
                    .message(file + "\n\n" + err_msg)
                    .positive(last ? R.string.btn_none : R.string.btn_skip)
                    .negative(last ? android.R.string.ok : android.R.string.cancel)
                    .cancelable(false)
                    .showWithAllowStateLoss());
        }
    }

    /**
     * Stops the deletion loop before finishing so no further index is processed; the base finish
     * is posted to the UI thread.
     */
    @Override
    public void finish() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        Utils.runOnUiThread(super::finish);
    }

    /**
     * Closes the progress dialog and whichever dialog holds the shared tag, confirmation or error.
     */
    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_PROGRESS);
        dismissDialog(TAG_DLG_COMMON);
    }

    /**
     * Looks up the progress dialog by tag on the UI thread and sets it to index out of the total,
     * labelled with fileName.
     */
    private void updateProgress(String fileName, int index) {
        Utils.runOnUiThread(() -> {
            final DialogFragment progressDlg = DialogFragment.getDialogFragment(getFragmentManager(), TAG_DLG_PROGRESS);
            DialogUtils.updateProgressDialog(progressDlg, selectedList.size(), index, fileName);
        });
    }
}
