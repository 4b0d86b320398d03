/*
 * Renames one remote file or folder. onCreate finds the target path and current name, either from
 * a path argument or from the single selected item's stored record. It then shows a name input
 * dialog whose result comes back to onDialogClicked. On OK it shows a progress dialog and asks the
 * server whether the new name exists in the current directory. If it doesn't, it calls mkdir on
 * that directory and then renames, and on success it renames the local Realm record. Target path,
 * name and session live in RenameViewModel. Outcomes go through onOperationComplete,
 * onOperationCancel or onOperationError with TAG; RapsExceptions that aren't disconnects first
 * show an error dialog.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.InputDialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

import timber.log.Timber;

public class RenameFragment extends BaseOperationFragment implements DialogListener {
    public static final String TAG = "RenameFragment";

    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final String KEY_SESSION = "KEY_SESSION";

    /**
     * Request codes tell the input, progress and error dialogs apart in onDialogClicked, where
     * only REQCODE_RENAME and REQCODE_ERROR are handled.
     */
    private static final int REQCODE_RENAME = 981;
    private static final int REQCODE_WAITING = 982;
    private static final int REQCODE_ERROR = 983;

    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";
    private static final String TAG_DLG_PROGRESS = TAG + "TAG_DLG_PROGRESS";

    private RenameViewModel viewModel;

    public static RenameFragment newInstance() {
        RenameFragment fragment = new RenameFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public static RenameFragment newInstance(@NonNull String path) {
        RenameFragment fragment = new RenameFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the rename is not resumed: open dialogs are closed and the operation is
        // reported cancelled. viewModel is not set on this path.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }
        viewModel = new ViewModelProvider(this).get(RenameViewModel.class);
        viewModel.setSession(StateUtils.getSession());
        if (getArguments() != null) {
            viewModel.setFilePath(getArguments().getString(KEY_FILE_PATH, ""));
        }

        if (viewModel.getFilePath() != null && !viewModel.getFilePath().isEmpty()) {
            // The trailing slash is trimmed so that lastIndexOf finds the last segment. For
            // example, "/share/docs/" becomes "/share/docs", the last slash is at index 6, and the
            // name is "docs".
            if (viewModel.getFilePath().endsWith("/")) {
                viewModel.setFilePath(viewModel.getFilePath().substring(0, viewModel.getFilePath().length() - 1));
            }
            viewModel.setFileName(viewModel.getFilePath().substring(viewModel.getFilePath().lastIndexOf("/") + 1, viewModel.getFilePath().length()));
        } else if (StateUtils.getSelectCount() == 1) {
            PathRealm data = RealmUtils.getPath(StateUtils.getSelectItems().get(0));
            if (data == null || data.getPath().isEmpty()) {
                onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                return;
            }
            viewModel.setFilePath(data.getPath());
            viewModel.setFileName(data.realmGet$name());
        } else {
            onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
            return;

        }
        // The last argument tells the input dialog whether the target is a directory, read from
        // its stored path record.
        InputDialogFragment input = InputDialogFragment.newInstance(
                getString(R.string.title_input_rename),
                viewModel.getFileName(),
                getString(R.string.hint_input_rename),
                RealmUtils.getPath(viewModel.getFilePath()).realmGet$isDir()
        );
        // Targeting this fragment sends the input result to onDialogClicked or onDialogCanceled
        // with REQCODE_RENAME.
        input.setTargetFragment(this, REQCODE_RENAME);
        input.showAllowingStateLoss(getFragmentManager(), TAG_DLG_COMMON);
    }

    @Override
    public void onDialogClicked(final int requestCode, final int resultCode, final View view, final Bundle args) {
        Timber.d("request:%d, result:%d", requestCode, resultCode);
        switch (requestCode) {
            case REQCODE_RENAME:
                if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                    // The positive result is expected to carry the EditText. If it doesn't, the
                    // click is ignored.
                    if (!(view instanceof EditText)) {
                        break;
                    }
                    String name = ((EditText) view).getText().toString();
                    // The progress dialog is shown before any network call because makeDir later
                    // checks, through isWaiting, that it is still showing. Closing it stops the
                    // chain there.
                    new DialogFragment.Builder(this)
                            .requestCode(REQCODE_WAITING)
                            .tag(TAG_DLG_PROGRESS)
                            .cancelable(false)
                            .progress(true)
                            .progressStyle(ProgressDialog.STYLE_SPINNER)
                            .message(R.string.rename_in_progress)
                            .negative(R.string.btn_cancel)
                            .positive("")
                            .showWithAllowStateLoss();

                    // May be null when there is no connection data or the endpoint is rejected.
                    // The same request object is reused for every call in the chain.
                    RapsRequest rapsRequest = getRapsRequest();
                    // The new path is the current directory plus the typed name, sent as entered.
                    // The check emits an Integer, which makeDir reads as 0 for not found.
                    RapsObservable.isAlreadyExist(StateUtils.getAbsoluteCurrentDirectory() + name)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(exist -> makeDir(exist, rapsRequest, name))
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(simpleResponseData -> RapsObservable.rename(
                                    rapsRequest,
                                    viewModel.getSession(),
                                    viewModel.getFilePath(),
                                    StateUtils.getAbsoluteCurrentDirectory() + name)
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(simpleResponseData -> {
                                // The local record is renamed only after the server rename
                                // succeeds, keeping it in step with the server.
                                RealmUtils.renamePath(viewModel.getFilePath(), name);
                                onOperationComplete(TAG);
                            }, throwable -> {
                                // A non-disconnect RapsException shows an error dialog and waits
                                // for the user. A disconnect or any other throwable goes straight
                                // to onOperationError.
                                if (throwable instanceof RapsException && !((RapsException) throwable).isDisconnected()) {
                                    errorDlg(throwable);
                                } else {
                                    onOperationError(TAG, throwable);
                                }
                            });
                } else {
                    onOperationCancel(TAG);
                }
                break;
            case REQCODE_ERROR:
                // Only OK on the error dialog completes the operation. The negative button's
                // result falls through without a callback.
                if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                    onOperationComplete(TAG);
                }
                break;
        }
    }

    // Stops when the progress dialog was closed or the new name is already taken
    private Observable<?> makeDir(@NonNull Integer exist, RapsRequest rapsRequest, String name) {
        if (!isWaiting()) {
            onOperationCancel(TAG);
            return Observable.empty();
        }
        // Exist 0 runs mkdir on the current directory, and its response triggers the rename. Any
        // other value shows the error dialog and returns an empty stream, so neither rename nor
        // the success handler runs.
        if (exist == 0) {
            return RapsObservable.mkdir(rapsRequest, viewModel.getSession(), StateUtils.getAbsoluteCurrentDirectory());
        } else {
            errorDlg(new OperationException(getString(R.string.err_already_exist, name)));
            return Observable.empty();
        }
    }

    private void errorDlg(@NonNull Throwable error) {
        final DialogFragment.Builder builder = new DialogFragment.Builder(this)
                .requestCode(REQCODE_ERROR)
                .tag(TAG_DLG_COMMON);
        // Uses the exception's own message unless it is blank or the error is a RapsException with
        // code 256. In those cases it falls back to a generic failure text built from this
        // fragment's operation name.
        String message = !StringUtils.nullOrBlank(error.getMessage()) &&
                !(error instanceof RapsException && (((RapsException) error).getErrorCode() == 256)) ?
                error.getMessage() :
                getString(R.string.fail_to_operation, OperationName.getOperationName(TAG));

        // Posted to the UI thread because errorDlg is also reached from the Rx chain. It is
        // skipped when the fragment has no activity. The file name and a blank line come before
        // the message.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> builder.message(viewModel.getFileName() + "\n\n" + message)
                    .positive(android.R.string.ok).negative(R.string.btn_none).cancelable(false).showWithAllowStateLoss());
        }
    }

    @Override
    protected void dismissAllDialog() {
        dismissProgress();
        dismissDialog(TAG_DLG_COMMON);
    }

    private void dismissProgress() {
        DialogFragment.dismissDialog(getFragmentManager(), TAG_DLG_PROGRESS, true);
    }

    /**
     * True only while the progress dialog exists and is showing, which makeDir uses to detect a
     * user cancel.
     */
    private boolean isWaiting() {
        DialogFragment dialog = DialogFragment.getDialogFragment(getFragmentManager(), TAG_DLG_PROGRESS);
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDialogCanceled(final int requestCode, final Bundle args) {
        Timber.d("request:%d", requestCode);
        onOperationCancel(TAG);
    }

    /**
     * Returns null instead of throwing when connection data is missing or the endpoint is
     * rejected, and logs the cause.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest request;
        try {
            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
            request = null;
        }
        return request;
    }
}
