/*
 * Downloads one remote path into the user's download folder or into the cache, one item at a time,
 * after DownloadList has expanded it into a flat list of files and folders. A BehaviorProcessor
 * holds the index of the next item, and each emitted index below the list size runs downloadMain
 * on the main thread. downloadMain checks free space and name clashes, gets a URL, streams the
 * body into a temporary file with resume support, moves it into place and records it in Realm
 * before emitting the next index. The overwrite, error and folder-permission dialogs pause the
 * loop, and their click handlers resume it by emitting an index. Emitting an index past the end,
 * or completing the processor, ends the operation.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.DownloadObservable;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.DialogUtils;
import jp.wellavio.remotelinkfiles.utils.DocumentFileUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Implements DialogListener so that clicks in every dialog it shows come back to onDialogClicked,
 * told apart by the request codes below.
 */
public class DownloadFragment extends BaseOperationFragment implements DialogListener {
    public static final String TAG = "DownloadFragment";

    /**
     * 15 × 1024 = 15360 bytes are read from the response on each pass of the write loop in
     * writeDataObservable, and each pass emits one progress update.
     */
    public static final int DOWNLOAD_BUFFER_SIZE = 1024*15;

    private static final String VALID_TAG_DOWNLOAD_UPDATE = "DOWNLOAD_UPDATE";
    private static final String HASH_ALGORITHM = "MD5";
    private static final int REQ_CODE_DOWNLOAD_DLG = 100;
    private static final int REQCODE_OVERWRITE = 2124;
    private static final int REQCODE_ERROR = 524;
    private static final int PERMISSION_ERROR = 525;
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private static final String KEY_IS_CACHE = "KEY_IS_CACHE";
    private static final String KEY_CHOOSE_FOLDER = "KEY_CHOOSE_FOLDER";
    private static final String TAG_DLG_COMMON = "DownloadFragmentTAG_DLG_COMMON";
    private static final String TAG_DLG_OVERWRITE = "DownloadFragmentTAG_DLG_OVERWRITE";
    private static final String TAG_DLG_PERMISSION = "DownloadFragmentTAG_DLG_PERMISSION";
    /**
     * errorDlg matches this and ENOSPC below as substrings of exception messages: ENOSPC in an
     * IOException and createDocument in an IllegalStateException, and both show the no-space
     * message.
     */
    private static final String ERR_MSG_FAIL_WRITEABLE = "createDocument";
    private static final String NO_SPACE_LEFT_ON_DEVICE = "ENOSPC";
    private static final String DLG_TAG_DOWNLOAD = "DOWNLOAD";

    private static final int REQCODE_SELECT_DOWNLOAD_PATH = 1024;

    private RapsRequest request;
    private DownloadList list;
    /**
     * Holds the index of the item to process next. download() subscribes once; onNext(i) with i
     * below the list size runs downloadMain(i), while onNext(size) or onComplete ends the run.
     * Re-emitting the current index runs the same item again.
     */
    private BehaviorProcessor<Integer> behaviorSubject;
    private DownloadViewModel viewModel;
    /**
     * The progress dialog's cancel button sets this on the main thread. The listing thread and the
     * write loop on computation threads read it.
     */
    private boolean bCancel = false;

    /**
     * Same as the three-argument form with isCache set to false.
     */
    public static DownloadFragment newInstance(String filePath, Fragment target) {
        return newInstance(filePath, target, false);
    }

    /**
     * Calls newInstance(filePath, isCache) and then sets a target fragment.
     */
    public static DownloadFragment newInstance(String filePath, Fragment target, boolean isCache) {
        DownloadFragment fragment = newInstance(filePath, isCache);
        fragment.setTargetFragment(target, 74809);
        return fragment;
    }

