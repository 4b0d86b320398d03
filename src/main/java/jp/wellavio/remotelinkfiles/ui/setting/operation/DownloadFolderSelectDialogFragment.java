/*
 * Shows a three-choice radio dialog for picking a download location and reports the pick back to
 * the host. newInstance puts the layout, title and initially checked choice into the arguments,
 * and onCreateView inflates that layout, wires each radio button and the cancel button to onClick,
 * and checks the initial choice. show() records the tag and target request code before showNow so
 * that onCreate can copy them into the view model. A click stores the chosen constant in the
 * arguments, calls the listener with the view model's request code, posts the arguments as a
 * fragment result and removes the fragment. The back key and other dismissals report
 * BUTTON_NEGATIVE.
 */
package jp.wellavio.remotelinkfiles.ui.setting.operation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;

/**
 * ダイアログ 3択のラジオボタン
 */
public class DownloadFolderSelectDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * These three values are what is stored under KEY_RADIO, both as the initial selection and as
     * the reported choice.
     */
    public static final int INNER_DOWNLOAD_DIR = 0;
    public static final int SD = 1;
    public static final int USER_SETTING = 2;
    public static final String TAG = "DownloadFolderSelectDialogFragment";
    private static final String KEY_LAYOUT_ID = "KEY_LAYOUT_ID";
    private static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_RADIO = "KEY_RADIO";
    /**
     * Marks that show() captured no request code; onCreate then leaves the view model's request
     * code as it is.
     */
    private static final int INVALID_REQUEST_CODE = -1;
    RadioButton radioSD;
    RadioButton radioStorage;
    RadioButton radioOther;
    TextView btnCancel;
    TextView tvTitle;
    /**
     * Set in onAttach to the target fragment if one exists, else to the host context. It stays
     * null if neither implements DialogListener, and then no callbacks fire.
     */
    private DialogListener mListener;
    private DownloadFolderSelectDialogViewModel viewModel;
    // show() 呼び出し時のタグ.
    private String tag;
    // show() 呼び出し時のリクエストコード.
    private int reqCode = INVALID_REQUEST_CODE;
    // onCancel で通知済みか.
    private boolean cancelled;

    /**
     * 各テキストフィールド設定して dialogを初期化
     * @param title タイトル文字列
     * @param radio 初期選択のラジオボタン
     */
    public static DownloadFolderSelectDialogFragment newInstance(String title, int radio) {
        // For example, newInstance(title, SD) stores the folder-select layout, KEY_RADIO 1 and the
        // title in the arguments, which survive fragment recreation.
        DownloadFolderSelectDialogFragment fragment = new DownloadFolderSelectDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, R.layout.dialog_download_folder_select);
        args.putInt(KEY_RADIO, radio);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment. After recreation the tag and reqCode fields
        // are back at their defaults, and the guards below keep the values the view model already
        // holds.
        viewModel = new ViewModelProvider(this).get(DownloadFolderSelectDialogViewModel.class);
        if (tag != null) {
            viewModel.setTag(tag);
        }
        if (reqCode != INVALID_REQUEST_CODE) {
            viewModel.setReqCode(reqCode);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment takes precedence over the hosting context.
        if (getTargetFragment() == null) {
            if (context instanceof DialogListener) {
                mListener = (DialogListener) context;
            }
        } else {
            if ((getTargetFragment() instanceof DialogListener)) {
                mListener = (DialogListener) getTargetFragment();
            }
        }
    }

    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops later clicks or dismissals from calling into a host that has
        // gone.
        mListener = null;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // すでに同じタグで表示されていたら、表示しない.
        if (manager.findFragmentByTag(tag) == null) {
            // The fields are set before super.showNow(), because onCreate reads them while the
            // transaction runs.
            this.tag = tag;
            this.reqCode = getTargetRequestCode();
            // showNow commits at once, so onCreate runs before this returns. A second show() with
            // a tag that is already present is ignored by the check above.
            super.showNow(manager, tag);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The dialog_input fallback is used only when the arguments lack a layout id. newInstance
        // always sets one, and getArguments() must not be null here.
        int layoutId = getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        String title = getArguments().getString(KEY_TITLE, "");
        // If the key is missing, this yields 0, which is INNER_DOWNLOAD_DIR.
        int radio = getArguments().getInt(KEY_RADIO);
        View view = inflater.inflate(layoutId, container, false);
        tvTitle = view.findViewById(R.id.title);
        btnCancel = view.findViewById(R.id.btn_cancel);
        radioSD = view.findViewById(R.id.radioSD);
        radioStorage = view.findViewById(R.id.radioInnerStorage);
        radioOther = view.findViewById(R.id.radioOther);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);

        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);

        btnCancel.setOnClickListener(this);
        radioSD.setOnClickListener(this);
        radioStorage.setOnClickListener(this);
        radioOther.setOnClickListener(this);

        // Any value other than 0, 1 or 2 leaves every button unchecked.
        switch (radio) {
            case INNER_DOWNLOAD_DIR:
                radioGroup.check(R.id.radioInnerStorage);
                break;
            case SD:
                radioGroup.check(R.id.radioSD);
                break;
            case USER_SETTING:
                radioGroup.check(R.id.radioOther);
                break;
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog gets the argument layout as its content and no title text, and touches
        // outside it are ignored.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        int layoutId = getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        getArguments().getString(KEY_TITLE, "");
        dialog.setContentView(layoutId);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(false);  //外をタッチしてもキャンセルされない
        return dialog;
    }

    private void finish() {
        // Removes this fragment in a new transaction, and does nothing when the fragment has no
        // manager.
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // The arguments bundle itself is changed, so the chosen value also becomes the initial
        // selection if the view is rebuilt.
        Bundle arg = getArguments();
        // For example, tapping the SD button stores 1 under KEY_RADIO and reports BUTTON_POSITIVE
        // together with that bundle.
        switch (v.getId()) {
            case R.id.radioInnerStorage:
                arg.putInt(KEY_RADIO, INNER_DOWNLOAD_DIR);
                if (mListener != null) {
                    mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_POSITIVE, v, arg);
                }
                break;
            case R.id.radioSD:
                arg.putInt(KEY_RADIO, SD);
                if (mListener != null) {
                    mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_POSITIVE, v, arg);
                }
                break;
            case R.id.radioOther:
                arg.putInt(KEY_RADIO, USER_SETTING);
                if (mListener != null) {
                    mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_POSITIVE, v, arg);
                }
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    // Cancel passes no bundle to the listener. The fragment result below still
                    // carries the unchanged arguments, including the initial selection.
                    mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_NEGATIVE, v, null);
                }
                break;
        }
        // This runs for every click, cancel included, so listeners of this result key always get a
        // bundle. The fragment is then removed whatever the choice.
        getParentFragmentManager().setFragmentResult("REQCODE_SELECT_DOWNLOAD_PATH", arg);
        finish();
    }

    /**
     * ダイアログ：バックキー処理用
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Set before notifying so that the dismissal that follows a cancel does not report
        // BUTTON_NEGATIVE a second time.
        cancelled = true;
        if (mListener != null) {
            mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_NEGATIVE, null, null);
        }
        super.onCancel(dialog);
    }

    /**
     * ダイアログ：閉じた時の処理
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports BUTTON_NEGATIVE only for dismissals that onCancel has not already reported.
        if (mListener != null && !cancelled) {
            mListener.onDialogClicked(viewModel.getReqCode(), AlertDialog.BUTTON_NEGATIVE, null, null);
        }
        super.onDismiss(dialog);
    }
}
