/*
 * Opens a file from the connected device in another app without a separate download step. After a
 * wait dialog is shown, a locally recorded copy that still exists is launched by its file URI on a
 * new thread; otherwise a URL for the path is requested through RapsObservable and that URL is
 * launched. The path comes from the arguments or the single selected item. Failures of the URL
 * request are split: a true certificate-file check is reported under
 * TAG_NOT_ADJUST_NAS_CERTIFICATE, a TLS handshake failure triggers certificate installation and a
 * completion under TAG_CERTIFICATE, and anything else becomes a normal error.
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

import javax.net.ssl.SSLHandshakeException;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.LandiskExplorerActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import timber.log.Timber;

public class ExternalLauncherFragment2 extends BaseOperationFragment implements DialogListener {
    public static final String TAG = "ExternalLauncherFragment2";
    /**
     * Tags handed to the base listener so the caller can tell certificate outcomes apart from a
     * normal completion or error.
     */
    public static final String TAG_CERTIFICATE = "Certificate";
    public static final String TAG_NOT_ADJUST_NAS_CERTIFICATE = "NOT_ADJUST_NAS_CERTIFICATE";
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final int REQCODE_EXTERNAL_LAUNCH = 1843;
    private static final int REQCODE_ERROR = 1844;

    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";

    private ExternalLauncherViewModel2 viewModel;

    public static ExternalLauncherFragment2 newInstance() {
        return new ExternalLauncherFragment2();
    }

    public static ExternalLauncherFragment2 newInstance(String filePath) {
        ExternalLauncherFragment2 frag = new ExternalLauncherFragment2();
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
            // Closes leftover dialogs and reports a cancel, so a recreated instance ends the
            // operation instead of launching again.
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }

        viewModel = new ViewModelProvider(this).get(ExternalLauncherViewModel2.class);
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
            PathRealm pathRealm = RealmUtils.getPath(StateUtils.getSelectItems().get(0));
            if (pathRealm == null || pathRealm.getPath().isEmpty()) {
                onOperationError(TAG, new OperationException(getString(R.string.err_unexpected)));
                return;
            }
            viewModel.setFilePath(pathRealm.getPath());
        }
        // Launching starts immediately here; no download fragment is involved.
        launchExternal();
    }

    private void launchExternal() {
        // The wait dialog is shown before any lookup and uses request code -1, which
        // onDialogClicked ignores.
        new DialogFragment.Builder(this)
                .requestCode(-1)
                .tag(TAG_DLG_COMMON)
                .cancelable(false)
                .progress(true)
                .message(R.string.pls_wait)
                .positive("")
                .negative("")
                .showWithAllowStateLoss();
        try {
            File file = RealmUtils.getDownloadedFile(viewModel.getFilePath());
            // A local copy is used only if it is recorded and still on disk; a recorded but
            // deleted file falls through to the remote URL.
            if (file != null && file.exists()) {
                // Runs on a new thread rather than the caller's.
                new Thread(() -> {
                    launchExternal(Uri.fromFile(file));
                }).start();
            } else {
                // getRapsRequest yields null if building the request throws; the session and the
                // path come from StateUtils and the view model.
                RapsObservable.getUrlNoTag(getRapsRequest(), StateUtils.getSession(),
                        viewModel.getFilePath(), 0, false)
                        .subscribe(url -> {
                            launchExternal(Uri.parse(url));
                        }, error -> {
                            // A true certificate-file check takes priority over the error type and
                            // is reported without logging.
                            if (SslUtils.chkCertificateFile(StateUtils.getPincode())) {
                                onOperationError(TAG_NOT_ADJUST_NAS_CERTIFICATE, new OperationException("証明書が正しくありません"));
                            } else {
                                // A handshake failure with an attached activity asks the host to
                                // install a certificate when it is a LandiskExplorerActivity, then
                                // reports completion rather than an error.
                                if (error instanceof SSLHandshakeException && getActivity() != null) {
                                    if (getActivity() instanceof LandiskExplorerActivity) {
                                        ((LandiskExplorerActivity) getActivity()).installCertificate();
                                    }
                                    onOperationComplete(TAG_CERTIFICATE);
                                } else {
                                    onOperationError(TAG, error);
                                }
                                Timber.w(error);
                            }
                        });
            }
        } catch (ExistFolderException e) {
            onOperationError(TAG, e);
        }
    }

    private void launchExternal(Uri uri) {
        try {
            // The MIME type comes from the remote path, which is the same whether a local file or
            // a URL is launched.
            String mime_type = FileUtils.getMimeType(viewModel.getFilePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime_type);
            startActivity(intent);
            onOperationComplete(TAG);
        } catch (ActivityNotFoundException e) {
            // Shows only the last path segment, e.g. "/docs/report.pdf" becomes "report.pdf"; a
            // path with no slash or ending in one is shown whole.
            String tv_path = viewModel.getFilePath();
            if (viewModel.getFilePath() != null && viewModel.getFilePath().contains("/")
                    && !viewModel.getFilePath().endsWith("/")) {
                tv_path = viewModel.getFilePath().substring(viewModel.getFilePath().lastIndexOf("/") + 1,
                        viewModel.getFilePath().length());
            }
            onOperationError(TAG, new OperationException(
                    getString(R.string.err_launch_app_not_found, tv_path)
            ));
        } catch (Exception e) {
            onOperationError(TAG, e);
        }
    }

    @Override
    public void onDialogClicked(int request_code, int result_code, View sender, @Nullable Bundle data) {
        // Negative on the launch request or positive on the error dialog end as a cancel; all
        // other pairs are ignored.
        if (request_code == REQCODE_EXTERNAL_LAUNCH && result_code == DialogInterface.BUTTON_NEGATIVE) {
            // canceled
            onOperationCancel(TAG);
        } else if (request_code == REQCODE_ERROR && result_code == DialogInterface.BUTTON_POSITIVE) {
            onOperationCancel(TAG);
        }
    }

    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_COMMON);
    }

    /**
     * Builds a request from the shared OkHttp client and the connected device's endpoint; a
     * NullPointerException or IllegalArgumentException, such as from absent connection data, is
     * logged and null is returned.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest rapsRequest;
        try {
            rapsRequest = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            rapsRequest = null;
            Timber.w(e);
        }
        return rapsRequest;
    }

    @Override
    public void onDialogCanceled(int request_code, @Nullable Bundle data) {
    }
}