    /**
     * Sets only the path and the cache flag. KEY_CHOOSE_FOLDER stays absent, so onCreate passes
     * null to the view model for it.
     */
    public static DownloadFragment newInstance(String filePath, boolean isCache) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, filePath);
        args.putBoolean(KEY_IS_CACHE, isCache);
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadFragment newInstanceDefault() {
        return newInstanceDefault("", null);
    }

    /**
     * A null filePath still reaches the view model as "", because Bundle.getString(key, default)
     * returns the default for a stored null. newInstanceDefault() passes "" as the chosen folder
     * and null as the path.
     */
    public static DownloadFragment newInstanceDefault(String chooseFolder, String filePath) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CHOOSE_FOLDER, chooseFolder);
        args.putString(KEY_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // A recreated fragment does not resume. It closes its dialogs, reports cancel and skips
        // setup, so viewModel, list and behaviorSubject stay null in this instance.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }

        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);

        // Keeps the screen on for the whole run; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getArguments() != null) {
            viewModel.setFilePath(getArguments().getString(KEY_FILE_PATH, ""));
            viewModel.setChooseFolder(getArguments().getString(KEY_CHOOSE_FOLDER, null));
            viewModel.setCache(getArguments().getBoolean(KEY_IS_CACHE, false));
        }

        // getRapsRequest returns null when the connection data can't build a client, and the URL
        // step then receives that null request.
        request = getRapsRequest();
        list = new DownloadList(viewModel.getChooseFolder(), viewModel.isCache());
        // Must run before download(). It resets the overwrite choice to NEUTRAL unless isAlways is
        // set; when it is set, the stored choice is applied to every clashing item without asking.
        initOverWriteStatus();
        download();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Looks up the progress dialog by tag each time, so updates reach whichever instance is
     * currently shown.
     */
    private DialogFragment getDialogFragment() {
        return DialogFragment.getDialogFragment(getFragmentManager(), DLG_TAG_DOWNLOAD);
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle params) {
        // nop
    }

    @Override
    public void onDialogClicked(int requestCode, int button, View view, Bundle params) {
        switch (requestCode) {
            // Only the cancel button acts here. It sets bCancel and stops the directory listing;
            // an item that is already writing stops at its next read.
            case REQ_CODE_DOWNLOAD_DLG: {
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    bCancel = true;
                    if (list != null) {
                        list.cancelGetDir();
                    }
                }
                break;
            }
            // Records the choice and the "always" check, then re-emits the current index so
            // downloadMain runs the same item again. checkOverWrite returns CONFIRM once more, and
            // the flatMap swaps it for the stored choice because dialogBtnSelected is now true.
            case REQCODE_OVERWRITE: {
                viewModel.setDialogBtnSelected(true);
                viewModel.setAlways(params.getBoolean("KEY_CHECK_ON", false));
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 上書き
                        viewModel.setOverWriteStatus(DownloadViewModel.NEW);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // スキップ
                        viewModel.setOverWriteStatus(DownloadViewModel.SKIP);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // 停止
                        viewModel.setOverWriteStatus(DownloadViewModel.CANCEL);
                        break;
                }
                // 再開
                behaviorSubject.onNext(viewModel.getProgress());
                break;
            }
            // Skip moves on to the index after the failed item. Any other button ends the whole
            // operation as complete, not as an error.
            case REQCODE_ERROR: {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    Timber.d("error skip index:" + viewModel.getProgress());
                    behaviorSubject.onNext(viewModel.getProgress() + 1);
                } else {
                    Timber.d("error canceled.");
                    onOperationComplete(TAG);
                }
                break;
            }
            // Positive opens the system folder picker at the saved download folder, and the result
            // arrives in onActivityResult, which resumes the same index. Cancel ends the loop and
            // reports cancel.
            case PERMISSION_ERROR: {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri folderUri = Uri.parse(initOpenPath());
                    DocumentFile folder = DocumentFile.fromTreeUri(requireContext(), folderUri);
                    if (folder != null) {
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, folder.getUri());
                    }
                    startActivityForResult(intent, REQCODE_SELECT_DOWNLOAD_PATH);
                } else {
                    behaviorSubject.onComplete();
                    onOperationCancel(TAG);
                }
                break;
            }
        }
    }

    /**
     * Builds the picker's start URI from the saved download path, relative to external storage.
     * Example, with storage at "/storage/emulated/0": "/storage/emulated/0/Download/My Files"
     * becomes "/Download/My Files". URLEncoder then gives "%2FDownload%2FMy+Files", and the
     * replace gives "%2FDownload%2FMy%20Files". On an encoding or folder error only the prefix is
     * returned.
     */
    private String initOpenPath() {
        String openPath = "";
        try {
            String downloadPath = PrefUtils.loadDownloadPath(getContext());
            String sd = Environment.getExternalStorageDirectory().getPath();
            downloadPath = downloadPath.replace(sd, "");
            openPath = URLEncoder.encode(downloadPath, "UTF-8");
            // URLEncoder writes a space as '+' in form style, but the URI needs %20.
            if (openPath.contains("+")) {
                openPath = openPath.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException | ExistFolderException e) {
            Timber.e(e);
        }
        return Consts.OPEN_START_USER_SETTING_ROOT + openPath;
    }

    private void initOverWriteStatus() {
        if (!viewModel.isAlways()) {
            viewModel.setOverWriteStatus(DownloadViewModel.NEUTRAL);
        }
    }

    /**
     * Returns true only when the partition holding root has at least as many free bytes as the
     * sizes of all listed items added together, counted again on each call. Example: 1000 free
     * blocks of 4096 bytes give 4,096,000 bytes; items of 3,000,000 and 2,000,000 bytes sum to
     * 5,000,000, so the check fails. Every false result has already gone through errorDlg.
     */
    private boolean checkDownload(DocumentFile root, ArrayList<DownloadList.DownloadData> downloadList, int index) {
        boolean check = false;
        try {
            // Opens the root's descriptor only to stat its filesystem. The finally block closes it
            // even if fstatvfs throws.
            ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(root.getUri(), "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            StructStatVfs stat;
            try {
                stat = Os.fstatvfs(fd);
            } finally {
                pfd.close();
            }
            // f_bfree is the count of free blocks; multiplying it by the fragment size gives
            // bytes.
            long freePartitionSizeByte = stat.f_bfree * stat.f_frsize;
            Timber.i("==[Free]:" + root.getUri() + ", " + freePartitionSizeByte);

            long dataLength = 0;
            for (DownloadList.DownloadData data : downloadList) {
                dataLength += data.size;
            }

            if (freePartitionSizeByte < dataLength) {
                IOException e = new IOException(NO_SPACE_LEFT_ON_DEVICE);
                errorDlg(downloadList.get(index).fileName, e);
                // errorDlg already reports the no-space error and ends the operation.
            } else {
                check = true;
            }
        } catch (SecurityException e) {
            errorDlg(downloadList.get(index).fileName, e);
        } catch (Exception e) {
            errorDlg(downloadList.get(index).fileName, e);
        }

        return check;
    }

    /**
     * Shows the progress dialog first, then lists the items on a plain thread because
     * getDownloadList blocks. The processor starts with the value 0, so the subscription receives
     * index 0 at once and the first item begins.
     */
    private void download() {
        new DialogFragment.Builder(this)
                .requestCode(REQ_CODE_DOWNLOAD_DLG)
                .tag(DLG_TAG_DOWNLOAD)
                .backKey(false)
                .backTouchOutside(false)
                .progress(true)
                .progressStyle(ProgressDialog.STYLE_HORIZONTAL)
                .title(getTitleId(viewModel.isCache()))
                .message(R.string.download_progress_msg_ready)
                .negative(R.string.btn_cancel)
                .positive("")
                .showWithAllowStateLoss();

        behaviorSubject = BehaviorProcessor.createDefault(0);
        new Thread(() -> {
            ArrayList<DownloadList.DownloadData> downloadList = list.getDownloadList(viewModel.getFilePath());
            // A cancel pressed during listing arrives here, and no item is processed.
            if (bCancel) {
                Utils.runOnUiThread(() -> onOperationCancel(TAG));
                return;
            }
            // Stored so that dialogs can show the position against the total and tell whether the
            // current item is the last.
            viewModel.setDownloadCount(downloadList.size());
            // Buffers indices emitted from worker threads and delivers them one at a time on the
            // main thread. downloadMain therefore starts on the main thread, and its chain then
            // moves to computation threads.
            behaviorSubject.onBackpressureBuffer()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Integer index) -> {
                        // Emitting the list size after the last item completes the processor,
                        // which reports the operation complete.
                        if (index >= downloadList.size()) {
                            behaviorSubject.onComplete();
                        } else {
                            downloadMain(downloadList, index);
                        }
                    }, e -> {
                        Timber.w(e);
                        onOperationError(TAG, e);
                    }, () -> {
                        onOperationComplete(TAG);
                        Timber.d("download end");
                    });
        }).start();
    }

    /**
     * Runs one item. The loop advances only through the processor, so each branch that finishes
     * this item emits an index, completes the processor, or hands off to a dialog whose buttons do
     * one of these.
     */
    private void downloadMain(ArrayList<DownloadList.DownloadData> downloadList, final int index) {
        final Context context = RLFApplication.getInstance().getApplicationContext();
        if (context == null) return;

        // Recorded before any work, so retry (re-emit the current index) and skip (current + 1)
        // both refer to this item.
        viewModel.setProgress(index);
        DownloadList.DownloadData data = downloadList.get(index);

        DocumentFile root;
        DocumentFile parentDir;

        try {
            // Chooses the root the same way getDownloadFile and getTempDownloadFile do: the
            // writeable file when isNotNewPermission holds, otherwise the saved tree URI.
            if (PrefUtils.isNotNewPermission(context)) {
                root = PrefUtils.loadWriteableDownloadFile(context);
            } else {
                root = PrefUtils.loadDownloadFileAsDocumentFile(context);
            }
            // Resolves data.parentPath under root. An ExistFolderException from this call is
            // caught below and passed to errorDlg.
            parentDir = DocumentFileUtils.getDir(root, data.parentPath);

            // 容量チェック
            if (!checkDownload(root, downloadList, index)) {
                return;
            }

            // キャッシュ環境はすでにあるものはスルーする
            if (viewModel.isCache()) {
                // Skips here, before any overwrite work, only a recorded cache file that still
                // exists on disk.
                final File file = RealmUtils.getDownloadedFile(data.landiskPath);
                if (file != null && file.exists()) {
                    Timber.d("cache exist:" + file.getAbsolutePath());
                    behaviorSubject.onNext(viewModel.getProgress() + 1);
                    return;
                }
            }
        } catch (ExistFolderException e) {
            errorDlg(String.valueOf(R.string.not_folder_error), e);
            return;
        }

        // A one-element array, so the URL obtained in a later lambda is visible to the final
        // subscriber, which disables it after the move.
        final String[] url = new String[1];

        // 重複チェック
        checkOverWriteObservable(parentDir, data)
                .observeOn(Schedulers.computation())
                .flatMap((integer) -> {
                    Timber.i("checkOverWrite:" + String.valueOf(integer));

                    // A stored choice replaces only CONFIRM; a SKIP or rename code from
                    // checkOverWrite still applies. dialogBtnSelected is cleared, so the next item
                    // asks again unless "always" is set.
                    if (viewModel.isAlways() || viewModel.isDialogBtnSelected()) {
                        if (integer == DownloadViewModel.CONFIRM) {
                            integer = viewModel.getOverWriteStatus();
                        }
                        viewModel.setDialogBtnSelected(false);
                    }

                    // The codes match checkOverWrite, plus 4 (stop) from the dialog. Every branch
                    // but 0 returns empty, so nothing downstream runs for this item. The loop
                    // moves on only through the emit or dialog in that branch.
                    switch (integer) {
                        case DownloadViewModel.NEW:
                            // Overwrite first deletes the clashing entry, matched without regard
                            // to case, and then prepares the download.
                            DocumentFile file = getSameDocumentFile(parentDir, data.fileName);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            // Emits true when the file must be fetched and false when it was
                            // handled locally; the next flatMap branches on this value.
                            return prepareDownloadObservable(data, parentDir);

                        case DownloadViewModel.CANCEL:
                            behaviorSubject.onComplete();
                            break;

                        case DownloadViewModel.SKIP:
                            behaviorSubject.onNext(viewModel.getProgress() + 1);
                            break;

                        case DownloadViewModel.CONFIRM:
                            Timber.d("index:" + index + " downloadCount:" + viewModel.getDownloadCount());
                            // Dialogs must be shown on the UI thread, but this flatMap runs on a
                            // computation thread. The third argument is true unless this is the
                            // last item.
                            Utils.runOnUiThread(() -> {
                                final OverwriteDialogFragment dialogFragment = OverwriteDialogFragment.newInstance(
                                        getString(!viewModel.isCache() ? R.string.download_progress_title : R.string.download_progress_title_cache),
                                        data.fileName + (data.isDir ? getString(R.string.over_write_msg_folder) :  getString(R.string.over_write_msg)),
                                        viewModel.getDownloadCount() != index + 1);

                                dialogFragment.setTargetFragment(DownloadFragment.this, REQCODE_OVERWRITE);
                                dialogFragment.showAllowingStateLoss(getFragmentManager(), TAG_DLG_OVERWRITE);
                            });

                            break;

                        case 5:
                            errorDlg(data.fileName,
                                    new OperationException(getString(R.string.recommend_rename_msg)));
                            break;

                        case DownloadViewModel.NOT_FOLDER:
                            errorDlg(data.fileName,
                                    new OperationException(getString(R.string.not_folder_error)));
                            break;

                    }
                    return Observable.empty();
                })
                .observeOn(Schedulers.computation())
                .flatMap((flag) -> {
                    Timber.i("prepareDownload");
                    // false means the folder was created or a finished cached copy was moved into
                    // place. Files then get a simulated one-second progress, after which the
                    // record is written and the next index emitted.
                    if (flag) {
                        // Asks the device for a download URL for the remote path, using the
                        // current session.
                        return RapsObservable.getUrl(request, StateUtils.getSession(), data.landiskPath);
                    } else {
                        if (!data.isDir) {
                            progress1sec(data.fileName);
                        }
                        insertOrUpdateDownloadFileInfo(data, parentDir);
                        return Observable.empty();
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap((getUrl) -> {
                    Timber.i("getUrl " + getUrl);
                    url[0] = getUrl;
                    // The byte count already in the temporary file from an earlier attempt, passed
                    // to downloadWithUrlObservable together with the URL.
                    final long resumeSize = getResumeSize(data);

                    final DownloadObservable downloadObservable = new DownloadObservable();
                    return downloadObservable.downloadWithUrlObservable(getUrl, resumeSize);
                })
                .observeOn(Schedulers.computation())
                .toFlowable(BackpressureStrategy.BUFFER)
                .flatMap((response) -> {
                    Timber.i("downloadWithUrl");
                    // Runs in a separate lambda from the request, so the temp file is looked up
                    // again through getTempDownloadFile and its length read again as the resume
                    // offset.
                    final DocumentFile newDocumentFile = getTempDownloadFile(data);
                    final long resumeSize = getResumeSize(data);
                    Timber.d(newDocumentFile.getName() + " size :" + newDocumentFile.length() + " code:" + response.code());

                    // data.size is the expected total. writeDataObservable uses it only when the
                    // body is null, to decide whether the temp file is already complete.
                    return writeDataObservable(response.body(), newDocumentFile, resumeSize, data.size).toFlowable(BackpressureStrategy.BUFFER);
                })
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .toObservable()
                .flatMap((writeSize) -> {
                    // Each [written, total] pair updates the dialog. The [-1, -1] marker from
                    // writeDataObservable means the write has finished and starts the move.
                    if (writeSize[0] != -1) {
                        // get4ProgressSize reduces the two byte counts to dialog values: index 1
                        // is passed as the maximum and index 0 as the current position.
                        final int[] progress = Utils.get4ProgressSize(writeSize[0], writeSize[1]);
                        Utils.runOnUiThread(() -> DialogUtils.updateProgressDialog(getDialogFragment(), Utils.getString(getTitleId(viewModel.isCache())), progress[1], progress[0],
                                data.fileName, viewModel.getDownloadCount(), viewModel.getProgress() + 1));
                        return Observable.empty();
                    } else {
                        Timber.i("writeData end");
                        final DocumentFile tmpFile = getTempDownloadFile(data);
                        return moveObservable(tmpFile, data, parentDir);
                    }
                }).observeOn(Schedulers.computation())
                .subscribe((data1) -> {
                    Timber.i("move");
                    insertOrUpdateDownloadFileInfo(data, parentDir);
                    if (request != null) {
                        request.disableurl(StateUtils.getSession(), url[0], null);
                    }
                }, (e) -> {
                    // Any failure along the chain goes to errorDlg, which decides whether to end
                    // the operation, offer a skip or ask for permission.
                    Timber.w(e);
                    errorDlg(downloadList.get(index).fileName, e);
                });
    }

    /**
     * Finds an item's final file. Outside cache mode it looks in the parent folder under the
     * item's own name; in cache mode it looks under the relative path from root. Returns null when
     * there is no context, or when the folder lookup fails after showing the folder error.
     */
    private DocumentFile getDownloadFile(DownloadList.DownloadData data) {
        if (getContext() == null) return null;

        String relativePath = getRelativePath(data);
        try {
            final DocumentFile root;
            if (PrefUtils.isNotNewPermission(getContext())) {
                root = PrefUtils.loadWriteableDownloadFile(getContext());
            } else {
                root = PrefUtils.loadDownloadFileAsDocumentFile(getContext());
            }

            if (!viewModel.isCache()) {
                DocumentFile parentDir = DocumentFileUtils.getDir(root, data.parentPath);
                Timber.d(data.fileName);
                return DocumentFileUtils.findFile(parentDir, data.fileName);
            }

            Timber.i(relativePath);
            return DocumentFileUtils.findFile(root, relativePath);
        } catch (ExistFolderException e) {
            errorDlg(String.valueOf(R.string.not_folder_error), e);
            return null;
        }
    }

    /**
     * Folders advance at once. Files are looked up and written to Realm on the Realm handler's
     * thread, and the next index is then emitted on the UI thread; if the file is missing, an
     * error dialog appears instead of advancing.
     */
    private void insertOrUpdateDownloadFileInfo(DownloadList.DownloadData data, DocumentFile parentDir) {
        if (data.isDir) {
            onOperationNext(TAG);
            behaviorSubject.onNext(viewModel.getProgress() + 1);
            return;
        }

        RealmUtils.getRealmHandler().post(() -> {
            DocumentFile file = getDownloadFile(data);
            if (file != null) {
                Date lastModified = new Date(file.lastModified());
                RealmUtils.insertOrUpdateDownloadFileInfo(getRelativePath(data), data.size, lastModified, data.landiskPath);

                Utils.runOnUiThread(() -> {
                    onOperationNext(TAG);
                    behaviorSubject.onNext(viewModel.getProgress() + 1);
                });
            } else {
                errorDlg(data.fileName, new NullPointerException("ファイルが見つかりません"));
            }
        });
    }

    /**
     * Wraps checkOverWrite so it runs inside the Rx chain and emits its single result code.
     */
    private Observable<Integer> checkOverWriteObservable(DocumentFile parentDir, DownloadList.DownloadData data) {
        return Observable.create((emitter) ->
                emitter.onNext(checkOverWrite(parentDir, data)));
    }

    // 0:ダウンロード 1:上書き確認 2:スキップ 5:リネーム推奨 6:フォルダエラー
    private int checkOverWrite(DocumentFile parentDir, DownloadList.DownloadData data) {
        if (viewModel.isCache()) {
            try {
                File file = RealmUtils.getDownloadedFile(data.landiskPath);
                if (file == null) {
                    return DownloadViewModel.NEW;
                }
                return DownloadViewModel.SKIP;
            } catch (ExistFolderException e) {
                return DownloadViewModel.NOT_FOLDER;
            }
        } else {
            DocumentFile file = getSameDocumentFile(parentDir, data.fileName);
            if (file != null) {
                if (PrefUtils.loadDownloadDevice(getContext()) == 0 &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        Build.VERSION.SDK_INT  < Build.VERSION_CODES.TIRAMISU) {
                    return 5;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Timber.w(e);
                    }
                    return DownloadViewModel.CONFIRM;
                }
            }
            return DownloadViewModel.NEW;
        }
    }

    /**
     * Folders are created under the parent and report false. A file whose finished copy already
     * sits in the temp location is moved into place and recorded, then reports false; if that move
     * fails, the stream errors with the write-failure message. Otherwise true tells the chain to
     * download.
     */
    private Observable<Boolean> prepareDownloadObservable(DownloadList.DownloadData data, DocumentFile root) {
        return Observable.create((emitter) -> {
            if (data.isDir) {
                DocumentFileUtils.getDir(root, data.fileName);
                emitter.onNext(false);
                return;
            }
            final DocumentFile cacheFile = getCacheFile(data);
            if (cacheFile != null) {
                if (moveFormalPlace(cacheFile, data, root)) {
                    // false is emitted only after this Realm write, so the write is done before
                    // the next flatMap writes its own record.
                    RealmUtils.getRealmHandler().post(() -> {
                        Date lastModified = new Date(cacheFile.lastModified());
                        RealmUtils.insertOrUpdateDownloadFileInfo(getRelativePath(data), data.size, lastModified, data.landiskPath);
                        emitter.onNext(false);
                    });
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new OperationException(getString(R.string.error_write_msg)));
                    }
                }
            } else {
                emitter.onNext(true);
            }
        });
    }

    /**
     * Streams the body into the temp file, appending in "wa" mode after resumeSize existing bytes.
     * Emits [written, total] after each read and [-1, -1] when the body ends. Example: resumeSize
     * 4000 and contentLength 6000 give a total of 10000; one read of 6000 bytes emits [10000,
     * 10000], then the end marker.
     */
    public Observable<Long[]> writeDataObservable(final ResponseBody body, final DocumentFile tempFile, long resumeSize, long totalSize) {
        return Observable.create((emitter) -> {
            // close時の例外
            try {
                InputStream is = null;
                OutputStream os = null;
                try {
                    long writtenLength = resumeSize;
                    long totalLength = 0;
                    Long[] onNextResult = new Long[]{-1L, -1L};
                    // With no body, the write still counts as finished if the temp file already
                    // holds totalSize bytes; otherwise it is a communication error.
                    if (body == null) {
                        Timber.d("body is null");
                        if (writtenLength == totalSize) {
                            emitter.onNext(onNextResult);
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new OperationException(getString(R.string.error_communication_msg)));
                            }
                        }
                        return;
                    }

                    byte[] buff = new byte[DOWNLOAD_BUFFER_SIZE];
                    int len = 0;
                    totalLength = body.contentLength() + writtenLength;

                    is = body.byteStream();
                    os = RLFApplication.getInstance().getContentResolver().openOutputStream(tempFile.getUri(), "wa");
                    // bCancel is checked before each read and again after it, so a cancel set
                    // during a blocking read leaves that chunk unwritten.
                    while (!bCancel && ((len = is.read(buff)) != -1)) {
                        if (bCancel) break;
                        os.write(buff, 0, len);
                        writtenLength += len;
                        emitter.onNext(new Long[]{writtenLength, totalLength});
                    }
                    os.flush();
                    // A cancelled write emits no end marker, so no move happens. The temp file
                    // keeps the bytes written so far, and the operation reports cancel.
                    if (!bCancel) {
                        emitter.onNext(onNextResult);
                    } else {
                        Utils.runOnUiThread(() -> onOperationCancel(TAG));
                    }
                } catch (IOException e) {
                    Timber.w(e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    // Closes the body, input and output in turn. An IOException from a close
                    // reaches the outer catch.
                    if (body != null) {
                        body.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            } catch (IOException e) {
                Timber.w(e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Emits true once the temp file is in its final place; if the move fails, it errors with the
     * rename-recommended message.
     */
    private Observable<Boolean> moveObservable(DocumentFile tmpFile, DownloadList.DownloadData data, DocumentFile root) {
        return Observable.create((emitter) -> {
            if (moveFormalPlace(tmpFile, data, root)) {
                emitter.onNext(true);
            } else {
                if (!emitter.isDisposed()) {
                    emitter.onError(new OperationException(getString(R.string.recommend_rename_msg)));
                }
            }
        });
    }

    /**
     * Moves the file. Outside cache mode it then checks that the final file exists and runs a
     * media scan, once by URI and once by the saved path plus the relative path.
     */
    private boolean moveFormalPlace(DocumentFile fromFile, DownloadList.DownloadData data, DocumentFile root) {
        boolean moveRes = moveDownloadFile(fromFile, data, root);
        Timber.d("file move was a success? " + moveRes);

        if (moveRes && !viewModel.isCache()) {
            DocumentFile file = getDownloadFile(data);
            if (file == null || !file.exists()) {
                Timber.e("file don't exist");
                return false;
            }

            // MEDIA SCAN!
            Timber.d("name " + file.getName());
            try {
                FileUtils.execMediaScan(getContext(), file.getUri(), FileUtils.getMimeType(data.fileName));
                String filePath = PrefUtils.loadDownloadPath(getContext());
                filePath = filePath + getRelativePath(data);
                Timber.d("downloadPath :" + filePath);
                FileUtils.execMediaScan(getContext(), filePath, FileUtils.getMimeType(filePath));
            } catch (ExistFolderException e) {
                errorDlg(String.valueOf(R.string.not_folder_error), e);
                return false;
            }
        } else if (!moveRes) {
            // When the move fails, "(1)" is inserted before the extension and the move is tried
            // again. It stops with false once that name already exists in root. Example:
            // "photo.jpg" becomes "photo(1).jpg", then "photo(1)(1).jpg"; "README" becomes
            // "README(1)". data.fileName changes in place, so later lookups and the record use the
            // new name.
            int dot = data.fileName.lastIndexOf(".");
            data.fileName = dot < 0 ? data.fileName + "(1)" : data.fileName.substring(0, dot) + "(1)" + data.fileName.substring(dot);
            final DocumentFile file = getSameDocumentFile(root, data.fileName);
            if (file != null) return false;
            return moveFormalPlace(fromFile, data, root);
        }
        return moveRes;
    }

    /**
     * Places the file in one of three ways. In cache mode the temp document is renamed to the last
     * name in its relative path. For device 0, the URI paths are used as file paths and
     * java.io.File.renameTo moves the file into root. Otherwise DocumentFile.renameTo gives it
     * data.fileName in its current folder.
     */
    private boolean moveDownloadFile(DocumentFile tempFile, DownloadList.DownloadData data, DocumentFile root) {
        Timber.d(tempFile.getParentFile().getName() + "" + "/" + tempFile.getName() + "  " + root.getName() + "/" + data.fileName);
        boolean res;
        if (viewModel.isCache()) {
            String fileName = FileUtils.getFileName(getRelativePath(data));
            Timber.d("fileName :" + fileName);
            res = tempFile.renameTo(fileName);
        } else {
            if (PrefUtils.loadDownloadDevice(getContext()) == 0) {
                Timber.d("save inner storage");
                File tmpFile = new File(tempFile.getUri().getPath());
                Timber.d("basePath :" + root.getUri().getPath());
                File baseDir = new File(root.getUri().getPath());
                File formalFile = new File(baseDir.getPath() + "/" + data.fileName);
                Timber.d("formalFile :" + formalFile.getPath());
                // Throws instead of renaming when the name resolves outside root, such as "../x".
                if (!isInsideDir(baseDir, formalFile)) {
                    throw new IllegalArgumentException("invalid file name: " + data.fileName);
                }
                res = tmpFile.renameTo(formalFile);
            } else {
                res = tempFile.renameTo(data.fileName);
            }
        }
        return res;
    }

    /**
     * Compares canonical paths after adding a trailing separator, so "/base" admits "/base/f" but
     * not "/basex/f". An IOException while resolving either path counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Timber.w(e);
            return false;
        }
    }

    /**
     * Lists parentDir on every call and compares names without regard to case, so "A.TXT" matches
     * "a.txt". Returns the first match, or null.
     */
    private DocumentFile getSameDocumentFile(DocumentFile parentDir, String fileName) {
        final DocumentFile[] documentFiles = parentDir.listFiles();
        for (DocumentFile df : documentFiles) {
            if (df.getName().toLowerCase().contentEquals(fileName.toLowerCase())) {
                return df;
            }
        }
        return null;
    }

    /**
     * Gets the item's temp relative path plus ".download" under the download root through
     * DocumentFileUtils.createFile. Returns null when there is no context, and throws
     * NotPermissionException if the root is not writable.
     */
    private DocumentFile getTempDownloadFile(DownloadList.DownloadData data) throws ExistFolderException, NotPermissionException {
        if (getContext() == null) return null;

        String relativePath = getRelativePath(data, true);
        DocumentFile root;
        if (PrefUtils.isNotNewPermission(getContext())) {
            root = PrefUtils.loadWriteableDownloadFile(getContext());
        } else {
            root = PrefUtils.loadDownloadFileAsDocumentFile(getContext());
        }
        if (root.canWrite()) {
            final DocumentFile doc = DocumentFileUtils.createFile(root, relativePath + ".download", false);
            Timber.d("temp download file:" + doc.getParentFile().getName() + "/" + doc.getName());
            return doc;
        } else {
            throw new NotPermissionException();
        }
    }

    /**
     * The temp file's length if it exists. It is 0 when the file is absent, or when the root can't
     * be resolved or written.
     */
    private long getResumeSize(DownloadList.DownloadData data) {
        long resumeSize = 0;
        try {
            final DocumentFile df = getTempDownloadFile(data);
            if (df.exists()) {
                resumeSize = df.length();
            }
        } catch (ExistFolderException | NotPermissionException e) {
            Timber.w(e);
        }
        return resumeSize;
    }

    /**
     * In cache mode the stored path is the temp-style path, so cached files keep their hashed
     * names.
     */
    private String getRelativePath(DownloadList.DownloadData data) {
        return getRelativePath(data, viewModel.isCache());
    }

    /**
     * Hashes the remote path, mtime, size and device UUID. For device 0, temp files go in the
     * cache folder as hash_name. For other devices they sit beside the target as a hidden
     * .hash_name: dirForRealm "/a/b/c.txt" with name "c.txt" gives "/a/b/.H_c.txt". Non-temp paths
     * are dirForRealm itself.
     */
    private String getRelativePath(DownloadList.DownloadData data, boolean isTemp) {
        String uuid = PrefUtils.getUUID(getContext());
        String hashedFileName = Utils.getHashString(data.landiskPath, data.mtime, String.valueOf(data.size), uuid);

        String relativePath;
        if (isTemp && PrefUtils.loadDownloadDevice(RLFApplication.getInstance()) == 0) {
            relativePath = Utils.getCacheFolder() + hashedFileName + "_" + data.fileName;

        } else if (isTemp && PrefUtils.loadDownloadDevice(RLFApplication.getInstance()) != 0) {
            String tempName = "." + hashedFileName + "_" + data.fileName;
            relativePath = data.dirForRealm.substring(0, data.dirForRealm.length() - data.fileName.length()) + tempName;

        } else {
            relativePath = data.dirForRealm;
        }

        // SDカードの場合のパス変換
        if (PrefUtils.loadDownloadDevice(getContext()) == 1) {
            relativePath = SDCardUtils.transferSDString(relativePath);
        }
        Timber.d("relativePath: " + relativePath);
        return relativePath;
    }


    /**
     * Decides how a failure ends. File-not-found, no space (ENOSPC, or an IllegalStateException
     * mentioning createDocument), folder errors and device disconnects end the operation through
     * onOperationError. A SecurityException asks the user to pick the folder again, and anything
     * else shows a skip/cancel dialog. Does nothing once detached from the activity.
     */
    private void errorDlg(final String fileName, Throwable e) {
        if (getActivity() == null) return;

        if (e instanceof FileNotFoundException) {
            final String message = getString(R.string.err_failed_create_document);
            onOperationError(TAG, new OperationException(message));
        } else if (e instanceof IOException && e.getMessage() != null && e.getMessage().contains(NO_SPACE_LEFT_ON_DEVICE)) {
            final String message = getString(R.string.err_no_space_left_on_device);
            onOperationError(TAG, new OperationException(message));
        } else if (e instanceof IllegalStateException && e.getMessage() != null && e.getMessage().contains(ERR_MSG_FAIL_WRITEABLE)) {
            final String message = getString(R.string.err_no_space_left_on_device);
            onOperationError(TAG, new OperationException(message));
        } else if (e instanceof ExistFolderException) {
            final String message = getString(R.string.not_folder_error);
            onOperationError(TAG, new OperationException(message));
        } else if (e instanceof SecurityException) {
            final DialogFragment.Builder builder = new DialogFragment.Builder(this);
            if (getActivity() != null) {
                String message = getString(R.string.error_permission_download_folder);
                getActivity().runOnUiThread(() -> {
                    builder.requestCode(PERMISSION_ERROR)
                            .tag(TAG_DLG_PERMISSION)
                            .message(fileName + "\n\n" + message)
                            .positive(getString(R.string.dialog_get_permission))
                            .negative(android.R.string.cancel)
                            .cancelable(false);
                    builder.showWithAllowStateLoss();
                });
            }
        } else if (e instanceof RapsException && ((RapsException) e).isDisconnected()) {
            onOperationError(TAG, e);
        } else {
            String message = e.getMessage();

            // Only messages from OperationException, and from RapsException when they are not
            // null, are shown as they are; every other case shows the generic failed-operation
            // text.
            if (!(e instanceof RapsException || e instanceof OperationException) ||
                    (e instanceof RapsException && e.getMessage() == null)) {
                message = getString(R.string.fail_to_operation, OperationName.getOperationName(TAG));
            }

            final DialogFragment.Builder builder = new DialogFragment.Builder(this);
            if (getActivity() != null) {
                String finalMessage = message;
                getActivity().runOnUiThread(() -> {
                    builder.requestCode(REQCODE_ERROR)
                            .tag(TAG_DLG_COMMON)
                            .message(fileName + "\n\n" + finalMessage)
                            .positive(R.string.btn_skip)
                            .negative(android.R.string.cancel)
                            .cancelable(false);
                    // On the last item the skip button is given an empty label.
                    if (viewModel.getProgress() + 1 == viewModel.getDownloadCount()) {
                        builder.positive("");
                    }
                    builder.showWithAllowStateLoss();
                });
            }
        }
    }

    /**
     * Closes each of this fragment's dialogs by tag; onCreate calls it when a recreated fragment
     * gives up.
     */
    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_COMMON);
        dismissDialog(TAG_DLG_OVERWRITE);
        dismissDialog(DLG_TAG_DOWNLOAD);
        dismissDialog(TAG_DLG_PERMISSION);
    }

    /**
     * Looks beside the temp file for a sibling whose exact, case-sensitive name equals the name
     * FileUtils.getFileName takes from the temp relative path, which has no ".download". Returns
     * null when there is none, or on a folder or permission error.
     */
    private DocumentFile getCacheFile(DownloadList.DownloadData data) {
        try {
            DocumentFile df = getTempDownloadFile(data);
            DocumentFile caches[] = df.getParentFile().listFiles();

            String fileName = getRelativePath(data, true);
            fileName = FileUtils.getFileName(fileName);
            // SDカードの場合のパス変換
            if (PrefUtils.loadDownloadDevice(getContext()) == 1) {
                fileName = SDCardUtils.transferSDString(fileName);
            }

            for (DocumentFile cache : caches) {
                Timber.d("getCacheFile :" + cache.getName());
                if (cache.getName().contentEquals(fileName)) {
                    return cache;
                }
            }
        } catch (ExistFolderException | NotPermissionException e) {
            Timber.w(e);
        }
        return null;
    }

    /**
     * Fakes about one second of progress with 100 updates 10 ms apart. It runs on the computation
     * thread, so it delays that item's record write.
     */
    private void progress1sec(String fileName) {
        for (int i = 0; i < 100; i++) {
            final int finalI = i;

            Utils.runOnUiThread(() -> DialogUtils.updateProgressDialog(getDialogFragment(), Utils.getString(getTitleId(viewModel.isCache())), 100, finalI,
                    fileName, viewModel.getDownloadCount(), viewModel.getProgress() + 1));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Timber.w(e);
            }
        }
    }

    /**
     * Builds the request client for the connected device with its pincode. Returns null when the
     * connection data is missing or invalid.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest rapsRequest = null;
        try {
            okhttp3.OkHttpClient okHttpClient = RLFApplication.getInstance()
                    .getDownloadUploadHttpClient(StateUtils.getPincode());
            rapsRequest = new RapsRequest(okHttpClient, StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        return rapsRequest;
    }

    /**
     * Handles the folder picker result. The grant is persisted, and the new folder is saved as
     * download path, document URI and permission flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQCODE_SELECT_DOWNLOAD_PATH) {
            if (data == null) {
                onOperationCancel(TAG);
                behaviorSubject.onComplete();
            }

            // "選択"ボタンを押下した場合
            if (resultCode == Activity.RESULT_OK) {
                // OPEN_DOCUMENT_TREEで選択できるのはフォルダのみ。
                // getData()で返却されるuriはDocumentsContract.buildDocumentUriUsingTree() で作成される。
                Uri uri = data.getData();
                requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile root = DocumentFile.fromTreeUri(requireContext(), uri);

                // 選択したフォルダでdownload pathを上書きする
                String path = SDCardUtils.getSDPathFromUri(requireContext(), root.getUri());
                PrefUtils.saveDownloadPath(requireContext(), path);
                PrefUtils.saveDownloadFileAsDocumentFile(requireContext(), uri.toString());
                PrefUtils.saveFilePermission(requireContext(), true);

                // 同じ位置から再開
                behaviorSubject.onNext(behaviorSubject.getValue());
            }
        }
    }

    /**
     * Picks the cache title or the normal title resource for the progress dialogs.
     */
    public static int getTitleId(boolean isCache) {
        return isCache ? R.string.download_progress_title_cache : R.string.download_progress_title;
    }
}
