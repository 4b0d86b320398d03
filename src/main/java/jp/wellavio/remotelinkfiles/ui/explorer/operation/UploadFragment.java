/*
 * Uploads a list of local files, or the whole tree under one chosen folder, to the remote
 * directory through RapsRequest, one entry at a time, while a progress dialog shows the file count
 * and percentage. A BehaviorProcessor holds the index of the entry to handle next. Each emitted
 * index runs uploadMain, whose chain reads the file details, checks whether the name already
 * exists remotely, uploads to a temporary name, moves that file to the final name and only then
 * emits the next index. An existing remote file pauses the chain on an overwrite dialog;
 * onDialogClicked stores the choice in the view model and re-emits the same index, so uploadMain
 * runs again with that choice. Errors show a skip-or-cancel dialog, and reaching totalCount
 * completes the processor and ends the operation.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.callback.UploadCallback;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.CommunicateCommand;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.LandiskExplorerActivity;
import jp.wellavio.remotelinkfiles.utils.ContentProviderUtils;
import jp.wellavio.remotelinkfiles.utils.DialogUtils;
import jp.wellavio.remotelinkfiles.utils.DocumentFileUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

/**
 * アップロード機能
 */
public class UploadFragment extends BaseOperationFragment implements DialogListener {
    /**
     * Tag of the overwrite dialog, also used by dismissAllDialog to close it.
     */
    private static final String TAG_DLG_OVERWRITE = "UploadFragmentTAG_DLG_OVERWRITE";


    /**
     * Request code of the progress dialog; its negative button cancels the running transfer in
     * onDialogClicked.
     */
    private static final int REQ_CODE_UPLOAD_DLG = 100;
    private static final String DLG_TAG_UPLOAD = "UPLOAD";

    /**
     * Tag and request code of the per-file error dialog shown by errorDlg.
     */
    private static final String DLG_TAG_ERR_UPLOAD = "UPLOAD_ERR";
    private static final int REQ_CODE_ERR_UPLOAD_DLG = 102;

    private static final int REQCODE_OVERWRITE = 103;

    /**
     * Argument keys; onCreate reads every one of them, and a missing value falls back to a default
     * there.
     */
    private static final String KEY_LANDISK_DATA = "KEY_LANDISK_DATA";
    private static final String KEY_CURRENT_DIR = "KEY_CURRENT_DIR";
    private static final String KEY_SESSION = "KEY_SESSION";
    private static final String KEY_IS_SCAN_SNAP = "KEY_IS_SCAN_SNAP";
    private static final String KEY_URIS = "URIS";
    private static final String KEY_FOR_RECEIVE = "KEY_FOR_RECEIVE";
    private static final String KEY_IS_FOLDER = "KEY_IS_FOLDER";

    /**
     * Algorithm name passed to Utils.toEncryptedHashValue when building the temporary upload name.
     */
    private static final String HASH_ALGORITHM = "MD5";

    /**
     * Status codes that flow through the second flatMap in uploadMain: checkOverWriteObservable
     * yields CONFIRM or NEW, and the overwrite dialog maps its buttons to NEW, CANCEL or SKIP.
     */
    private static final int CANCEL = 4;
    private static final int SKIP = 2;
    private static final int NEUTRAL = 3;
    private static final int CONFIRM = 1;
    private static final int NEW = 0;

    public static final String TAG = "UploadFragment";

    /**
     * One request shared by the whole operation; it is null when getRapsRequest fails, and the
     * cancel button and uploadObservable check for that before use.
     */
    private RapsRequest request = null;

    private UploadViewModel viewModel;
    /**
     * Cursor of the sequential loop: each value is the index of the entry to process, starting at
     * 0, and re-emitting the current index reruns that entry.
     */
    private BehaviorProcessor<Integer> behaviorSubject;
    /**
     * Number of entries to process, fixed in upload(); in folder mode it counts directories as
     * well as files.
     */
    private int totalCount;
    /**
     * Bytes already stored remotely for the current file; it starts at the resume size and is
     * moved forward by onUnitFinish.
     */
    private long uploaded;
    private ArrayList<String> uris;
    /**
     * Flattened folder tree from scanUploadFolder, indexed in step with the processor; it stays
     * empty outside folder mode.
     */
    private ArrayList<DocumentFile> uploadFile;

