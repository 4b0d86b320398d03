/*
 * Creates a folder on the connected device. onCreate fills the view model from the arguments,
 * falls back to the current directory and connection from StateUtils, and shows a name input
 * dialog. A positive answer shows a progress dialog with a cancel button, checks whether
 * currentDir plus the name already exists, and sends mkdir with the stored session only if it does
 * not and the progress dialog is still showing. The chain is held in a CompositeDisposable that is
 * cleared in onDestroy. Server errors that are not disconnections open an error dialog whose OK
 * ends the operation as a cancel, while other failures go to onOperationError.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.InputDialogFragment;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

import timber.log.Timber;

public class NewFolderFragment extends BaseOperationFragment implements DialogListener {
    public static final String TAG = "NewFolderFragment";
    private static final String KEY_SESSION = "KEY_SESSION";
    private static final String KEY_CURRENT_DIR = "KEY_CURRENT_DIR";
    private static final String KEY_LANDISK_DATA = "KEY_LANDISK_DATA";
    private static final String KEY_FOR_RECEIVE = "KEY_FOR_RECEIVE";

    /**
     * Request codes that route dialog results in onDialogClicked and onDialogCanceled;
     * REQCODE_WAITING marks the progress dialog.
     */
    private static final int REQCODE_ERROR = 4333;
    private static final int REQCODE_NEW_FOLDER = 4334;
    private static final int REQCODE_WAITING = 4335;

    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";
    private static final String TAG_DLG_PROGRESS = TAG + "TAG_DLG_PROGRESS";

    private NewFolderViewModel viewModel;
    /**
     * Holds the existence-check and mkdir subscription so onDestroy can drop it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroy() {
        // Clearing disposes any pending work, so a late result does not reach this fragment after
        // it is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * The session is read from StateUtils when the fragment is created, not when the name is
     * confirmed.
     */
    public static NewFolderFragment newInstance() {
        NewFolderFragment newFolderFragment = new NewFolderFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_SESSION, StateUtils.getSession());
        newFolderFragment.setArguments(arg);
        return newFolderFragment;
    }

    public static NewFolderFragment newInstance(String session) {
        NewFolderFragment newFolderFragment = new NewFolderFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_SESSION, session);
        newFolderFragment.setArguments(arg);
        return newFolderFragment;
    }

    public static NewFolderFragment newInstance(String session, String currentDir) {
        NewFolderFragment newFolderFragment = new NewFolderFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_CURRENT_DIR, currentDir);
        arg.putString(KEY_SESSION, session);
        newFolderFragment.setArguments(arg);
        return newFolderFragment;
    }

    /**
     * Only this variant supplies connection data and sets forReceive to true; the others leave the
     * landisk null, so onCreate uses the connected one.
     */
    public static NewFolderFragment newInstance(String session, String currentDir, ConnectingLandiskData landiskData) {
        NewFolderFragment newFolderFragment = new NewFolderFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_CURRENT_DIR, currentDir);
        arg.putString(KEY_SESSION, session);
        arg.putSerializable(KEY_LANDISK_DATA, landiskData);
        arg.putBoolean(KEY_FOR_RECEIVE, true);
        newFolderFragment.setArguments(arg);
        return newFolderFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面回転時などは処理しない
        if (savedInstanceState != null) {
            // Closes leftover dialogs and reports a cancel, so a recreated instance does not
            // reopen the name dialog.
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }

        viewModel = new ViewModelProvider(this).get(NewFolderViewModel.class);
        if (getArguments() != null) {
            // Missing keys become an empty directory and session, a null landisk and a false
            // forReceive.
            viewModel.setCurrentDir(getArguments().getString(KEY_CURRENT_DIR, ""));
            viewModel.setSession(getArguments().getString(KEY_SESSION, ""));
            viewModel.setLandisk((ConnectingLandiskData) getArguments().getSerializable(KEY_LANDISK_DATA));
            viewModel.setForReceive(getArguments().getBoolean(KEY_FOR_RECEIVE, false));
        }

        // An empty directory falls back to the explorer's absolute current directory.
        if (viewModel.getCurrentDir().isEmpty()) {
            viewModel.setCurrentDir(StateUtils.getAbsoluteCurrentDirectory());
        }

        if (viewModel.getLandisk() == null) {
            viewModel.setLandisk(StateUtils.getConnectingLandiskData());
        }

        // The input dialog targets this fragment with REQCODE_NEW_FOLDER, and its results are
        // matched by that code in onDialogClicked and onDialogCanceled.
        InputDialogFragment inputDlgFrag = InputDialogFragment.newInstance(getString(R.string.title_input_folder_name));
        inputDlgFrag.setTargetFragment(this, REQCODE_NEW_FOLDER);
        inputDlgFrag.showAllowingStateLoss(getFragmentManager(), TAG_DLG_COMMON);
    }

    @Override
    public void onDialogClicked(int request_code, int result_code, View sender, @Nullable Bundle data) {
        Timber.d("request:%d, result:%d", request_code, result_code);
        switch (request_code) {
            case REQCODE_NEW_FOLDER:
                if (result_code == DialogInterface.BUTTON_POSITIVE) {
                    // The typed name is read from the sender; any other sender returns without a
                    // callback, leaving the operation open.
                    if (!(sender instanceof EditText)) {
                        return;
                    }
                    String text = ((EditText) sender).getText().toString();
                    // The progress dialog doubles as the cancel flag: isWaiting checks that it is
                    // still showing when the existence result comes back.
                    new DialogFragment.Builder(this)
                            .requestCode(REQCODE_WAITING)
                            .tag(TAG_DLG_PROGRESS)
                            .cancelable(false)
                            .progress(true)
                            .progressStyle(ProgressDialog.STYLE_SPINNER)
                            .message(R.string.mkdir_in_progress)
                            .negative(R.string.btn_cancel)
                            .positive("")
                            .showWithAllowStateLoss();
                    // Built once before the chain starts; it is null if reading the endpoint
                    // threw.
                    RapsRequest rapsRequest = getRapsRequest();
                    // The new path is plain concatenation, e.g. "/share/" + "photos" gives
                    // "/share/photos".
                    disposables.add(RapsObservable.isAlreadyExist(viewModel.getCurrentDir() + text)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(exist -> {
                                // If the progress dialog is gone, the operation is cancelled and
                                // nothing is created.
                                if (!isWaiting()) {
                                    onOperationCancel(TAG);
                                    return Observable.empty();
                                }
                                // A result of 0 means no entry of that name exists; any other
                                // value opens the already-exists error dialog with the typed name.
                                if (exist == 0) {
                                    return RapsObservable.mkdir(rapsRequest, viewModel.getSession(), viewModel.getCurrentDir() + text);
                                } else {
                                    errorDlg(new OperationException(getString(R.string.err_already_exist, text)));
                                    return Observable.empty();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> onOperationComplete(TAG),
                                    error -> {
                                        // Server errors that are not disconnections keep the user
                                        // here on an error dialog; disconnects and all other
                                        // errors are reported upward.
                                        if (error instanceof RapsException && !((RapsException) error).isDisconnected()) {
                                            errorDlg(error);
                                        } else {
                                            onOperationError(TAG, error);
                                        }
                                    }));
                } else {
                    // canceled
                    onOperationCancel(TAG);
                }
                break;
            // REQCODE_WAITING has no case, so a click on the progress dialog is not handled here;
            // only isWaiting reacts to that dialog's state.
            case REQCODE_ERROR:
                if (result_code == DialogInterface.BUTTON_POSITIVE) {
                    // error dialog
                    onOperationCancel(TAG);
                }
                break;
        }
    }

    private void errorDlg(Throwable error) {
        DialogFragment.Builder builder = new DialogFragment.Builder(this);
        String message;
        // An empty message on a RapsException with code 256 is replaced by a generic failure text
        // naming this operation; otherwise the exception's own message is shown as is.
        if (StringUtils.nullOrBlank(error.getMessage())
                && error instanceof RapsException && ((RapsException) error).getErrorCode() == 256) {
            message = getString(R.string.fail_to_operation, OperationName.getOperationName(TAG));
        } else {
            message = error.getMessage();
        }
        // OK returns through REQCODE_ERROR and ends the operation as a cancel.
        builder.requestCode(REQCODE_ERROR)
                .tag(TAG_DLG_COMMON)
                .message(message)
                .positive(android.R.string.ok)
                .negative(R.string.btn_none)
                .cancelable(false)
                .showWithAllowStateLoss();
    }

    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_COMMON);
        dismissDialog(TAG_DLG_PROGRESS);
    }

    /**
     * True only while the progress dialog exists and is showing.
     */
    private boolean isWaiting() {
        DialogFragment dialog = DialogFragment.getDialogFragment(getFragmentManager(), TAG_DLG_PROGRESS);
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDialogCanceled(int request_code, @Nullable Bundle data) {
        // Dismissing the name dialog ends the operation; cancels from other dialogs are ignored.
        switch (request_code) {
            case REQCODE_NEW_FOLDER:
                Timber.d("request:%d", request_code);
                // canceled
                onOperationCancel(TAG);
                break;
            default:
        }
    }

    /**
     * Depends on onCreate having set the landisk; a NullPointerException or
     * IllegalArgumentException is logged and null is returned.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest rapsRequest;
        try {
            rapsRequest = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), viewModel.getLandisk().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            rapsRequest = null;
            Timber.w(e);
        }
        return rapsRequest;
    }
}
