/*
 * Opens one remote file in another app. The path comes from the arguments or, failing that, from
 * the single selected item, and a DownloadFragment is added with this fragment as its listener.
 * When a completion arrives under that fragment's tag, the downloaded local copy is sent out as an
 * ACTION_VIEW intent. A "next" callback from the download beforehand clears the cache flag, which
 * swaps the immediate launch for a wait dialog and a one-second delay. Errors and cancels are
 * reposted to the UI thread and reported upward under this fragment's own TAG, and a recreated
 * instance cancels itself instead of restarting.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class ExternalLauncherFragment extends BaseOperationFragment implements DialogListener, OperationListener {
    public static final String TAG = "ExternalLauncherFragment";
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final int REQCODE_EXTERNAL_LAUNCH = 1843;
    private static final int REQCODE_ERROR = 1844;

    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";
    private static final String TAG_DLG_PROGRESS = TAG + "TAG_DLG_PROGRESS";

    private ExternalLauncherViewModel viewModel;

    public static ExternalLauncherFragment newInstance() {
        return new ExternalLauncherFragment();
    }

    /**
     * Stores the path under KEY_FILE_PATH; onCreate treats a null or empty value as absent and
     * falls back to the current selection.
     */
    public static ExternalLauncherFragment newInstance(String filePath) {
        ExternalLauncherFragment frag = new ExternalLauncherFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_FILE_PATH, filePath);
        frag.setArguments(arg);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面回転時などは処理しない
        if (savedInstanceState != null) {
            // Closes any dialogs left by the previous instance and reports a cancel, so the caller
            // sees the operation end.
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }

        viewModel = new ViewModelProvider(this).get(ExternalLauncherViewModel.class);
        if (getArguments() != null) {
            viewModel.setFilePath(getArguments().getString(KEY_FILE_PATH, ""));
        }

        if (viewModel.getFilePath() == null || viewModel.getFilePath().isEmpty()) {
            // Without an explicit path exactly one item must be selected; zero or several
            // selections end in the "not selected" error.
            if (StateUtils.getSelectCount() != 1) {
                onOperationError(TAG, new OperationException(getString(R.string.err_file_dont_selected)));
                return;
            }
            // Looks up the stored path record for the selected item; a missing record or an empty
            // path is reported as an unexpected error.
            PathRealm pathRealm = RealmUtils.getPath(StateUtils.getSelectItems().get(0));
            if (pathRealm == null || pathRealm.getPath().isEmpty()) {
                onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                return;
            }
            viewModel.setFilePath(pathRealm.getPath());
        }

        downloadAll(viewModel.getFilePath());
    }

    private void downloadAll(String path) {
        Timber.d("download task start");

        // The transaction tag matches the case labels in onOperationComplete and onOperationNext
        // and the name that dismissAllDialog closes.
        DownloadFragment frag = DownloadFragment.newInstance(path, this, true);
        getFragmentManager().beginTransaction().add(frag, "DownloadFragment").commit();
    }

    private void launchExternal() {
        try {
            // An ExistFolderException from this lookup is caught below and mapped to its own
            // message.
            File file = RealmUtils.getDownloadedFile(viewModel.getFilePath());
            // Context is checked first because resolving the URI and starting the activity both
            // need an attached fragment.
            if (getContext() == null) {
                onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
            } else if (file == null) {
                onOperationError(TAG, new OperationException(getString(R.string.err_file_not_found)));
            } else {
                String mime_type = FileUtils.getMimeType(file.getName());
                Intent intent = new Intent();

                // FLAG_GRANT_READ_URI_PERMISSION below lets the chosen app read this URI.
                Uri cUri = SDCardUtils.getSingleUri(getContext(), file.getPath());
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(cUri, mime_type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                // TAG is not "DownloadFragment", so this takes the default branch of
                // onOperationComplete and is passed upward.
                onOperationComplete(TAG);
            }
        } catch (ActivityNotFoundException e) {
            // Shows only the last path segment, e.g. "/docs/report.pdf" becomes "report.pdf"; a
            // path with no slash, or one ending in a slash, is shown whole.
            String tv_path = viewModel.getFilePath();
            if (viewModel.getFilePath() != null && viewModel.getFilePath().contains("/")
                    && !viewModel.getFilePath().endsWith("/")) {
                tv_path = viewModel.getFilePath().substring(viewModel.getFilePath().lastIndexOf("/") + 1,
                        viewModel.getFilePath().length());
            }
            onOperationError(TAG, new OperationException(
                    getString(R.string.err_launch_app_not_found, tv_path)
            ));
        } catch (ExistFolderException e) {
            onOperationError(TAG, new OperationException(getString(R.string.not_folder_error)));
        } catch (Exception e) {
            onOperationError(TAG, e);
        }
    }

    @Override
    protected void dismissAllDialog() {
        dismissProgress();
        dismissDialog(TAG_DLG_COMMON);
        // Also removes the download fragment by its transaction tag.
        dismissDialog("DownloadFragment");
    }

    private void dismissProgress() {
        DialogFragment.dismissDialog(getFragmentManager(), TAG_DLG_PROGRESS, true);
    }

    @Override
    public void onDialogClicked(int request_code, int result_code, View sender, @Nullable Bundle data) {
        // Negative on the launch request or positive on the error dialog both end as a cancel;
        // other pairs, including the wait dialog's request code -1, are ignored.
        if (request_code == REQCODE_EXTERNAL_LAUNCH && result_code == DialogInterface.BUTTON_NEGATIVE) {
            // canceled
            onOperationCancel(TAG);
        } else if (request_code == REQCODE_ERROR && result_code == DialogInterface.BUTTON_POSITIVE) {
            onOperationCancel(TAG);
        }
    }

    @Override
    public void onDialogCanceled(int request_code, @Nullable Bundle data) {
    }

    @Override
    public void onOperationComplete(String tag) {
        Timber.d("call onOperationComplete");
        switch (tag) {
            case "DownloadFragment":
                // The cache flag is cleared only in onOperationNext for the download; while it
                // still holds, the file is launched at once.
                if (viewModel.isCache()) {
                    Utils.postToUiThread(() -> launchExternal());
                } else {
                    // Otherwise a non-cancelable wait dialog is shown under TAG_DLG_COMMON, one of
                    // the tags dismissAllDialog closes, and the launch runs one second later.
                    new DialogFragment.Builder(this)
                            .requestCode(-1)
                            .tag(TAG_DLG_COMMON)
                            .cancelable(false)
                            .progress(true)
                            .message(R.string.pls_wait)
                            .positive("")
                            .negative("")
                            .showWithAllowStateLoss();
                    Utils.postToUiThreadDelayed(() -> launchExternal(), 1000);
                }
                break;
            default:
                // Other tags, including this fragment's own completion, are forwarded unchanged to
                // the base class on the UI thread.
                Utils.postToUiThread(() -> super.onOperationComplete(tag));
                break;
        }
    }

    @Override
    public void onOperationNext(String tag) {
        switch (tag) {
            case "DownloadFragment":
                // Clearing the flag makes the later download completion take the delayed path with
                // the wait dialog.
                viewModel.setCache(false);
                break;
            default:
                Utils.postToUiThread(() -> super.onOperationNext(tag));
                break;
        }
    }

    @Override
    public void onOperationError(String tag, Throwable throwable) {
        // The incoming tag is replaced by TAG, so the base class always sees this fragment as the
        // source.
        Utils.postToUiThread(() -> super.onOperationError(TAG, throwable));
    }

    @Override
    public void onOperationCancel(String tag) {
        Utils.postToUiThread(() -> super.onOperationCancel(TAG));
    }
}
