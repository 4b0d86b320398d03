/*
 * Shares remote files with other apps. The targets come either from a path passed in the arguments
 * or from the explorer's current selection. A headless DownloadFragment fetches them, and its
 * onOperationNext and onOperationComplete callbacks lead to shareExternal. shareExternal builds an
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent from content URIs and opens either a chooser or the
 * Instagram app. ShareViewModel holds the target ids and the Instagram flag. Errors and cancels
 * are reposted to the UI thread and reported under TAG_INSTAGRAM or TAG according to that flag,
 * whatever tag the caller passed. A recreated instance does not resume; it reports a cancel
 * instead.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.ArrayList;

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

public class ShareFragment extends BaseOperationFragment implements DialogListener, OperationListener {
    /**
     * Operation tag used when completion, errors and cancels are reported to the base class in
     * normal share mode.
     */
    public static final String TAG = "ShareFragment";

    private static final String TAG_DLG_COMMON = TAG + "TAG_DLG_COMMON";
    /**
     * Operation tag used instead of TAG whenever the view model's Instagram flag is set.
     */
    public static final String TAG_INSTAGRAM = TAG + "_instagram";
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final String KEY_FOR_INSTAGRAM = "KEY_FOR_INSTAGRAM";

    /**
     * Request code whose negative button cancels the operation in onDialogClicked.
     */
    private static final int REQCODE_SHARE = 1012;
    private static final int REQCODE_ERROR = 1013;

    private ShareViewModel viewModel;

    public static ShareFragment newInstance() {
        return _newInstance(null, false);
    }

    public static ShareFragment newInstance(String path) {
        return _newInstance(path, false);
    }

    public static ShareFragment newInstagram() {
        return _newInstance(null, true);
    }

    public static ShareFragment newInstagram(String path) {
        return _newInstance(path, true);
    }

    /**
     * Stores a null path when none is given. onCreate reads it back with an empty-string default,
     * and an empty path selects the explorer-selection branch.
     */
    private static ShareFragment _newInstance(@Nullable String ImagePath, boolean forInstagram) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_PATH, ImagePath);
        bundle.putBoolean(KEY_FOR_INSTAGRAM, forInstagram);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ShareViewModel.class);

        // A recreated fragment (for example after rotation) does not resume the download. It
        // closes its dialogs and reports a cancel under the tag matching the stored Instagram
        // flag.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(viewModel.getForInstagram()? TAG_INSTAGRAM:TAG);
            return;
        }

        if (getArguments() != null && savedInstanceState == null) {
            viewModel.setFilePath(getArguments().getString(KEY_FILE_PATH, ""));
            viewModel.setForInstagram(getArguments().getBoolean(KEY_FOR_INSTAGRAM, false));
        }

        // The Instagram check runs before any target is collected, so a missing app fails fast
        // with no download started.
        if (viewModel.getForInstagram() && !isPackageInstalled ("com.instagram.android", getContext().getPackageManager())) {
            onOperationError(TAG_INSTAGRAM,
                    new OperationException(getString(R.string.err_instagram_not_found)));
            return;
        }

        Timber.d("start.");

        // Start from an empty share list so it holds only the targets of this run.
        viewModel.clearSharePaths();

        //指定されたファイルをそのまま利用
        if (!viewModel.getFilePath().isEmpty()) {
            Timber.d("from PictureActivity");

            viewModel.addSharePaths(viewModel.getFilePath());
        } else {
            Timber.d("from LandiskExplorerActivity");

            if (StateUtils.getSelectCount() < 1) {
                Timber.d("error : file not found");
                onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                        new OperationException(getString(R.string.err_file_dont_selected)));
                return;
            }

            // Instagram mode accepts exactly one item. Two selected files fail here, before any
            // Realm lookup.
            if (StateUtils.getSelectCount() > 1 && viewModel.getForInstagram()) {
                onOperationError(TAG_INSTAGRAM,
                        new OperationException(getString(R.string.err_instagram_can_receive_single)));
                return;
            }

            // Ids with no PathRealm record are skipped silently. A single folder in the selection
            // aborts the whole share.
            for (String itemId : StateUtils.getSelectItems()) {
                PathRealm pathRealm = RealmUtils.getPath(itemId);
                if (pathRealm != null) {
                    if (pathRealm.realmGet$isDir()) {
                        Timber.d("error : folder cannot select");
                        onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                                new OperationException(getString(R.string.err_folder_is_not_target)));
                        return;
                    }

                    viewModel.addSharePaths(pathRealm.getPath());
                }
            }

            // Reached when every selected id was skipped for lacking a record.
            if (viewModel.getShareList().isEmpty()) {
                onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                        new OperationException(getString(R.string.err_unexpected)));
                return;
            }
        }

        downloadAll(viewModel.getShareList());
    }


    private void downloadAll(ArrayList<String> ids) {
        Timber.d("download task start");

        DownloadFragment fragment;
        // A single id is handed to DownloadFragment directly. Any other count passes a null path
        // instead.
        if (ids != null && ids.size() == 1) {
            fragment = DownloadFragment.newInstance(ids.get(0), this, true);
        } else {
            fragment = DownloadFragment.newInstance(null, this, true);
        }
        // The tag "DownloadFragment" must match the case labels in onOperationComplete and
        // onOperationNext and the tag passed to dismissDialog in dismissAllDialog.
        getFragmentManager().beginTransaction().add(fragment, "DownloadFragment").commit();
    }


    /**
     * Runs on the UI thread after the download finishes, either at once or after a delay. It turns
     * the downloaded files into content URIs and launches the share target.
     */
    private void shareExternal() {
        ArrayList<Uri> uris = new ArrayList<>();
        Intent shareIntent = null;
        Uri uri;

        Context cn = getContext();
        // With the delayed call, the fragment may no longer be attached when this runs, and
        // getContext then returns null.
        if (cn == null) {
            Timber.e("cn is null");
            onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                    new OperationException(getString(R.string.err_unexpected)));
            return;
        }

        // Ids whose downloaded file is null add no URI. If all are null, the empty check below
        // reports file-not-found.
        for (String id : viewModel.getShareList()) {
            try {
                File file = RealmUtils.getDownloadedFile(id);

                if (file != null) {
                    uri = SDCardUtils.getSingleUri(cn, file.getPath());
                    uris.add(uri);
                }
            } catch (ExistFolderException ex) {
                onOperationError(TAG,
                        new OperationException(getString(R.string.not_folder_error)));
                return;
            }
        }

        if (uris.isEmpty()) {
            Timber.e("uris is empty");
            onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                    new OperationException(getString(R.string.err_file_not_found)));
            return;
        }

        if (uris.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("*/*");
        } else {
            try {
                uri = uris.get(0);
                Timber.d("call " + uri.toString());

                // Only the first id is looked up again here, for its name and file. It supplies
                // the MIME type from the file name and the title and subject from the record name.
                PathRealm pathRealm = RealmUtils.getPathCopied(viewModel.getShareList().get(0));
                File file = RealmUtils.getDownloadedFile(viewModel.getShareList().get(0));

                if (pathRealm == null || file == null) {
                    onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG,
                            new OperationException(getString(R.string.err_unexpected)));
                    return;
                }

                String strType = FileUtils.getMimeType(file.getName());

                uri = SDCardUtils.getSingleUri(cn, file.getPath());

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(strType);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TITLE, pathRealm.realmGet$name());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, pathRealm.realmGet$name());
                Timber.d("uri:" + uri + "   strType:" + strType);
            } catch (ExistFolderException ex) {
                onOperationError(TAG,
                        new OperationException(getString(R.string.not_folder_error)));
                return;
            }
        }

        // FileUtils.getIntentToInstagram reworks the intent for Instagram. A null result, or a
        // RuntimeException when the activity starts, is reported as a launch failure.
        if (viewModel.getForInstagram()) {
            shareIntent = FileUtils.getIntentToInstagram(getContext(), shareIntent);
            if (shareIntent == null) {
                onOperationError(TAG_INSTAGRAM,
                        new OperationException(getString(R.string.err_launch_instagram)));
                return;
            }

            try {
                startActivity(shareIntent);
            } catch (RuntimeException exception) {
                onOperationError(TAG_INSTAGRAM,
                        new OperationException(getString(R.string.err_launch_instagram)));
                return;
            }
        } else {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.sheet_action_share_app)));
        }

        // Completion is reported with this fragment's own tag. It falls to the default branch of
        // onOperationComplete and is passed to the base class.
        onOperationComplete(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG);
        Timber.d("finish");
    }


    @Override
    public void onDialogClicked(int reqCode, int which, View view, Bundle arguments) {
        switch (reqCode) {
            case REQCODE_SHARE:
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onOperationCancel(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG);
                }
                break;
        }

    }

    @Override
    public void onDialogCanceled(int reqCode, Bundle arguments) {

    }

    @Override
    public void onOperationComplete(String tag) {
        Timber.d("call onOperationComplete");

        switch (tag) {
            //ダウンロード完了
            case "DownloadFragment":
                // If the download did not signal onOperationNext, shareExternal is posted at once.
                // Otherwise a non-cancelable wait dialog is shown and sharing starts 1000 ms
                // later.
                if (viewModel.isCache()) {
                    Utils.postToUiThread(() -> shareExternal());
                } else {
                    new DialogFragment.Builder(this)
                            .requestCode(DialogInterface.BUTTON_POSITIVE)
                            .tag(TAG_DLG_COMMON)
                            .cancelable(false)
                            .progress(true)
                            .message(R.string.pls_wait)
                            .positive("")
                            .negative("")
                            .showWithAllowStateLoss();

                    Utils.postToUiThreadDelayed(() -> shareExternal(), 1000);
                }
                break;
            default:
                Utils.postToUiThread(() -> ShareFragment.super.onOperationComplete(tag));
                break;
        }
    }

    @Override
    public void onOperationNext(String tag) {
        switch (tag) {
            case "DownloadFragment":
                viewModel.setCache(false);
                break;
            default:
                Utils.postToUiThread(() -> ShareFragment.super.onOperationNext(tag));
                break;
        }
    }

    @Override
    public void onOperationError(String tag, Throwable throwable) {
        Utils.postToUiThread(() -> ShareFragment.super.onOperationError(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG, throwable));
    }

    @Override
    public void onOperationCancel(String tag) {
        Utils.postToUiThread(() -> ShareFragment.super.onOperationCancel(viewModel.getForInstagram()?TAG_INSTAGRAM:TAG));
    }

    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_COMMON);
        dismissDialog("DownloadFragment");
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException for the package
     * name.
     */
    private boolean isPackageInstalled(String targetPackage, PackageManager pm) {
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

}
