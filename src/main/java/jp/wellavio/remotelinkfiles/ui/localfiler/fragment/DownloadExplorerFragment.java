/*
 * Lists the entries of one local directory, either the path held in the view model or the saved
 * download folder, and runs share, delete, rename and info actions on them. A tap on a row goes to
 * the host activity through OnMoveLocalDirectoryListener. The per-row menu opens a bottom sheet
 * whose choice comes back to onDialogClicked keyed by request code, and that choice may open a
 * confirm or rename dialog that returns to onDialogClicked again. fileList is the data handed to
 * the adapter: rename and delete edit it in place, and refresh pushes it back to the list. File
 * operations try java.io.File first and fall back to a DocumentFile looked up by the path relative
 * to the download folder.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.FileInfoDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.InputDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.SelectBottomSheetDialog;
import jp.wellavio.remotelinkfiles.databinding.FragmentDownloadExplorerBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.localfiler.adapter.DownloadListAdapter;
import jp.wellavio.remotelinkfiles.ui.localfiler.listener.OnMoveLocalDirectoryListener;
import jp.wellavio.remotelinkfiles.utils.DocumentFileUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * Serves as the adapter's row listener and as the target of every dialog it opens, so all dialog
 * results arrive in onDialogClicked.
 */
public class DownloadExplorerFragment extends BaseFragment implements DownloadListAdapter.OnSelectListener, DialogListener {
    public static final String TAG = "DownloadExplorerFragment";
    /**
     * Argument key for the starting directory; a null value makes refreshFileList fall back to the
     * saved download path.
     */
    private static final String KEY_CURRENT_DIR = "KEY_CURRENT_DIR";

    //リクエストコード
    private static final int REQCODE_OPERATION = 2022;
    /**
     * Follow-up dialogs opened from the operation sheet; their results come back to
     * onDialogClicked alongside REQCODE_OPERATION and are told apart by these codes.
     */
    private static final int REQCODE_RENAME_DIALOG = 2023;
    private static final int REQCODE_CONFIRM_DELETE = 2024;
    //何度も連続でボタンが押されてしまう現象に対処
    private static final String TAG_VALIDATE_ACTION = "TAG_VALIDATE_ACTION";

    //Bundleパラメータキー
    private static final String KEY_SELECT_FILENAME = "KEY_SELECT_FILENAME";
    /**
     * Keys carried in the operation sheet's Bundle and passed on to the follow-up dialogs, so the
     * chosen file's name and path reach the final step.
     */
    private static final String KEY_SELECT_FILEPATH = "KEY_SELECT_FILEPATH";
    private static final String KEY_SELECT_IS_DIR = "KEY_SELECT_IS_DIR";

    private FragmentDownloadExplorerBinding binding;
    private DownloadExplorerFragmentViewModel viewModel;

    /**
     * Rebuilt by refreshFileList and edited in place by rename and delete; refresh hands this same
     * list to the adapter.
     */
    private ArrayList<File> fileList;

    /**
     * Stays null if the host context does not implement the interface, and is cleared again on
     * detach.
     */
    private OnMoveLocalDirectoryListener mMoveDirectoryListener;