    /**
     * Uses the session held by StateUtils; onCreate fills in the target directory and the
     * connected device.
     */
    public static UploadFragment newInstance(ArrayList<String> uris) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION, StateUtils.getSession());
        args.putStringArrayList(KEY_URIS, uris);
        fragment.setArguments(args);
        return fragment;
    }

    public static UploadFragment newInstance(ArrayList<String> uris, boolean isScanSnap) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION, StateUtils.getSession());
        args.putStringArrayList(KEY_URIS, uris);
        args.putBoolean(KEY_IS_SCAN_SNAP, isScanSnap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the session and the target directory explicitly instead of reading them from
     * StateUtils.
     */
    public static UploadFragment newInstance(String session, String currentDir, ArrayList<String> uris) {
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION, session);
        args.putString(KEY_CURRENT_DIR, currentDir);
        args.putStringArrayList(KEY_URIS, uris);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the single root path in the URI list and sets the folder flag, so upload walks the
     * tree instead of treating the path as one file.
     */
    public static UploadFragment newInstanceForFolder(String rootFolderPath) {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(rootFolderPath);
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SESSION, StateUtils.getSession());
        args.putStringArrayList(KEY_URIS, uris);
        args.putBoolean(KEY_IS_FOLDER, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loop's thread and processor are not restored after recreation, so a recreated
        // fragment closes its dialogs and cancels instead of resuming.
        if (savedInstanceState != null) {
            dismissAllDialog();
            onOperationCancel(TAG);
            return;
        }
        viewModel = new ViewModelProvider(this).get(UploadViewModel.class);
        // Keeps the screen on for the whole upload; onDestroy clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getArguments() != null) {
            viewModel.setSession(getArguments().getString(KEY_SESSION, ""));
            viewModel.setCurrentDir(getArguments().getString(KEY_CURRENT_DIR, ""));
            viewModel.setLandisk((ConnectingLandiskData) getArguments().getSerializable(KEY_LANDISK_DATA));
            viewModel.setForReceive(getArguments().getBoolean(KEY_FOR_RECEIVE, false));
            viewModel.setScanSnap(getArguments().getBoolean(KEY_IS_SCAN_SNAP, false));
            viewModel.setFolder(getArguments().getBoolean(KEY_IS_FOLDER, false));
        }

        // An empty target directory or absent device data falls back to the current values in
        // StateUtils.
        if (viewModel.getCurrentDir().isEmpty()) {
            viewModel.setCurrentDir(StateUtils.getAbsoluteCurrentDirectory());
        }
        if (viewModel.getLandisk() == null) {
            viewModel.setLandisk(StateUtils.getConnectingLandiskData());
        }

        // The request must exist before upload starts, because uploadObservable, renameObservable
        // and the cancel button all use this one instance.
        uris = getArguments().getStringArrayList(KEY_URIS);
        request = getRapsRequest();
        upload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDialogClicked(int requestCode, int which, View view, Bundle args) {
        switch (requestCode) {
            case REQ_CODE_UPLOAD_DLG:
                // Cancelling the progress dialog stops the transfer in progress and ends the
                // operation through onOperationComplete, not onOperationCancel.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (request != null) {
                        request.cancelUpload();
                    }
                    onOperationComplete(TAG);
                }
                break;
            case REQ_CODE_ERR_UPLOAD_DLG:
                // Skip in the error dialog: the one-second wait runs on its own thread so the
                // click handler returns at once, then the loop moves on to the next index.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 少し待ってから次のファイルへ進む
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        behaviorSubject.onNext(viewModel.getProgress() + 1);
                        onOperationNext(TAG);
                    }).start();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onOperationComplete(TAG);
                }
                break;
            // Records the overwrite choice and whether "always" was ticked, then re-emits the same
            // index; uploadMain sees CONFIRM again and, because dialogBtnSelected is set, swaps it
            // for this stored choice. Example: Positive stores NEW, so the existing remote file is
            // overwritten; Neutral stores SKIP.
            case REQCODE_OVERWRITE:
                viewModel.setDialogBtnSelected(true);
                viewModel.setAlways(args.getBoolean("KEY_CHECK_ON", false));
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        viewModel.setOverWriteStatus(NEW);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        viewModel.setOverWriteStatus(CANCEL);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        viewModel.setOverWriteStatus(SKIP);
                        break;
                }
                behaviorSubject.onNext(viewModel.getProgress());
                break;
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {
    }

    /**
     * Shows the progress dialog at once, then counts and processes entries off the main thread,
     * since counting may walk a whole folder tree.
     */
    private void upload() {
        new DialogFragment.Builder(this)
                .requestCode(REQ_CODE_UPLOAD_DLG)
                .tag(DLG_TAG_UPLOAD)
                .backKey(false)
                .backTouchOutside(false)
                .progress(true)
                .progressStyle(1)
                .title(R.string.upload_progress_title_ready)
                .negative(R.string.btn_cancel)
                .positive("")
                .showWithAllowStateLoss();
        new Thread(() -> {
            // The processor starts at index 0; the subscriber receives each index on the
            // computation scheduler.
            behaviorSubject = BehaviorProcessor.createDefault(0);
            uploadFile = new ArrayList<>();
            totalCount = getTotalUploadCount(uris);
            Timber.d("total :" + totalCount);
            behaviorSubject.onBackpressureBuffer()
                    .observeOn(Schedulers.computation())
                    .subscribe((Integer index) -> {
                        // Reaching totalCount ends the loop; with zero entries the first value, 0,
                        // completes it immediately.
                        if (index >= totalCount) {
                            behaviorSubject.onComplete();
                            return;
                        }
                        Uri uri = null;
                        // In list mode a string starting with "/" is a file path and anything else
                        // is parsed as a URI; in folder mode uri stays null and the DocumentFile
                        // from the scan is used instead.
                        if (!viewModel.isFolder()) {
                            Timber.d("uris size :" + uris.size());
                            String sUri = uris.get(index);
                            if (isFilePath(sUri)) {
                                uri = Uri.fromFile(new File(sUri));
                            } else {
                                uri = Uri.parse(sUri);
                            }
                        }
                        DocumentFile dFile = null;
                        // uploadFile is empty outside folder mode, so dFile is null there.
                        if (uploadFile.size() > index) {
                            dFile = uploadFile.get(index);
                        }
                        uploadMain(viewModel.getCurrentDir(), uri, dFile, index);
                    }, e -> {
                        Timber.w(e);
                    }, () -> {
                        Timber.d(" onCompleted ");
                        // File.delete removes a directory only when it is empty, so this succeeds
                        // only once the per-file deletions in renameObservable have cleared the
                        // folder.
                        if (viewModel.isScanSnap()) {
                            File file = new File(LandiskExplorerActivity.getScanSnapFolder());
                            file.delete();
                        }
                        onOperationComplete(TAG);
                        Timber.d("upload end");
                    });
        }).start();
    }

    private void dismissDialog() {
        if (getDialogFragment() != null) {
            getDialogFragment().dismissAllowingStateLoss();
        }
    }

    /**
     * Finds the progress dialog by its tag on each call instead of holding a reference to it.
     */
    private DialogFragment getDialogFragment() {
        return DialogFragment.getDialogFragment(getFragmentManager(), DLG_TAG_UPLOAD);
    }

    /**
     * Processes one entry and, after success, skip or error handling, pushes the next index onto
     * behaviorSubject. fileInfo is a one-element array so that later stages of the chain can read
     * what the first stage found.
     */
    private void uploadMain(String currentDir, Uri uri, DocumentFile dFile, int index) {
        viewModel.setProgress(index);
        final FileInfo[] fileInfo = new FileInfo[1];
        if (uri == null && dFile == null) {
            behaviorSubject.onNext(viewModel.getProgress() + 1);
            onOperationNext(TAG);
        }
        getFileInfoObservable(uri, dFile)
                .observeOn(Schedulers.computation())
                .flatMap(info -> {
                    fileInfo[0] = info;

                    // ファイルが存在するかチェック
                    if (((uri != null && !existFile(uri)) ||
                            (dFile != null && !dFile.exists()))
                    ) {
                        Timber.e("file do not exist");
                        errorDlg(info.fileName, new OperationException("ファイルが見つかりません"));
                        return Flowable.empty();
                    }
                    // Resets the bar for the new entry and shows its name and its position as
                    // progress + 1 of totalCount.
                    DialogUtils.updateProgressDialog(getDialogFragment(), Utils.getString(R.string.upload_progress_title), 0, 100,
                            fileInfo[0].fileName, totalCount, viewModel.getProgress() + 1);
                    // A folder entry only needs its remote directory, built as target dir +
                    // relative path + name, so the loop moves on without an overwrite check.
                    if (viewModel.isFolder() && dFile != null && dFile.isDirectory()) {
                        try {
                            mkdir(currentDir + info.relativePath + info.fileName);
                            behaviorSubject.onNext(viewModel.getProgress() + 1);
                            onOperationNext(TAG);
                        } catch (Exception e) {
                            return Flowable.error(e);
                        }
                        return Flowable.empty();
                    }
                    // Emits CONFIRM when uploadDir plus the name already exists remotely, and NEW
                    // otherwise.
                    return checkOverWriteObservable(currentDir + fileInfo[0].relativePath, info.fileName);
                })
                .observeOn(Schedulers.computation())
                .flatMap(status -> {
                    // With "always" ticked, every later CONFIRM becomes the stored choice, while a
                    // NEW from the check stays NEW. dialogBtnSelected is cleared so that one click
                    // without "always" applies to this entry only.
                    if (viewModel.isAlways() || viewModel.isDialogBtnSelected()) {
                        if (status == CONFIRM) {
                            status = viewModel.getOverWriteStatus();
                        }
                        viewModel.setDialogBtnSelected(false);
                    }
                    Timber.d("upload status " + String.valueOf(status));
                    switch (status) {
                        case NEW: // アップロード
                            if (!fileInfo[0].isFolder) {
                                // Files go to a temporary name under the final directory; the
                                // rename stage moves them to fileName when the transfer completes.
                                String landiskPath = currentDir + fileInfo[0].relativePath + getTempUploadFileName(fileInfo[0].fileName, fileInfo[0].fileSize);
                                fileInfo[0].landiskPath = landiskPath;
                            }
                            return uploadObservable(fileInfo[0], uri == null ? dFile.getUri() : uri);
                        // Shows the dialog on the UI thread and emits nothing, so the chain waits
                        // until onDialogClicked re-emits this index. The last argument is false
                        // only for the last entry.
                        case CONFIRM: // 上書き確認
                            Utils.runOnUiThread(() -> {
                                OverwriteDialogFragment fileExistDlg = OverwriteDialogFragment.newInstance(Utils.getString(R.string.operation_upload),
                                        fileInfo[0].fileName + Utils.getString(R.string.over_write_msg),
                                        totalCount != (viewModel.getProgress() + 1));
                                fileExistDlg.setTargetFragment(this, REQCODE_OVERWRITE);
                                fileExistDlg.showAllowingStateLoss(getFragmentManager(), TAG_DLG_OVERWRITE);
                            });
                            break;
                        // Skipping advances the index without calling onOperationNext, unlike the
                        // success path.
                        case SKIP: // スキップ
                            behaviorSubject.onNext(viewModel.getProgress() + 1);
                            break;
                        // Cancel stops the loop, since no next index is emitted.
                        case CANCEL: // 取消
                            onOperationCancel(TAG);
                            break;
                    }
                    return Flowable.empty();
                })
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .flatMap(data -> {
                    // -1 marks a finished transfer or created folder and triggers the rename.
                    // Other arrays carry progress, passed in the same positions as the 0 and 100
                    // used for the first update.
                    if (data[0] != -1) {
                        DialogFragment dialogFragment = getDialogFragment();
                        Utils.runOnUiThread(() ->
                                DialogUtils.updateProgressDialog(dialogFragment, Utils.getString(R.string.upload_progress_title),
                                        data[1], data[0], fileInfo[0].fileName, totalCount, viewModel.getProgress() + 1));
                    } else {
                        return renameObservable(fileInfo[0].landiskPath, currentDir + fileInfo[0].relativePath, fileInfo[0].fileName, uri);
                    }
                    return Flowable.empty();
                })
                .observeOn(Schedulers.computation())
                .subscribe((Boolean isRenamed) -> {
                    behaviorSubject.onNext(viewModel.getProgress() + 1);
                    onOperationNext(TAG);
                }, e -> {
                    Timber.w(e);
                    // An error raised before the file details were read uses a placeholder name in
                    // the message.
                    String fileName = fileInfo[0] != null ? fileInfo[0].fileName : "不明なファイル";
                    errorDlg(fileName, e);
                }, () -> {});

    }

    /**
     * Opens and closes a stream to test for the source. A URI the resolver rejects with
     * IllegalArgumentException is retried as a document tree; FileNotFoundException means missing,
     * and any other IOException still counts as present.
     */
    private boolean existFile(Uri uri) {
        boolean isExist = true;
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            InputStream is = contentResolver.openInputStream(uri);
            if (is != null) {
                is.close();
            }
        } catch (IllegalArgumentException e) {
            Timber.w(e);
            DocumentFile dFile = DocumentFile.fromTreeUri(getContext(), uri);
            isExist = dFile.exists();
        } catch (FileNotFoundException e) {
            Timber.w(e);
            isExist = false;
        } catch (IOException e) {
            Timber.w(e);
        }
        return isExist;
    }

    private boolean isFilePath(String sUri) {
        String str = sUri.substring(0, 1);
        return str.contentEquals("/");
    }

    /**
     * List mode counts the strings. Folder mode fills uploadFile from every root and counts the
     * result, so a root holding one subfolder with two files gives 4.
     */
    private int getTotalUploadCount(ArrayList<String> uris) {
        if (!viewModel.isFolder()) {
            return uris.size();
        }
        uploadFile = new ArrayList<>();
        for (String uri : uris) {
            uploadFile = scanUploadFolder(Uri.parse(uri), "", uploadFile);
        }
        return uploadFile.size();
    }

    /**
     * Walks depth-first, adding each entry before its children. Children are found again from the
     * root through a path such as "/docs/a.txt" built from subFolder. A null name or one starting
     * with "." drops that entry and its whole subtree. Returns the list it was given, now grown.
     */
    private ArrayList<DocumentFile> scanUploadFolder(Uri sFolder, String subFolder, ArrayList<DocumentFile> uploadFile) {
        DocumentFile dFile = DocumentFile.fromTreeUri(getContext(), sFolder);
        // When fromTreeUri yields null, the URI's path is treated as a plain file.
        if (dFile == null) {
            dFile = DocumentFile.fromFile(new File(sFolder.getPath()));
        }
        if (!StringUtils.nullOrBlank(subFolder)) {
            dFile = DocumentFileUtils.findFile(dFile, subFolder);
        }
        if (dFile.getName() == null || dFile.getName().startsWith(".")) {
            return uploadFile;
        }
        uploadFile.add(dFile);
        Timber.d(dFile.getParentFile() + " / " + dFile.getName());
        if (dFile.isDirectory()) {
            try {
                for (DocumentFile df : dFile.listFiles()) {
                    Timber.d(df.getName());
                    uploadFile = scanUploadFolder(sFolder, subFolder + "/" + df.getName(), uploadFile);
                }
            } catch (NullPointerException e) {
                Timber.w(e);
            }
        }
        return uploadFile;
    }

    /**
     * Details of one entry, passed along uploadMain's chain; landiskPath is the remote temporary
     * path and is set only for files.
     */
    private class FileInfo {
        String fileName; // ロカールファイル名
        String landiskPath;
        long fileSize;
        String uploadTime;
        boolean isFolder = false;
        /**
         * Remote folder path between the target directory and the name; it ends in "/" when
         * non-empty.
         */
        String relativePath = "";
    }

    /**
     * Emits one FileInfo and never completes, and uploadMain's first flatMap consumes it. Folder
     * mode reads the DocumentFile; list mode reads by URI scheme.
     */
    private Flowable<FileInfo> getFileInfoObservable(Uri uri, DocumentFile dFile) {
        return Flowable.create(new FlowableOnSubscribe<FileInfo>() {
            @Override
            public void subscribe(FlowableEmitter<FileInfo> emitter) throws Exception {
                Timber.d("getFileInfoObservable start");
                if (viewModel.isFolder()) {
                    DocumentFile df = dFile;
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.fileName = df.getName();
                    fileInfo.fileSize = df.length();
                    fileInfo.uploadTime = getUploadTime(df.lastModified());
                    fileInfo.isFolder = df.isDirectory();
                    // Prepends the name of each ancestor, up to and including the top one.
                    // Example: for root R holding folder a holding c.txt, the walk gives "a/" and
                    // then "R/a/".
                    String relativePath = "";
                    if (df.getParentFile() != null) {
                        while (df.getParentFile() != null && df.getParentFile() != null) {
                            df = df.getParentFile();
                            relativePath = df.getName() + "/" + relativePath;
                        }
                    }
                    fileInfo.relativePath = relativePath;
                    emitter.onNext(fileInfo);
                    if (uri != null) {
                        Timber.d("uri :" + uri.toString());
                    }
                    Timber.d("FileName :" + fileInfo.fileName);
                    Timber.d("uploadTime :" + fileInfo.uploadTime);
                    Timber.d("isFolder :" + fileInfo.isFolder);
                    Timber.d("FileSize :" + fileInfo.fileSize);
                    Timber.d("RelativePath :" + fileInfo.relativePath);
                    return;
                }
                String scheme = uri.getScheme();
                String path = "";
                String fileName = "";
                String uploadTime = "";
                long fileSize = -1;
                // Any other scheme leaves the name empty and the size at -1.
                switch (scheme) {
                    case ContentResolver.SCHEME_FILE:
                        // content://で渡されなかった場合
                        path = uri.getPath();
                        fileName = path.substring(path.lastIndexOf("/") + 1);
                        File file = new File(path);
                        fileSize = file.length();
                        uploadTime = getUploadTime(file);
                        break;
                    case ContentResolver.SCHEME_CONTENT:
                        fileName = ContentProviderUtils.getFileName(getContext(), uri);
                        Timber.d("FileName:  " + fileName);
                        // ContentProviderからMimeTypeが取得できない場合もある
                        String mimeType = ContentProviderUtils.getMimeType(getContext(), uri);
                        if (mimeType == null) {
                            mimeType = FileUtils.getMimeType(fileName);
                        }
                        Timber.d("mimeType :" + mimeType);
                        // An empty provider name ends this entry with an OperationException, which
                        // the error dialog shows.
                        if (fileName.isEmpty() || fileName.contentEquals("")) {
                            if (!emitter.isCancelled()) {
                                emitter.onError(new OperationException("ファイルを取得できませんでした"));
                            }
                            return;
                        }
                        // For audio, the name becomes the last path segment of the audio data
                        // string; a null data string keeps the provider name.
                        if (mimeType != null && mimeType.contains("audio")) {
                            String data = ContentProviderUtils.getAudioData(getContext(), uri);
                            Timber.d("data :" + data);
                            try {
                                int startIndex = data.lastIndexOf("/") + 1;
                                fileName = data.substring(startIndex);
                            } catch (NullPointerException e) {
                                Timber.w(e);
                            }
                        }
                        // A size string that does not parse throws NumberFormatException, which
                        // Flowable.create turns into onError.
                        fileSize = Long.parseLong(ContentProviderUtils.getFileSize(getContext(), uri));
                        Date dateModified = ContentProviderUtils.getDateModified(getContext(), uri);
                        // The modification time comes from the provider, else from the file at the
                        // resolved path, else the current UTC time.
                        if (dateModified != null) {
                            uploadTime = getUploadTime(dateModified);
                        } else {
                            String path1 = null;
                            try {
                                path1 = FileUtils.getPathFromUri(getContext(), uri);
                            } catch (Exception e) {
                                Timber.w(e);
                            }
                            if (StringUtils.nullOrBlank(path1)) {
                                uploadTime = getUploadTime((Date) null);
                            } else {
                                uploadTime = getUploadTime(new File(path1));
                            }
                        }
                        break;
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.fileName = fileName;
                fileInfo.fileSize = fileSize;
                fileInfo.uploadTime = uploadTime;
                fileInfo.relativePath = "";
                emitter.onNext(fileInfo);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Chunk size per upload request, growing with the file. Examples: 5 MB gives 1 MB blocks,
     * exactly 10 MB gives 10485760 / 10 = 1 MB, 50 MB gives 5 MB, and 100 MB or more gives 10 MB.
     */
    public static long getUploadUnitSize(long fileSize) {
        long unitSize;
        if (fileSize < 10 * 1024 * 1024) { // ファイルサイズが10MB未満の場合は1MBブロック
            unitSize = 1 * 1024 * 1024;
        } else {
            if (fileSize < 100 * 1024 * 1024) { // ファイルサイズが100MB未満の場合は1/10サイズ
                unitSize = fileSize / 10;
            } else { // ファイルサイズが100MB以上の場合は10MBブロック
                unitSize = 10 * 1024 * 1024;
            }
        }
        return unitSize;
    }

    /**
     * A null date gives the current UTC time as a 14-digit year-to-second stamp.
     */
    private String getUploadTime(Date date) {
        if (date != null) {
            return TimeUtils.convert2String(date, "RAPS_DATE_FORMAT_ALIAS");
        }
        return DateTime.now(DateTimeZone.UTC).toString("yyyyMMddHHmmss");
    }

    private String getUploadTime(long date) {
        return TimeUtils.convert2String(new Date(date), "RAPS_DATE_FORMAT_ALIAS");
    }

    /**
     * A modification time of zero, which File.lastModified returns for a missing file, also falls
     * back to the current time.
     */
    private String getUploadTime(File file) {
        long date = file != null ? file.lastModified() : 0;
        if (date > 0) {
            return getUploadTime(date);
        }

        return DateTime.now(DateTimeZone.UTC).toString("yyyyMMddHHmmss");
    }

    /**
     * Runs a blocking remote existence check when subscribed; it emits one status and never
     * completes.
     */
    private Flowable<Integer> checkOverWriteObservable(String uploadDir, String fileName) {
        return Flowable.create(emitter -> {
            emitter.onNext(new CommunicateCommand(getContext()).existFile(uploadDir + fileName)
                    ? CONFIRM
                    : NEW);
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Remote size of the temporary file, used as the resume offset.
     */
    private long getResumeSize(String path) {
        return new CommunicateCommand(getContext()).getFileSize(path);
    }

    /**
     * The temporary name depends only on the file name, its size and the client ID, so a retry of
     * the same file targets the same path and getResumeSize finds its partial data. Example:
     * "a.jpg" becomes "a.jpg_<hash>.upload".
     */
    private String getTempUploadFileName(String fileName, long fileSize) {
        String encryptedFileName = Utils.toEncryptedHashValue(HASH_ALGORITHM, fileName +
                String.valueOf(fileSize) + PrefUtils.getClientId(getContext()));
        return String.format("%s_%s.upload", fileName, encryptedFileName);
    }

    /**
     * Blocks until the remote directory is created or the call fails, and builds a fresh request
     * on each call.
     */
    private void mkdir(String path) throws Exception {
        RapsObservable.sync(RapsObservable.mkdir(getRapsRequest(), viewModel.getSession(), path));
    }

    /**
     * Emits {-1} when a file finishes or a folder is created, and two-value progress arrays while
     * sending; the rename stage in uploadMain keys off the -1.
     */
    private Flowable<Integer[]> uploadObservable(FileInfo fileInfo, Uri uri) {
        return Flowable.create(new FlowableOnSubscribe<Integer[]>() {
            @Override
            public void subscribe(FlowableEmitter<Integer[]> subscriber) throws Exception {
                Timber.d("uploadObservable start");
                Integer[] result = {-1};
                // A folder in folder mode only creates the remote directory and reports completion
                // with {-1}.
                if (viewModel.isFolder() && fileInfo.isFolder) {
                    Timber.d("relativePath : " + fileInfo.relativePath);
                    try {
                        mkdir(fileInfo.landiskPath);
                        subscriber.onNext(result);
                    } catch (Exception e) {
                        if (!subscriber.isCancelled()) {
                            subscriber.onError(e);
                        }
                    }
                    return;
                }
                // Continues from whatever the temporary file already holds remotely.
                uploaded = getResumeSize(fileInfo.landiskPath);
                Timber.d("resume size:" + uploaded);
                long uploadUnitSize = getUploadUnitSize(fileInfo.fileSize);
                // Without a request the transfer fails with a NullPointerException, which reaches
                // the error dialog.
                if (request == null) {
                    subscriber.onError(new NullPointerException());
                    return;
                }
                request.setUploadSize(uploadUnitSize);
                request.upload(getContext(), viewModel.getSession(), fileInfo.landiskPath, uri, fileInfo.uploadTime, fileInfo.fileSize, uploaded, new UploadCallback() {
                    @Override
                    public void onProgressUpdate(long size) {
                        // Progress counts the resumed bytes plus the callback size against the
                        // full file size.
                        int[] per4 = Utils.get4ProgressSize(uploaded + size, fileInfo.fileSize);
                        Integer[] params = {per4[0], per4[1]};
                        subscriber.onNext(params);
                    }

                    @Override
                    public void onComplete() {
                        subscriber.onNext(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!subscriber.isCancelled()) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onUnitFinish(SimpleResponseData response, long uploadSize) {
                        // Records the total stored after each unit so that later progress builds
                        // on it.
                        uploaded = uploadSize;
                        Timber.d("upload " + uploaded);
                    }

                    @Override
                    public void onRapsError(int errorCode) {
                        RapsException rapsException = new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode);
                        Timber.e("code:" + rapsException.getErrorCode());
                        if (!subscriber.isCancelled()) {
                            subscriber.onError(rapsException);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // For isScanSnap uploads, a cancelled transfer also deletes the temporary
                        // remote file.
                        if (viewModel.isScanSnap()) {
                            try {
                                RapsObservable.sync(RapsObservable.delete(request, StateUtils.getSession(), fileInfo.landiskPath));
                            } catch (Exception e) {
                                Timber.w(e);
                            }
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER);
    }

    private Flowable<Boolean> renameObservable(String srcPath, String destDir, String destName, Uri uri) {
        return Flowable.create(emitter -> {
            RapsObservable.move(request, viewModel.getSession(), srcPath, destDir + destName)
                    .subscribe(response -> {
                        if (viewModel.isScanSnap()) {
                            if (uri.toString().substring(0, "file:///".length()).contentEquals("file:///")) {
                                File file = new File(uri.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else {
                                DocumentFile dFile = DocumentFile.fromTreeUri(getContext(), uri);
                                if (dFile != null) {
                                    dFile.delete();
                                }
                            }
                        }
                        emitter.onNext(true);
                    }, (Throwable e) -> {
                        if (!emitter.isCancelled()) {
                            emitter.onError(e);
                        }
                    });
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Does nothing once the fragment is detached. A disconnection goes to onOperationError; any
     * other error shows a dialog offering skip or cancel.
     */
    private void errorDlg(final String fileName, Throwable e) {
        if (getActivity() == null) { // Activityからデタッチされていたら処理を停止する
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (e instanceof RapsException && ((RapsException) e).isDisconnected()) {
            onOperationError(TAG, e);
        } else {
            Utils.runOnUiThread(() -> {
                String msg = e.getMessage();
                // The exception's own message is kept for OperationException and for a
                // RapsException that has a message; anything else shows the generic failure text
                // for this operation.
                if (!(e instanceof RapsException) && !(e instanceof OperationException) ||
                        (e instanceof RapsException) && e.getMessage() == null) {
                    msg = getString(R.string.fail_to_operation, OperationName.getOperationName(TAG));
                }

                DialogFragment.Builder builder = new DialogFragment.Builder(UploadFragment.this)
                        .requestCode(REQ_CODE_ERR_UPLOAD_DLG)
                        .tag(DLG_TAG_ERR_UPLOAD)
                        .message(fileName + "\n\n" + msg)
                        .positive(R.string.btn_skip)
                        .negative(android.R.string.cancel)
                        .cancelable(false);
                // On the last entry the skip label is blanked, as no entry follows.
                if (viewModel.getProgress() + 1 == totalCount) {
                    builder.positive("");
                }
                builder.showWithAllowStateLoss();
            });
        }
    }

    /**
     * Closes the overwrite, progress and error dialogs by their tags.
     */
    @Override
    protected void dismissAllDialog() {
        dismissDialog(TAG_DLG_OVERWRITE);
        dismissDialog(DLG_TAG_UPLOAD);
        dismissDialog(DLG_TAG_ERR_UPLOAD);
    }

    /**
     * Returns null when the HTTP client or the endpoint cannot be built, so callers must check for
     * null.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest request = null;
        try {
            request = new RapsRequest(
                    RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()),
                    viewModel.getLandisk().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        return request;
    }
}
