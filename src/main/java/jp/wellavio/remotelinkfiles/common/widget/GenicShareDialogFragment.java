/*
 * Collects the file paths to share, asks for a share title prefilled from today's date, uploads
 * through ShareUploadObservable, and then swaps the title form for a URL panel. The path list, the
 * built ShareModel and the resulting URL are kept in GenicShareDialogViewModel, so they survive
 * recreation of the fragment. When the fragment is rebuilt and a URL is already held, the URL
 * panel is shown at once. The upload runs on the io scheduler, and its result is applied on the
 * main thread. onDestroyView disposes that subscription and closes the progress dialog. Outcomes
 * reach the dialog listener through onDialogClicked or onDialogCanceled, tagged with the request
 * code.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.ShareUploadObservable;
import jp.wellavio.remotelinkfiles.common.model.ShareModel;
import jp.wellavio.remotelinkfiles.utils.KeyboardUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import org.joda.time.DateTime;

import timber.log.Timber;

public class GenicShareDialogFragment extends BaseDialogFragment
        implements View.OnClickListener {

    public static final String TAG = GenicShareDialogFragment.class.getSimpleName();

    /**
     * Written into the Bundle passed to onDialogClicked when the share row is tapped, together
     * with KEY_SHARE_URL.
     */
    public static final String KEY_SHARE_TITLE = "KEY_SHARE_TITLE";
    public static final String KEY_SHARE_URL = "KEY_SHARE_URL";
    /**
     * Joda-Time pattern for the default title; the month and day appear without leading zeros,
     * followed by the fixed suffix.
     */
    private static final String DEFAULT_TITLE_FORMAT = "M月d日の共有";
    /*
     * ファイル名を受け取るキー
     */
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    /**
     * 共有時限(時間)
     */
    private static final int SHARE_LIMIT_TIME_HOURS = 72;

    /**
     * Holds the path list, ShareModel and URL, so they outlive a view rebuilt after a
     * configuration change.
     */
    private GenicShareDialogViewModel viewModel;

    /**
     * Both fields are kept so that onDestroyView can cancel an upload still running and close its
     * spinner.
     */
    private Disposable shareDisposable;
    private ProgressDialog shareProgressDialog;

    LinearLayout layoutInput;
    TextInputLayout layout;
    TextInputEditText input;
    LinearLayout layoutUrl;
    TextView tvUrl;
    TextView btnOk;
    TextView btnCancel;

    /**
     * Made invisible and blank in onCreateView; its click still calls makeShareUrl(true) for the
     * debug URL variant.
     */
    TextView btnDebug;

    LinearLayout layoutShare;
    LinearLayout layoutCopy;
    TextView btnClose;

    /**
     * With empty arguments, the paths come only from StateUtils.getSelectItems() in onCreateView.
     */
    public static GenicShareDialogFragment newInstance() {
        GenicShareDialogFragment fragment = new GenicShareDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * コンストラクタ
     *
     * @param fileName ファイル名
     */
    public static GenicShareDialogFragment newInstance(final String fileName) {
        GenicShareDialogFragment fragment = new GenicShareDialogFragment();
        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the value
        // is a String.
        bundle.putSerializable(KEY_FILE_PATH, fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(GenicShareDialogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paths are gathered only on first creation; after recreation, the list already held by
        // the ViewModel is reused as is.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                // 引数チェック
                String path = getArguments().getString(KEY_FILE_PATH, null);
                if (!StringUtils.nullOrBlank(path)) {
                    viewModel.addPathList(path);
                }
            }
            // The current selection is appended after the argument path, so both sources end up in
            // the list.
            viewModel.addPathList(StateUtils.getSelectItems());
        }


        // The ViewModel picks the layout; onCreateDialog uses the same id.
        View view = inflater.inflate(viewModel.getViewId(), container, false);

        layoutInput = view.findViewById(R.id.layout_input);
        layout = view.findViewById(R.id.input_layout);
        input = view.findViewById(R.id.input);
        layoutUrl = view.findViewById(R.id.layout_url);
        tvUrl = view.findViewById(R.id.url);
        btnOk = view.findViewById(R.id.btn_ok);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnDebug = view.findViewById(R.id.btn_debug);
        layoutShare = view.findViewById(R.id.layout_share);
        layoutCopy = view.findViewById(R.id.layout_copy);
        btnClose = view.findViewById(R.id.btn_close);

        // デバッグボタンは非表示にする
        btnDebug.setVisibility(View.INVISIBLE);
        btnDebug.setText("");

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutCopy.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDebug.setOnClickListener(this);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title must be 1 to 50 characters; for example, 51 characters shows the
                // too-long warning and disables OK.
                if (s.length() == 0) {     // ０文字
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.warn_empty_share_title));
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(.2f);    // 薄くして無効化
                } else if (s.length() > 50) {
                    layout.setErrorEnabled(true);
                    layout.setError(getString(R.string.warn_too_long_share_title));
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

        // setText fires the watcher above, so the short date title enables OK. After recreation,
        // EditText keeps the user's text instead.
        if (savedInstanceState == null) {
            // 日付でタイトルを組み立てて初期セットする
            String title = DateTime.now().toString(DEFAULT_TITLE_FORMAT);
            input.setText(title);
            // 初期セット時に全選択状態にする
            input.setSelection(0, title.length());
        }

        KeyboardUtils.show(getActivity(), input, 300);

        // An empty path list closes the dialog straight away, but the view is still returned.
        if (viewModel.getPathList().isEmpty()) {
            // ない場合は終了
            finish();
        }

        // A held URL means an earlier upload in this ViewModel succeeded, so the URL panel is
        // restored.
        if (!StringUtils.nullOrBlank(viewModel.getUrl())) {
            // URLが設定されている時は共有URL選択ダイアログにする
            nextDialog();
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(viewModel.getViewId()); // モードで切り替え
        //タイトル欄を表示しない
        dialog.setTitle("");
        // キャンセル時
        dialog.setOnCancelListener(dialog1 -> {
            // A back press reports a cancel with null data, unlike parseError, which sends an
            // empty Bundle.
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), null);
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 共有準備
     *
     * @param title ユーザが設定しもらうタイトル
     * @return 共有準備結果
     */
    private Observable<ShareUploadObservable.ShareResultData> prepareShare(String title) {
        // The model is stored before the upload starts because the map step in makeShareUrl reads
        // it back from the ViewModel.
        viewModel.setShareModel(
                ShareModel.makeShareModel(
                        getContext(), title, viewModel.getPathList(), SHARE_LIMIT_TIME_HOURS
                )
        );
        return ShareUploadObservable.shareUpload(viewModel.getShareModel());
    }

    /**
     * 共有準備をしてURLを作成し、次の画面に進む
     *
     * @param isDebugMode デバッグモードの場合はtrue
     */
    private void makeShareUrl(boolean isDebugMode) {
        // プログレスダイアログ起動
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        // Kept in a field so onDestroyView can dismiss it if the view goes away before the upload
        // ends.
        shareProgressDialog = progressDialog;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.pls_wait));
        progressDialog.show();

        // 共有準備
        shareDisposable = prepareShare(input.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(shareResultData -> {
                    // Runs on an io thread; the model's items are updated with the path returned
                    // by the upload before the URL is built from them.
                    Timber.d("shareUpload onNext");

                    // アップロード実行結果から取得した本物の共有パス　をセットして、
                    // ShareModelのアイテム情報を更新する
                    viewModel.getShareModel().updateItems(shareResultData.shareFilePath);
                    // URLを保持
                    viewModel.setUrl(_makeShareUrl(isDebugMode));
                    // If _makeShareUrl returned null, RxJava 2 rejects the null from map, and the
                    // error branch runs parseError.
                    return viewModel.getUrl();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // 成功したらURL選択ダイアログに遷移
                    nextDialog();
                    dismissProgressDialog(progressDialog);
                }, e -> {
                    Timber.w(e);
                    dismissProgressDialog(progressDialog);
                    parseError(e);
                }, () -> {
                    Timber.d("onCompleted.");
                    dismissProgressDialog(progressDialog);
                });
    }

    /**
     * モードに応じたURLを返す
     *
     * @param isDebugMode デバッグモードの場合はtrue
     * @return URL
     */
    private String _makeShareUrl(boolean isDebugMode) {
        // Any exception while building the URL is logged, and null is returned.
        String url = null;
        try {
            if (isDebugMode) {
                // デバッグモード
                url = viewModel.getShareModel().getDebugUrl(3);
            } else {
                // 通常のURL
                url = viewModel.getShareModel().getUrl();
            }
        } catch (Exception e) {
            Timber.w(e);
        }

        return url;
    }

    /**
     * Switches from the title form to the URL panel and hides the keyboard; it needs the views
     * bound in onCreateView.
     */
    private void nextDialog() {
        layoutInput.setVisibility(View.GONE);
        layoutUrl.setVisibility(View.VISIBLE);
        tvUrl.setText(viewModel.getUrl());

        KeyboardUtils.hide(getContext(), layoutInput);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the subscribe callbacks from touching views after they are destroyed.
        if (shareDisposable != null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }
        dismissProgressDialog(shareProgressDialog);
        shareProgressDialog = null;
        super.onDestroyView();
    }

    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void parseError(final Throwable e) {
        // A RapsException with this error code is reported as a cancel with an empty Bundle and
        // closes the dialog. Any other error shows the err_create_url dialog and leaves this
        // dialog open.
        if (e instanceof RapsException && ((RapsException) e).getErrorCode() == 0x0101) {
            if (getDialogListener() != null) {
                getDialogListener().onDialogCanceled(getRequestCode(), new Bundle());
            }
            finish();
        } else {
            if (getActivity() != null) {
                Utils.errorDlg(getActivity(), "",
                        getString(R.string.err_create_url), TAG);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ok:
                // Normal URL; btn_debug below requests the debug variant.
                makeShareUrl(false);
                break;
            case R.id.btn_debug:
                makeShareUrl(true);
                break;
            case R.id.btn_close:
            // Close and cancel both report BUTTON_NEGATIVE with the original arguments, then close
            // the dialog.
            case R.id.btn_cancel:
                if (getDialogListener() != null) {
                    getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, view, getArguments());
                }
                finish();
                break;
            case R.id.layout_share:
                if (getDialogListener() != null) {
                    // When arguments exist, the title and message keys are written into the
                    // fragment's own arguments Bundle. The dialog stays open after the callback.
                    Bundle data = getArguments();
                    if (data == null) {
                        data = new Bundle();
                    }
                    // タイトル用の入力文字列
                    String title = input.getText().toString();
                    data.putString(KEY_SHARE_TITLE, title);
                    // シェアするメッセージurl
                    data.putString(KEY_SHARE_URL, getString(R.string.msg_and_share_url,
                                    title,
                                    viewModel.getUrl()
                            )
                    );

                    getDialogListener().onDialogClicked(getRequestCode(), DialogInterface.BUTTON_POSITIVE, view, data);
                }
                break;
            // Copies the held URL to the clipboard and shows a toast; the dialog stays open.
            case R.id.layout_copy:
                Utils.copyText(viewModel.getUrl());
                Utils.showLongToast(getContext(), R.string.copy_share_url);
                break;
        }
    }

}