    /**
     * currentDir may be null, in which case the listing starts at the saved download folder.
     */
    public static DownloadExplorerFragment newInstance(String currentDir) {
        DownloadExplorerFragment fragment = new DownloadExplorerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CURRENT_DIR, currentDir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnMoveLocalDirectoryListener) {
            mMoveDirectoryListener = (OnMoveLocalDirectoryListener) context;
        }
    }

    @Override
    public void onDetach() {
        mMoveDirectoryListener = null;

        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so the current path outlives view and
        // configuration recreation.
        viewModel = new ViewModelProvider(this).get(DownloadExplorerFragmentViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDownloadExplorerBinding.inflate(inflater, container, false);

        // The path is seeded from the arguments only on first creation; after recreation the view
        // model's existing path is kept.
        if (getArguments() != null && savedInstanceState == null) {
            viewModel.setPath(getArguments().getString(KEY_CURRENT_DIR, null));
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fileList must be rebuilt before it is handed to the adapter below.
        refreshFileList();

        if (binding.list.getAdapter() instanceof DownloadListAdapter) {
            ((DownloadListAdapter) binding.list.getAdapter()).updateDirList(null);
            ((DownloadListAdapter) binding.list.getAdapter()).updateDirList(fileList);
        } else {
            // The first creation binds the adapter directly to the newly built fileList and makes
            // this fragment its listener.
            binding.list.setAdapter(new DownloadListAdapter(getContext(), fileList, this ));
            binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
    }

    public void refreshFileList() {
        // Three slots are scanned below but only index 0 is ever filled here; the null checks skip
        // the rest.
        File[] files = new File[3];
        int i;
        fileList = new ArrayList<>();

        // No explicit path means the saved download folder is listed.
        if (viewModel.getPath() == null) {
            try {
                String downloadPath = PrefUtils.loadDownloadPath(getContext());
                files[0] = new File(downloadPath);

            } catch (ExistFolderException e) {
                //フォルダが存在しない
                Utils.errorDlg(getContext(), "", getString(R.string.not_folder_error), TAG);
                // When the download folder cannot be resolved, an error dialog is shown and
                // fileList stays empty.
                return;
            }

        } else {
            String workPath = viewModel.getPath();
            files[0] = new File(workPath);
        }

        for (i = 0; i < 3; i++) {
            // listFiles yields null for a path that is not a readable directory, and such a slot
            // adds nothing.
            if (files[i] != null && files[i].listFiles() != null) {
                for (File file : files[i].listFiles()) {
                    fileList.add(file);
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Opening slides the new screen in from the right and the old one out to the left; closing
        // mirrors this.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

/// OnSelectListener inplements
//------------------------------------------------------------------
    @Override
    public void onSelect(File file) {
        //何度も連続でボタンが押されてしまう現象に対処
        if (!Utils.validateUniqueAction(TAG_VALIDATE_ACTION, 100)) {
            return;
        }

        // Directories trigger navigation and plain files are handed to the host; both go through
        // the listener set in onAttach.
        if (file.isDirectory()) {
            mMoveDirectoryListener.onMoveDir(file);
        } else {
            mMoveDirectoryListener.onTapFile(file);
        }
    }

    @Override
    public void onOperation(File file) {
        //何度も連続でボタンが押されてしまう現象に対処
        if (!Utils.validateUniqueAction(TAG_VALIDATE_ACTION, 100)) {
            return;
        }

        // The name, type and path go into the sheet so that onDialogClicked can act on the file
        // without keeping any selection state in the fragment.
        Bundle params = new Bundle();
        params.putString(KEY_SELECT_FILENAME, file.getName());
        params.putBoolean(KEY_SELECT_IS_DIR, file.isDirectory());
        params.putString(KEY_SELECT_FILEPATH, file.getPath());

        // Folders and files get different sheet layouts; the id of the clicked row comes back as
        // resultCode under REQCODE_OPERATION.
        SelectBottomSheetDialog dialog = SelectBottomSheetDialog.newInstance(file.isDirectory() ?
                R.layout.dialog_bottom_download_folder : R.layout.dialog_bottom_download,
                1, params);
        dialog.setTitle(file.getName(), R.id.sheet_title);
        // Setting the target fragment routes the sheet's result to this fragment's
        // onDialogClicked.
        dialog.setTargetFragment(this, REQCODE_OPERATION);
        dialog.show(getFragmentManager(), TAG);
    }

    /**
     * フォルダが空の場合の挙動定義
     */
    @Override
    public void onEmpty() {
        // Posted to the UI thread because it touches views; refresh hides the layout again.
        Utils.runOnUiThread(() -> {
            binding.emptyLayout.setVisibility(View.VISIBLE);
        });
    }

 /// DialogListener  inplements
 //------------------------------------------------------------------
 @Override
 public void onDialogClicked(int requestCode, int resultCode, View view, Bundle params) {
     String fileName;
     final String filepath;
     final boolean isDir;

     // Null params leave an empty name and a null path, which share, rename and delete all reject.
     if (params != null) {
         fileName = params.getString(KEY_SELECT_FILENAME, "");
         // Falls back to KEY_DEFAULT_TEXT when the Bundle has no KEY_SELECT_FILENAME.
         if (fileName.isEmpty()) {
             //For DialogFragment
             fileName = params.getString("KEY_DEFAULT_TEXT", "");
         }
         isDir = params.getBoolean(KEY_SELECT_IS_DIR, false);
         filepath = params.getString(KEY_SELECT_FILEPATH, null);
     } else {
         fileName = "";
         filepath = null;
         isDir = false;
     }

     switch (requestCode) {
         case REQCODE_OPERATION:
             //Operation dialog
             switch (resultCode) {
                 case R.id.sheet_layout_share:
                     if (!share(fileName, filepath)) {
                         Utils.errorDlg(getContext(), "", getString(R.string.err_share), TAG);
                     }

                     // Refreshes whether or not sharing succeeded.
                     refresh();
                     break;

                 case R.id.sheet_layout_delete:
                     // The same params are forwarded so that the confirm result under
                     // REQCODE_CONFIRM_DELETE still carries the name and path.
                     new jp.wellavio.remotelinkfiles.common.widget.DialogFragment.Builder(this)
                             .requestCode(REQCODE_CONFIRM_DELETE)
                             .tag(TAG)
                             .cancelable(false)
                             .message(getString(R.string.confirm_delete_file, fileName))
                             .params(params)
                             .show();
                     break;

                 case R.id.sheet_layout_rename:
                     // The input is prefilled with the current name, and isDir is passed to the
                     // input dialog.
                     InputDialogFragment dialog = InputDialogFragment.newInstance(
                             getString(R.string.title_input_rename),
                             fileName,
                             getString(R.string.hint_input_rename), isDir);
                     // Adding the path lets the rename result's params carry KEY_SELECT_FILEPATH,
                     // which the parsing at the top of this method reads.
                     dialog.addArgumentParam(KEY_SELECT_FILEPATH, filepath);
                     dialog.setTargetFragment(this, REQCODE_RENAME_DIALOG);
                     dialog.show(getFragmentManager(), "InputDialogFragment");
                     break;

                 case R.id.sheet_layout_info:
                     info(filepath);
                     break;

                 default:
                     break;
             }
             break;

         case REQCODE_RENAME_DIALOG:
             if (resultCode == Activity.RESULT_OK) {
                 // The new name is read from the returned EditText; any other view type does
                 // nothing.
                 if (view instanceof EditText) {
                     rename(((EditText) view).getText().toString(), filepath, new RenameCallback() {
                         @Override
                         public void onSuccess() {
                             refresh();
                         }

                         @Override
                         public void onDuplicatedError(File file) {
                             Utils.errorDlg(getContext(), "", getString(R.string.err_already_exist, file.getName()), TAG);
                             refresh();
                         }

                         @Override
                         public void onError() {
                             Utils.errorDlg(getContext(), "", getString(R.string.err_rename), TAG);
                             refresh();
                         }
                     });
                 }
             }
             break;

         case REQCODE_CONFIRM_DELETE:
             switch (resultCode) {
                 case Activity.RESULT_OK:
                     final String deleteName = fileName;
                     // Deletion runs on a background thread, and only the list update and refresh
                     // are posted back to the UI thread.
                     new Thread() {
                         @Override
                         public void run() {
                             if (!delete(deleteName, filepath)) {
                                 Utils.errorDlg(getContext(), "", getString(R.string.err_delete), TAG);

                             } else {
                                 File deleteFile = new File(filepath);
                                 Utils.runOnUiThread(() -> {
                                     // File.equals compares pathnames, so the entry with the same
                                     // path as the deleted file is removed.
                                     fileList.remove(deleteFile);
                                     refresh();
                                 });
                             }
                         }
                     }.start();
                     break;

                 default:
                     break;
             }
             break;

         default:
             break;
     }
 }

     @Override
     public void onDialogCanceled(int requestCode, Bundle params) {
     }
//------------------------------------------------------------------

     private interface RenameCallback{
        void onSuccess();
        void onDuplicatedError(File file);
        void onError();
    }

    /**
     * Reports exactly one callback for blank input, a missing source, an existing target, success
     * or failure; the exception path below reports none.
     */
    private void rename(String newName, String filepath, RenameCallback callback) {
        if (StringUtils.nullOrBlank(newName)) {
            callback.onError();
            return;
        }

        if (StringUtils.nullOrBlank(filepath)) {
            callback.onError();
            return;
        }

        if (getContext() == null) {
            callback.onError();
            return;
        }

        File rename = new File(filepath);
        // Strips the name from the path to get the parent; for "/x/Download/a.txt" the name
        // "a.txt" has 5 characters, which leaves "/x/Download/".
        String directoryPath = filepath.substring(0, filepath.length() - rename.getName().length());
        File parentDir = new File(directoryPath);

        Timber.d("parent " + parentDir.getPath());

        // File drops the trailing separator, so the example above gives "/x/Download" plus "/"
        // plus the new name.
        File newFile = new File(parentDir.getPath() + "/" + newName);

        if (rename.exists()) {
            //リネーム先が既に存在したらリネームしない
            if (newFile.exists()) {
                callback.onDuplicatedError(newFile);
                return;

            } else {
                // On SD card storage a plain File rename can fail, which leads to the DocumentFile
                // path below.
                if (rename.renameTo(newFile)) {
                    updateFileListForRename(rename, newFile);
                    callback.onSuccess();

                } else {
                    //SDカードの場合
                    //内部ストレージのパスを除いた値をリネームしたいファイルのDocument Pathとする
                    String part_path;
                    try {
                        // The path relative to the download folder finds the document; for
                        // download path "/sd/Download" and file "/sd/Download/sub/a.txt" this
                        // gives "/sub/a.txt".
                        part_path = filepath.substring(PrefUtils.loadDownloadPath(getContext()).length());
                        // isNotNewPermission selects which stored root document the relative path
                        // is resolved from.
                        DocumentFile renameDocumentFile = DocumentFileUtils.findFile(
                                PrefUtils.isNotNewPermission(getContext())
                                ? PrefUtils.loadWriteableDownloadFile(getContext())
                                : PrefUtils.loadDownloadFileAsDocumentFile(getContext()), part_path);

                        if (renameDocumentFile != null && renameDocumentFile.exists()) {
                            if (renameDocumentFile.renameTo(newName)) {
                                updateFileListForRename(rename, newFile);
                                callback.onSuccess();
                            } else {
                                callback.onError();
                            }

                        } else {
                            //FileからDocumentFileへの変換に失敗
                            callback.onError();
                        }

                    } catch (ExistFolderException e) {
                        //フォルダが存在しない
                        Utils.errorDlg(getContext(), "", getString(R.string.not_folder_error), TAG);
                        // No callback is invoked here, so no refresh follows this error.
                        return;
                    }
                }

            }

        } else {
            callback.onError();
        }
    }

    /**
     * Returns true only when the target is gone afterwards, or when the single delete call reports
     * success.
     */
    private boolean delete(String fileName, String filepath) {
        if (StringUtils.nullOrBlank(fileName)) {
            return false;
        }
        if (StringUtils.nullOrBlank(filepath)) {
            return false;
        }
        if (getContext() == null) {
            return false;
        }

        //削除
        File file = new File(filepath);

        if (!file.exists()) {
            return false;

        } else {
            // The direct File branch runs only for download device 0 with a writable file; any
            // other case goes through the DocumentFile branch.
            if (PrefUtils.loadDownloadDevice(getContext()) == 0 && file.canWrite()) {
                //内部ストレージの場合
                if (file.isDirectory()) {
                    FileUtils.deleteFile(file);
                    // Recursive deletion is judged by the directory no longer existing, not by a
                    // return value.
                    return !file.exists();

                } else {
                    boolean result = file.delete();
                    // A media scan of the removed path keeps the media index in step with the
                    // deletion.
                    FileUtils.execMediaScan(getContext(), filepath, FileUtils.getMimeType(fileName));

                    return result;
                }
            } else {
                //SDカードの場合
                //内部ストレージのパスを除いた値を削除したいファイルのDocument Pathとする
                String part_path = null;
                try {
                    // Uses the same relative-path lookup as rename, from the root chosen by
                    // isNotNewPermission.
                    part_path = filepath.substring(PrefUtils.loadDownloadPath(getContext()).length());
                    DocumentFile deleteDocumentFile = DocumentFileUtils.findFile(
                            PrefUtils.isNotNewPermission(getContext())
                                    ? PrefUtils.loadWriteableDownloadFile(getContext())
                                    : PrefUtils.loadDownloadFileAsDocumentFile(getContext()), part_path);

                    if (deleteDocumentFile == null) {
                        return false;
                    }

                    if (file.isDirectory()) {
                        Timber.d("isDirectory");

                        DocumentFileUtils.deleteFile(deleteDocumentFile, false);
                        // Success is judged by whether the document still exists after the
                        // recursive delete.
                        return !deleteDocumentFile.exists();

                    } else {
                        boolean result = deleteDocumentFile.delete();
                        FileUtils.execMediaScan(getContext(), filepath, FileUtils.getMimeType(filepath));

                        return result;
                    }

                } catch (ExistFolderException e) {
                    //フォルダが存在しない
                    Utils.errorDlg(getContext(), "", getString(R.string.not_folder_error), TAG);
                    return false;
                }
            }
        }
    }

    private boolean share(String fileName, String filepath) {
        if (StringUtils.nullOrBlank(fileName)) {
            return false;
        }
        if (StringUtils.nullOrBlank(filepath)) {
            return false;
        }

        File file = new File(filepath);

        // Only existing regular files can be shared; directories are rejected.
        if (!file.exists() || file.isDirectory()) {
            return false;

        } else {
            //共有
            if (getContext() == null) {
                return false;
            }

            Uri shareUri;
            String mimeType;

            try {
                // Builds a Uri for the file path that another app can open.
                shareUri = SDCardUtils.getSingleUri(getContext(), filepath);
                mimeType = FileUtils.getMimeType(fileName);

                //Intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                intent.putExtra(Intent.EXTRA_TITLE, file.getName());
                intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                // Grants the chosen receiver read access to the Uri for the duration of the share.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.sheet_action_share_app)));

                return true;

            } catch (ExistFolderException e) {
                //フォルダが存在しない
                Utils.errorDlg(getContext(), "", getString(R.string.not_folder_error), TAG);
                return false;
            }
        }
    }

    public void refresh() {
        // Only acts once an adapter exists; the empty layout is hidden before the list is pushed.
        if (binding.list.getAdapter() instanceof DownloadListAdapter) {
            binding.emptyLayout.setVisibility(View.GONE);
            ((DownloadListAdapter) binding.list.getAdapter()).updateDirList(fileList);
        }
    }

    /**
     * mkdir
     *
     **/
    public boolean mkdir(String newFilename){
        if (getContext() == null) {
            return false;
        }

        // Plain concatenation, so the view model path must end with a separator: "/x/Download/"
        // plus "new" gives "/x/Download/new".
        String mkdirFile = viewModel.getPath() + newFilename;
        if (new File(mkdirFile).exists()) {
            return false;
        }

        try {
            String part_path = mkdirFile.substring(PrefUtils.loadDownloadPath(getContext()).length());
            // Always resolves from the writeable download root, unlike rename and delete, which
            // choose their root by isNotNewPermission.
            DocumentFile makeDir = DocumentFileUtils.getDir(PrefUtils.loadWriteableDownloadFile(getContext()), part_path);
            return makeDir != null;

        } catch (ExistFolderException e) {
            //フォルダが存在しない
            Utils.errorDlg(getContext(), "", getString(R.string.not_folder_error), TAG);
            return false;
        }
    }

    /**
     * FileInfoDialogFragmentの表示
     *
     **/
    public void info(String filepath) {
        if(StringUtils.nullOrBlank(filepath)) {
            return;
        }

        File file = new File(filepath);
        // Nothing is shown for a path that no longer exists.
        if (file.exists()) {
            FileInfoDialogFragment dialog = FileInfoDialogFragment.newInstance(filepath, true);
            // Request code -1 marks this dialog as one whose result is not handled here.
            dialog.setTargetFragment(this, -1);
            dialog.show(getFragmentManager(), FileInfoDialogFragment.TAG);
        }
    }

    /**
     * Puts newFile at the index where the old entry sat, so the list order is unchanged.
     */
    public void updateFileListForRename(File rename, File newFile) {
        int i = 0;
        for (File file : fileList) {
            if (file.getPath().contentEquals(rename.getPath())) {
                fileList.remove(file);
                fileList.add(i, newFile);
                // Returning straight after editing the list keeps the for-each from continuing
                // over a modified list, which would throw ConcurrentModificationException.
                return;
            }

            i++;
        }
    }
}
