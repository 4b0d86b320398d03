/*
 * A one-field text dialog for naming a folder, a file or a share. The factories put the layout,
 * title, default text, hint and mode flags into the arguments, and onCreateView reads them.
 * onCreateView then preselects the default text and revalidates on each edit. OK and cancel both
 * pass the EditText and the arguments to the dialog listener, then close the dialog. In share mode
 * only blank input is rejected, and OK starts enabled.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.KeyboardUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;

public class InputDialogFragment extends BaseDialogFragment {

    public static final String TAG = InputDialogFragment.class.getSimpleName();
    private static final String KEY_FILE_PATH = "KEY_SELECT_FILEPATH";
    private static final String KEY_LAYOUT_ID = "KEY_LAYOUT_ID";
    /**
     * Public, so a listener can read the default text from the arguments it receives.
     */
    public static final String KEY_DEFAULT_TEXT = "KEY_DEFAULT_TEXT";
    private static final String KEY_HINT = "KEY_HINT";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_IS_DIR = "KEY_IS_DIR";
    private static final String KEY_IS_SHARE = "KEY_IS_SHARE";

    /**
     * Fragments need a public no-argument constructor for the framework to recreate them.
     */
    public InputDialogFragment() {
    }

    /**
     * No KEY_IS_DIR is stored, so onCreateView treats the input as a folder name.
     */
    public static InputDialogFragment newInstance(String title) {
        InputDialogFragment frag = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        bundle.putString(KEY_TITLE, title);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param defaultText 初期表示テキスト
     * @param hint        ヒント
     * @param isDir       ディレクトリの場合＝true（名前のバリデーション変更）
     * @return インスタンス
     */
    public static InputDialogFragment newInstance(String title, String defaultText, String hint, boolean isDir) {
        InputDialogFragment frag = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DEFAULT_TEXT, defaultText);
        bundle.putString(KEY_HINT, hint);
        bundle.putBoolean(KEY_IS_DIR, isDir);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * No hint is stored, so onCreateView falls back to hint_input_share_name.
     */
    public static InputDialogFragment newInstanceShare(String title, String defaultText) {
        InputDialogFragment frag = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DEFAULT_TEXT, defaultText);
        bundle.putBoolean(KEY_IS_SHARE, true);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input), container, false);

        // Defaults to true, so callers that omit the flag get folder rules and whole-text
        // selection.
        final boolean isDir = getArguments().getBoolean(KEY_IS_DIR, true);
        final boolean isShare = getArguments().getBoolean(KEY_IS_SHARE, false);
        String title = getArguments().getString(KEY_TITLE, "");
        String defaultText = getArguments().getString(KEY_DEFAULT_TEXT, "");
        String hint = getArguments().getString(KEY_HINT, isShare ? getString(R.string.hint_input_share_name) : "");

        final TextView titleView = view.findViewById(R.id.title);
        final TextInputLayout layout = view.findViewById(R.id.input_layout);

        final TextInputEditText input = view.findViewById(R.id.input);

        final TextView btnOk = view.findViewById(R.id.btn_ok);
        final TextView btnCancel = view.findViewById(R.id.btn_cancel);

        titleView.setText(title);
        if (!StringUtils.nullOrBlank(defaultText)) {
            input.setText(defaultText);
        }
        if (!StringUtils.nullOrBlank(hint)) {
            layout.setHint(hint);
            input.setHint(hint);
        }

        // The default text is set before the watcher is attached, so a prefilled name leaves OK
        // disabled until the user edits it.
        if (!isShare) {
            btnOk.setEnabled(false);
            btnOk.setAlpha(.2f);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks run in order: blank, then a leading dot, then StringUtils.stringCheck
                // (true means rejected), then the length check. For example, ".git" as a folder
                // name fails the second check. Share mode stops after the blank check.
                if (StringUtils.nullOrBlank(s)) {
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.err_empty,
                            getString(isShare ? R.string.share : isDir ? R.string.folder : R.string.file)));
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(.2f);    // 薄くして無効化
                } else if (!isShare && s.toString().startsWith(".")) {
                    // 隠しフォルダ名は不可にする
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.err_hidden_file));
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(.2f);    // 薄くして無効化
                } else if (!isShare && StringUtils.stringCheck(s.toString())) {
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.err_msg_file_or_folder_name_is_invalid));
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(.2f);    // 薄くして無効化
                } else if (!isShare && !StringUtils.checkStringLength(s.toString())) {
                    // 短すぎ長すぎチェック
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.err_name_length_over));
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(.2f);    // 薄くして無効化
                } else {
                    layout.setErrorEnabled(false);
                    layout.setError("");
                    btnOk.setEnabled(true);
                    btnOk.setAlpha(1f);
                }
            }
        });

        // The EditText itself is passed, so the listener reads the entered text from it.
        btnOk.setOnClickListener((v) -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, input, getArguments());
            }

            finish();
        });
        btnCancel.setOnClickListener((v) -> {
            if (getDialogListener() != null) {
                getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, input, getArguments());
            }

            finish();
        });

        if (!StringUtils.nullOrBlank(defaultText)) {
            final int intStart = 0;
            // For a file name such as "report.txt", lastIndexOf gives 6, selecting "report" and
            // leaving the extension. Folders and shares select the whole text.
            final int end = !isShare && !isDir && defaultText.contains(".") ? defaultText.lastIndexOf(".") : defaultText.length();
            input.setSelection(intStart, end);
        }

        KeyboardUtils.show(getActivity(), input, 300);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        int layoutId = getArguments().getInt(KEY_LAYOUT_ID, R.layout.dialog_input);
        String title = getArguments().getString(KEY_TITLE, "");
        dialog.setContentView(layoutId);
        //タイトル欄を表示しない
        dialog.setTitle("");
        // キャンセル時
        dialog.setOnCancelListener(arg0 -> {
            if (getDialogListener() != null) {
                // Unlike the buttons, cancelling passes no view, only the arguments.
                getDialogListener().onDialogCanceled(getRequestCode(), getArguments());
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 引数を追加する
     *
     * @param key   キー
     * @param value バリュー
     */
    public void addArgumentParam(String key, Object value) {
        // Only String values are stored; values of any other type are ignored.
        Bundle bundle = getArguments();
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        }
        this.setArguments(bundle);
    }
}
