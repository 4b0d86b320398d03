/*
 * Runs the start screen. It shows the account list fragment, swaps in share-QR or manual-edit
 * fragments, and takes a chosen account through login to the explorer screen. A login goes
 * onLogin, then connect or a password re-entry dialog. The result either opens the explorer or
 * leads to error, PIN-reset or admin-password dialogs, whose buttons come back through
 * onDialogClicked keyed by request code. The compositeDisposable field is shared by the network
 * flows; connect, registNew and onRemoteUI clear it before they start, and onStop clears it too.
 * Dialogs are found and dismissed by tag, so each tag names one dialog at a time.
 */
package jp.wellavio.remotelinkfiles.ui.top;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wellavio.appinformation.InfoPages;
import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelink3.RemoteLink3;
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResData;
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.CommunicateCommand;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.ActivityTopBinding;
import jp.wellavio.remotelinkfiles.ui.ToolbarBaseActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.LandiskExplorerActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.notify.NotifyActivity;
import jp.wellavio.remotelinkfiles.ui.permission.PermissionActivity;
import jp.wellavio.remotelinkfiles.ui.register.RegisterActivity;
import jp.wellavio.remotelinkfiles.ui.register.fragment.RegisteredManualFragment;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.ui.top.fragment.LoginFragment;
import jp.wellavio.remotelinkfiles.ui.top.fragment.ShareQRFragment;
import jp.wellavio.remotelinkfiles.ui.webview.RemoteUiActivity;
import jp.wellavio.remotelinkfiles.utils.InfoUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.Push.PushRegister;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import timber.log.Timber;

/**
 * @brief Login
 */
public class TopActivity extends ToolbarBaseActivity implements LoginFragment.LoginFragmentListener, DialogListener, RegisteredManualFragment.RegisteredManualFragmentListener  {

    public static final String TAG = "TopActivity";


    /**
     * Item id of the single menu entry added in onCreateOptionsMenu; onOptionsItemSelected matches
     * on it.
     */
    private static final int MENU_ID_COOP = 0x3231; // 12849

    //dialog requestCode;
    private final static int DIALOG_REQ_CODE_CHANGE_PINCODE = 100;
    private final static int DIALOG_REQ_CODE_LOGIN_PROGRESS = 101;
    private final static int DIALOG_REQ_CODE_REGIST_NEW_PROGRESS = 102;
    private final static int DIALOG_REQ_CODE_REGIST_NEW_ERROR = 103;
    private final static int DIALOG_REQ_CODE_RL3_ERR = 105;

    /**
     * Like the codes above, each value is given to DialogFragment.Builder.requestCode and comes
     * back to onDialogClicked or onDialogCanceled, whose switch tells dialogs apart by it, so two
     * dialogs sharing a value would run each other's handler.
     */
    private final static int DIALOG_REQ_CODE_CHANGE_PASSWORD = 106;
    private final static int DIALOG_REQ_CODE_PERMISSION_EXPLAIN = 9043;
    private final static int DIALOG_REQ_CODE_DOWNLOAD_PATH_CHANGED = 2012;
    private final static int DIALOG_REQ_CODE_RE_ENTRY_PASSWORD = 2014;
    private final static int DIALOG_REQ_CODE_INFO = 19991;

    /**
     * Tags are used both to show a dialog and to find it again through getDialogFragment.
     * dismissDialog and setProgressDialogMsg depend on them, which is why connect and onRemoteUI
     * both use the login tag and the same dismiss calls close either spinner.
     */
    private final static String DIALOG_TAG_COMMUNICATE = "COMMUNICATE_PROGRESS_DIALOG";
    private final static String DIALOG_TAG_LOGIN = "LOGIN_PROGRESS_DIALOG";
    private final static String DIALOG_TAG_CHANGE_PINCODE = "CHANGE_PINCODE_DIALOG";
    private final static String DIALOG_TAG_CHANGE_PASSWORD = "CHANGE_PASSWORD_DIALOG";
    private final static String DIALOG_TAG_PERMISSION_EXPLAIN = "DIALOG_TAG_PERMISSION_EXPLAIN";
    private final static String DIALOG_TAG_FOTOCLIP_NOT_REGISTER = "NOT_REGISTER";

    /**
     * Intent extra keys read in onPostCreate. All three must be present on a fresh start for the
     * automatic login by MAC and user to run. The path value is also handed on to the explorer
     * screen under the same key.
     */
    public static final String KEY_FOTOCLIP_USER = "KEY_FOTOCLIP_USER";
    public static final String KEY_FOTOCLIP_MAC = "KEY_FOTOCLIP_MAC";
    public static final String KEY_FOTOCLIP_PATH = "KEY_FOTOCLIP_PATH";
    /**
     * Bundle keys for dialog params; values stored under them by the dialog builders come back in
     * the params argument of onDialogClicked.
     */
    private static final String KEY_SET_PASS_URL = "KEY_SET_PASS_URL";
    private static final String KEY_REQUEST_PERMISSIONS = "KEY_REQUEST_PERMISSIONS";
    /**
     * Preference key for the date string of the last streaming cache clear, both read and written
     * by clearStreamingCache.
     */
    private static final String KEY_STREAMING_CACHE_CLEAR_DATE = "KEY_STREAMING_CACHE_CLEAR_DATE";

    /**
     * These tags are also the switch keys in startFragment, setMenu and onCreateOptionsMenu, and
     * getFrontFragment checks them.
     */
    private static final String FRAGMENT_TAG_LOGIN= "TAG_LOGIN";
    private static final String FRAGMENT_TAG_SHARE_QR = "TAG_SHARE_QR";
    private static final String FRAGMENT_TAG_REG_MANUAL = "TAG_REG_MANUAL";

    private static final String KEY_END_POINT = "KEY_END_POINT";
    /**
     * Request code for RegisterActivity; onActivityResult reads the new account from its result
     * under this code.
     */
    private static final int ACTIVITY_REQ_CODE_REGISTER = 842;
    /**
     * Passed to errorDialog when no positive error id could be read. It selects the generic
     * message, leaves out the code line and detail button, and resets lastErrorMsg.
     */
    private static final int UNKNOWN_ERROR = -1;
    /**
     * Request code used by both permission request paths: the direct call in requestPermission and
     * the explain-dialog case in onDialogClicked.
     */
    private static final int PERMISSION_STORAGE_ID_APP_START = 0;

    /**
     * Key under which reEnterPasswordDialog stores the account in the dialog params; the re-entry
     * case of onDialogClicked reads it back.
     */
    public static final String KEY_LOGIN_ITEM_DATA = "KEY_LOGIN_ITEM_DATA";

    /**
     * Fragment last picked or built by startFragment. onOptionsItemSelected casts it to
     * ShareQRFragment; the menu item that leads there is made visible only when getFrontFragment
     * returns the share-QR fragment.
     */
    private Fragment fragment;
    /**
     * Holds the running network subscriptions. The cancel button of the login progress dialog
     * clears it to abandon a login in progress.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Raw message of the last connect failure whose parsed id was positive. getErrUrl builds the
     * help address from it, and errorDialog sets it to null for unknown errors so the defaults are
     * used.
     */
    private String lastErrorMsg;

    //binding
    private ActivityTopBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate saved:" +savedInstanceState);
        super.onCreate(savedInstanceState);

        binding = ActivityTopBinding.inflate(getLayoutInflater()); //初期化
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // Started on each creation; the weekly check and any clear run on their own thread, so
        // they do not hold up the layout.
        clearStreamingCache();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The list fragment goes in first. Because this is the login tag, startFragment also
        // empties any back stack left from before.
        startFragment(FRAGMENT_TAG_LOGIN);

        // Each combination with at least one true flag picks its own message; when both flags are
        // false no dialog is shown.
        InfoUtils.InfoCheck(this, (information, term) -> {
            if (information && term) {
                InfoDialog(getString(R.string.notify_msg_new));
            } else if (information && !term) {
                InfoDialog(getString(R.string.notify_msg_new_only_information));
            } else if (!information && term) {
                InfoDialog(getString(R.string.notify_msg_new_only_term));
            }
        });

        //修復処理 端末、クラウド間で整合性が取れていない場合は修復
        PushRegister.INSTANCE.preventInconsistenciesAppAndCloud(PrefUtils.loadLoginList(this));

        //  自動ログイン処理
        if (savedInstanceState == null
                && getIntent().hasExtra(KEY_FOTOCLIP_MAC)
                && getIntent().hasExtra(KEY_FOTOCLIP_USER)
                && getIntent().hasExtra(KEY_FOTOCLIP_PATH)) {
            // This path runs only on a fresh start with all three extras present. getLoginData
            // matches the MAC against stored accounts. A match logs in and carries the path along;
            // no match shows a not-registered error.
            String mac = getIntent().getStringExtra(KEY_FOTOCLIP_MAC);
            String user = getIntent().getStringExtra(KEY_FOTOCLIP_USER);
            String path = getIntent().getStringExtra(KEY_FOTOCLIP_PATH);
            LoginItemData data = getLoginData(mac, user);

            if (data != null) {
                onLogin(data, path);
            } else {
                Utils.errorDlg(this, "", getString(R.string.dlg_err_msg_not_registered),DIALOG_TAG_FOTOCLIP_NOT_REGISTER);
            }
        } else {
            // Otherwise the first account flagged for automatic login is used. This also happens
            // only when savedInstanceState is null, so a recreated activity does not log in a
            // second time.
            LoginItemData autoLoginData = getAutoLoginData();
            if (savedInstanceState == null) {
                if (autoLoginData != null) {
                    onLogin(autoLoginData);
                }
            }
        }

        // If the file-permission preference is false, the permission screen is opened and this
        // activity finishes. An ExistFolderException thrown by the check is shown as a folder
        // error dialog.
        try {
            if( !PrefUtils.loadFilePermission(getApplicationContext())){
                Intent intent = new Intent(this, PermissionActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (ExistFolderException e) {
            Utils.errorDlg(this,getString(R.string.not_folder_error),TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so permissions revoked while the activity was stopped are asked for
        // again.
        requestPermission(); // 実行時パーミッションの取得

        // onStop disposes the subscriptions that would close these spinners. They are closed here
        // on return so no progress dialog is left with nothing to end it.
        dismissDialog(DIALOG_TAG_LOGIN);
        dismissDialog(DIALOG_TAG_COMMUNICATE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The cooperation item is always added but starts hidden. It becomes visible only when the
        // front fragment carries the share-QR tag; with no visible fragment it stays hidden.
        MenuItem menuItem = menu.add(Menu.FIRST, MENU_ID_COOP, Menu.NONE, R.string.action_cooperation);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);

        Fragment fragment = getFrontFragment();
        if(fragment != null){
            switch (fragment.getTag()){
                case FRAGMENT_TAG_SHARE_QR:
                    menuItem.setVisible(true);
                    break;
                default:
                    menuItem.setVisible(false);
                    break;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch(menu.getItemId()){
            case MENU_ID_COOP:
            {

                // Reads the account from the share-QR fragment and starts cooperation for that
                // same account.
                LoginItemData data = ((ShareQRFragment) fragment).getLoginItemData();
                ((ShareQRFragment) fragment).startCooperation(data);
                break;
            }
        }

        return super.onOptionsItemSelected(menu);
    }

    /**
     * Returns the first stored account, in saved-list order, whose auto-login flag is set. Returns
     * null when the list is empty or no account has the flag.
     */
    private LoginItemData getAutoLoginData() {
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(this);
        for (LoginItemData loginItemData : list) {
            if (loginItemData.isAutoLogin()) {
                return loginItemData;
            }
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 同一文字列の存在チェック
     */
    private boolean existSamePincode(ArrayList<String> userNameList, String userName) {
        // Linear scan with contentEquals, so matches are exact and case-sensitive; an empty list
        // gives false.
        for (String existUserName : userNameList) {
            if (userName.contentEquals(existUserName))
                return true;
        }
        return false;
    }

    private void InfoDialog( String messages ){

        // The dialog is not cancelable, so it ends by the button. Its request code makes
        // onDialogClicked open the opt-in/opt-out pages. showWithAllowStateLoss lets it appear
        // even if the callback arrives after state was saved.
        new DialogFragment.Builder(this)
                .message(messages)
                .tag("information")
                .cancelable(false)
                .requestCode(DIALOG_REQ_CODE_INFO)
                .positive(R.string.btn_ok)
                .negative("")
                .showWithAllowStateLoss();
    }

    private void startRegister( String id ){
        // The id goes in the FRAGMENT extra; the created account comes back through
        // onActivityResult and registerData.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("FRAGMENT", id);
        startActivityForResult(intent, ACTIVITY_REQ_CODE_REGISTER);
    }

    private void startFragment(String fragmentTag) {
        startFragment(fragmentTag, null, false);
    }

    /**
     *  isEdit: true=REG_MANUALモードのEDITモードで開く場合
     */
    private void startFragment(String fragmentTag, LoginItemData data, boolean isEdit) {
        // A fragment already held by the manager under the tag is reused; otherwise one is built.
        // Only newly built share-QR and manual fragments get the open transition. data and isEdit
        // matter only when building.
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentByTag(fragmentTag);

        FragmentTransaction ft = fm.beginTransaction();

        if (fragment == null) {
            // 存在しなければ新しく生成
            switch(fragmentTag) {
                case FRAGMENT_TAG_LOGIN:
                    fragment = LoginFragment.newInstance();
                    break;
                case FRAGMENT_TAG_SHARE_QR:
                    fragment = ShareQRFragment.newInstance(data);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
                case FRAGMENT_TAG_REG_MANUAL:
                    fragment = RegisteredManualFragment.newInstance(data, false, isEdit);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    break;
            }
        }
        // The toolbar is switched before the transaction commits: sub screens get a back-arrow
        // toolbar with their title, and the list gets the plain toolbar.
        setMenu(fragmentTag);

        //Fragmentの重なりをクリアする
        if (fragmentTag.contentEquals(FRAGMENT_TAG_LOGIN)) {
            // Going back to the list pops every back stack entry at once, so sub screens do not
            // pile up under it. popBackStackImmediate throws IllegalStateException after state is
            // saved; here that is only logged.
            try {
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            } catch (IllegalStateException e) {
                Timber.w(e);
            }
        }

        // The list is the root and is never added to the back stack. Every other screen is, so
        // popping returns to the list.
        ft.replace(R.id.container, fragment, fragmentTag);
        if (!fragmentTag.contentEquals(FRAGMENT_TAG_LOGIN)) {
            ft.addToBackStack(null);
        }

        // commit runs the swap later on the main thread, so findFragmentByTag may not see the new
        // fragment right after this call returns.
        ft.commit();
    }

    private void setMenu(String fragmentTag){

        // Tags other than the three known ones leave the toolbar as it is.
        switch (fragmentTag) {
            case FRAGMENT_TAG_SHARE_QR:
                initBackToolbar(getString(R.string.sheet_action_login_share));
                break;
            case FRAGMENT_TAG_REG_MANUAL:
                initBackToolbar(getString(R.string.sheet_action_login_edit));
                break;
            case FRAGMENT_TAG_LOGIN:
                initToolbar();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Only the login spinner is closed here. Clearing the disposables stops connect, registNew
        // and onRemoteUI callbacks from reaching the screen while it is stopped.
        dismissDialog(DIALOG_TAG_LOGIN);

        compositeDisposable.clear();
        super.onStop();
    }

    @Override
    public void onRegComplete(LoginItemData data) {
        Timber.d("onRegComplete " + data.getName());

        // If the edited account's PIN has live connect data and a stored session, that session is
        // logged out in the background and removed from the session map on success; a failure is
        // only logged. Whatever the logout result, the account is then inserted into the list and
        // the screen goes back.
        RemoteLink3 remoteLink3 = RLFApplication.getInstance().rl3;
        if(remoteLink3.getConnectData(data.getPincode()) != null){
            String session = RLFApplication.getInstance().sessionList.get(data.getId());
            if(session != null){
                Disposable disposable = RapsObservable.logout(getRapsRequest(), session)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            //削除
                            RLFApplication.getInstance().sessionList.remove(data.getId());
                        }, throwable -> {
                            Timber.w(throwable);
                        });

                // Because this joins the shared container, a later connect or an onStop clear
                // disposes it, and then the session entry is not removed.
                compositeDisposable.add(disposable);
            }
        }

        registerData(data);
        backFragment();
    }

    /**
     * Returns false without inserting in two cases: the account has a share model whose time limit
     * has passed, or no LoginFragment is found by tag. Otherwise it passes the item to insertData
     * and returns true. Both callers here ignore the result.
     */
    private boolean registerData(LoginItemData loginItemData) {
        // if時間制限
        if ((null != loginItemData.getShareModel())
                && (true == LoginItemData.isOverTimeLimit(loginItemData))) {
            return false;
        }

        Fragment loginFrag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        if (loginFrag != null && loginFrag instanceof LoginFragment) {
            ((LoginFragment) loginFrag).insertData(loginItemData);
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------
    // ログイン
    //----------------------------------------------------------------------------------------------
    @Override
    public void onLogin(LoginItemData data) {
        // A login from the list has no extra path, so the explorer gets no path extra.
        onLogin(data, null);
    }

    /**
     * ログインを開始する。パスワードの再入力が必要な場合は再入力ダイアログを表示する。
     *
     * @param data     RemoteLink起動情報
     * @param fotoPath FotoClipのパス
     */
    public void onLogin(LoginItemData data, String fotoPath) {
        Timber.i("Login start!!!!!!!!");

        // Accounts with the conceal flag do not connect from here. The login spinner is closed and
        // the user is asked to re-enter the password; the positive button opens the manual edit
        // screen.
        if (true == data.isUseConceal()) {
            dismissDialog(DIALOG_TAG_LOGIN);
            reEnterPasswordDialog(data);
        } else {
            connect(data, fotoPath);
        }
    }

    /**
     * エクスプローラー画面を起動する
     */
    private void startExplorer(String session, String fotoPath) {

        // Posted to the UI thread because it dismisses a dialog and starts an activity. The
        // session goes to the explorer under KEY_SESSION, and the path extra is added only when it
        // is not null.
        Utils.runOnUiThread(()->{
            dismissDialog(DIALOG_TAG_LOGIN);

            Intent explorerIntent = new Intent(this, LandiskExplorerActivity.class);
            explorerIntent.putExtra("KEY_SESSION", session);
            if (fotoPath != null) {
                explorerIntent.putExtra(TopActivity.KEY_FOTOCLIP_PATH, fotoPath);
            }
            startActivity(explorerIntent);

            Timber.i("Login success!!!!!!!!");
        });
    }

    /**
     * NASへ接続し、成功すればエクスプローラー画面を起動する
     *
     * @param data  RemoteLink起動情報
     * @param fotoPath FotoClipのパス
     */
    private void connect(LoginItemData data, String fotoPath) {
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;
        CommunicateCommand communicateCommand = new CommunicateCommand(this.getApplicationContext());

        Timber.d("connect");
        // The spinner is skipped while finishing. Its cancel button maps to
        // DIALOG_REQ_CODE_LOGIN_PROGRESS, which clears compositeDisposable and so abandons this
        // login.
        if (!isFinishing()) {
            new DialogFragment.Builder(this)
                    .message(R.string.rl3_msg_login)
                    .tag(DIALOG_TAG_LOGIN)
                    .requestCode(DIALOG_REQ_CODE_LOGIN_PROGRESS)
                    .cancelable(false)
                    .negative(R.string.btn_cancel)
                    .progress(true)
                    .show();
        }

        // Disposes every earlier subscription, including a pending logout from onRegComplete, so
        // only this login's callbacks reach the screen.
        compositeDisposable.clear();
        // The emitted pair carries the server response as its second part. doFinally closes the
        // spinner after success, after error and on disposal alike.
        Disposable disposable = communicateCommand.connectWithChkAlready(data)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> dismissDialog(DIALOG_TAG_LOGIN))
                .subscribe(pairResultName -> {
                    SimpleResponseData simpleResponseData = pairResultName.second;
                    // Result 0 means authenticated: the session goes to the explorer, and push
                    // registration uses the check data cached in rl3 for this PIN. Any other
                    // result code is handled as an authentication failure.
                    if (simpleResponseData.result == 0) {
                        startExplorer(simpleResponseData.session, fotoPath);

                        // プッシュ通知の設定
                        registerNotification(data, rl3);

                    } else {
                        Timber.w("fail auth :%s", simpleResponseData.result);
                        onAuthError();
                    }
                }, throwable -> {
                    Timber.w(throwable);
                    // Failures are sorted in this order: no message gives the generic dialog; a
                    // RapsException with code 10 is an auth error; two fixed messages start the
                    // admin-password and PIN-reset flows; anything else is parsed for a numeric
                    // error id.
                    String errMsg = throwable.getMessage();

                    if (errMsg == null){
                        Timber.e(throwable);
                        errorDialog(UNKNOWN_ERROR);
                        return ;
                    }
                    // エラーコード10は認証エラーとして扱う
                    if(throwable instanceof RapsException){
                        if(((RapsException) throwable).getErrorCode() == 10) {
                            onAuthError();
                            return;
                        }
                    }

                    switch (errMsg) {
                        case "nas admin init password":
                            // Takes the set-password URL from the check data cached for this PIN
                            // and passes it, with the PIN, to onInitPassword.
                            PinCgiCheckCurrentResData checkCurrentResData = rl3.getNasCommand().getCheckCurrentResDatas().get(data.getPincode());
                            String setPassUrl = checkCurrentResData.getSetpassurl();
                            onInitPassword(data.getPincode(), setPassUrl);
                            break;
                        case "init pin device":
                            //'Pincode'初期化/'Pincode'変更画面を表示
                            try {
                                // The PIN change dialog needs the https endpoint built from the
                                // second port. A NullPointerException here falls back to the
                                // generic error dialog.
                                String endPoint = getEndpoint(data.getPincode(), false);
                                onInitPincode(endPoint);
                            } catch (NullPointerException e) {
                                Timber.e(e);
                                errorDialog(UNKNOWN_ERROR);
                            }
                            break;
                        default:
                            //その他のエラー
                            try {
                                Timber.d(errMsg);
                                // getErrorId pulls an id string out of the message. For example,
                                // "5020204" parses to 5020204, which is positive, so the message
                                // is kept in lastErrorMsg and the dialog shows the
                                // connection-count text with that code. Zero, a negative id or a
                                // non-number falls back to UNKNOWN_ERROR.
                                String id = RemoteLink3.Companion.getErrorId(errMsg);
                                int errCode = Integer.parseInt(id);

                                if (errCode > 0) {
                                    lastErrorMsg = errMsg;
                                    errorDialog(errCode);
                                } else {
                                    errorDialog(UNKNOWN_ERROR);
                                }
                            } catch (NumberFormatException e) {
                                errorDialog(UNKNOWN_ERROR);
                            }

                            break;
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * Builds a localhost URL from the port list of the PIN's connect data: index 0 with http,
     * index 1 with https, each ending in a slash. For example, a port 8443 at index 1 gives the
     * https form on port 8443. Returns null when the connect data or port list is missing and the
     * lookup throws NullPointerException.
     */
    private String getEndpoint(String pinCode, Boolean isHttp) {
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;

        try {
            ArrayList<?> portNoList = rl3.getConnectData(pinCode).getPortNoList();
            if (isHttp) {
                return "http://localhost:" + portNoList.get(0) + "/"; // 0は内部でhttpになっているため
            } else {
                return "https://localhost:" + portNoList.get(1)  + "/"; // 1は内部でhttpsになっているため
            }
        }catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Known codes get the mapped message plus a second line made of the error-code label, a colon
     * and the code. They also get a detail button, whose press opens the page built by getErrUrl.
     * UNKNOWN_ERROR gets the generic text with neither the code line nor the button.
     */
    private void errorDialog(int errCode) {
        DialogFragment.Builder builder = new DialogFragment.Builder(this);
        String message = getRl3ErrMsg(errCode);

        if(errCode != UNKNOWN_ERROR) {
            message += "\n" + getString(R.string.error_code) + ":" + errCode;
        }

        builder.message(message)
                .tag("RAPS_ERR_DLG")
                .requestCode(DIALOG_REQ_CODE_RL3_ERR)
                .title(getString(R.string.title_error))
                .positive(getString(R.string.btn_ok))
                .negative("");

        if(errCode != UNKNOWN_ERROR) {
            builder.neutral(getString(R.string.btn_detail));
        } else {
            lastErrorMsg = null;
        }

        builder.showWithAllowStateLoss();
    }


    /**
     * The account is stored in the dialog params so that onDialogClicked opens the manual edit
     * screen for this exact account.
     */
    private void reEnterPasswordDialog(LoginItemData data){
        int requestCode = DIALOG_REQ_CODE_RE_ENTRY_PASSWORD;
        Bundle params = new Bundle();
        params.putSerializable(KEY_LOGIN_ITEM_DATA, data);

        DialogFragment.Builder builder = new DialogFragment.Builder(this);

        builder
                .message(getString(R.string.msg_err_retry_password))
                .tag("RAPS_ERR_DLG")
                .requestCode(requestCode)
                .positive(getString(R.string.msg_entry_retry_password))
                .negative("")
                .params(params);
        builder.showWithAllowStateLoss();
    }

    //----------------------------------------------------------------------------------------------
    // 初期設定
    //----------------------------------------------------------------------------------------------
    public void onInitPincode(String endPoint) {
        // The endpoint rides in the dialog params; a positive press runs registNew with it. The
        // dialog is not cancelable and the back key is off. onDialogCanceled clears the connecting
        // device data for this request code.
        Bundle keepData = new Bundle();
        keepData.putString(KEY_END_POINT, endPoint);

        dismissDialog(DIALOG_TAG_LOGIN);
        new DialogFragment.Builder(this)
                .message(R.string.rl3_msg_alert_change_pincode)
                .tag(DIALOG_TAG_CHANGE_PINCODE)
                .requestCode(DIALOG_REQ_CODE_CHANGE_PINCODE)
                .title(R.string.rl3_title_change_pincode)
                .positive(R.string.btn_ok)
                .negative(R.string.btn_cancel)
                .cancelable(false)
                .backKey(false)
                .params(keepData)
                .show();
    }

    /**
     * The https endpoint and set-password URL travel in the dialog params. SSL key data is saved
     * from the http endpoint on a worker thread. Only after that does the UI thread swap the login
     * spinner for the set-password dialog, so the remote UI opened from it starts after the key is
     * stored.
     */
    private void onInitPassword(String pinCode, String setPassUrl) {
        Bundle keepData = new Bundle();
        String endPoint = getEndpoint(pinCode, false);
        keepData.putString(KEY_END_POINT, endPoint);
        keepData.putSerializable(KEY_SET_PASS_URL, setPassUrl);

        // SSL鍵の保存を別スレッドで行い、完了後にダイアログ表示
        new Thread(() -> {
            String baseUrl = getEndpoint(pinCode, true);
            SslUtils.saveSSLKeyData(baseUrl, pinCode, true, 0);
            runOnUiThread(() -> {
                dismissDialog(DIALOG_TAG_LOGIN);
                new DialogFragment.Builder(this)
                        .message(R.string.msg_alert_change_admin_password)
                        .tag(DIALOG_TAG_CHANGE_PASSWORD)
                        .requestCode(DIALOG_REQ_CODE_CHANGE_PASSWORD)
                        .positive(R.string.btn_set)
                        .negative(R.string.btn_cancel)
                        .cancelable(false)
                        .backKey(false)
                        .params(keepData)
                        .show();
            });
        }).start();
    }

    /**
     * Fills the failure template with a fixed operation word and shows it with no request code
     * set. The login spinner is then closed.
     */
    private void onAuthError() {
        String strFormat = getString(R.string.fail_to_operation);
        String strMsg = String.format(strFormat, "ログイン");
        new DialogFragment.Builder(this)
                .message(strMsg)
                .title(getString(R.string.title_error))
                .tag("RAPS_ERR_DLG")
                .positive(getString(R.string.btn_ok))
                .negative("")
                .show();
        dismissDialog(DIALOG_TAG_LOGIN);
    }

    /**
     * Finds the dialog by tag; when it exists, the message is changed on the UI thread. The
     * fragment's dialog is cast to ProgressDialog for this.
     */
    private void setProgressDialogMsg(String tag, String msg) {
        DialogFragment dialogFragment = getDialogFragment(tag);
        if(dialogFragment != null) {
            runOnUiThread(() -> {
                ProgressDialog progressDialog = (ProgressDialog) dialogFragment.getDialog();
                progressDialog.setMessage(msg);
            });
        }
    }

    /**
     * Checks for the fragment on the calling thread, then dismisses it on the UI thread.
     * dismissAllowingStateLoss avoids the state-loss exception when called after state is saved,
     * as from onStop or a background thread.
     */
    private void dismissDialog(String tag) {
        Timber.d("dismiss dialog");
        if ( getDialogFragment(tag) != null) {
            runOnUiThread(() -> getDialogFragment(tag).dismissAllowingStateLoss());
        }
    }

    private DialogFragment getDialogFragment(String tag) {
        return DialogFragment.getDialogFragment(getSupportFragmentManager(), tag);
    }

    //----------------------------------------------------------------------------------------------
    // LoginFragmentListener
    //----------------------------------------------------------------------------------------------
    @Override
    public void onRegisterAccount() {
        startRegister("reg_select");
    }

    @Override
    public void onEditAccount(LoginItemData itemData) {
        // Opens the manual screen in edit mode for this account. It goes on the back stack, so
        // back returns to the list.
        startFragment(FRAGMENT_TAG_REG_MANUAL, itemData, true);
    }

    @Override
    public void onNotify(LoginItemData loginItemData) {
        Intent intent = new Intent(this, NotifyActivity.class);
        intent.putExtra("LOGIN_ITEM_DATA",loginItemData);
        startActivity(intent);
    }

    @Override
    public void onShareAccount(LoginItemData itemData) {
        // The share screen is the only one for which onCreateOptionsMenu shows the cooperation
        // item.
        startFragment(FRAGMENT_TAG_SHARE_QR, itemData, false);
    }

    //----------------------------------------------------------------------------------------------
    // DialogListener
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDialogCanceled(int requestCode, Bundle params) {
        // Only the PIN change dialog reacts to cancel: the connecting device data in StateUtils is
        // set to null.
        super.onDialogCanceled(requestCode, params);
        switch(requestCode) {
            case DIALOG_REQ_CODE_CHANGE_PINCODE:
                StateUtils.setConnectingLandiskData(null);
                break;
        }

    }


    @Override
    public void onDialogClicked(int requestCode, int clicked, View view, Bundle params) {
        super.onDialogClicked(requestCode, clicked, view, params);
        // Dispatches on the request code. Most cases act on one button only and ignore the others.
        switch (requestCode) {
            case DIALOG_REQ_CODE_CHANGE_PINCODE:
                if (clicked == DialogInterface.BUTTON_POSITIVE) {
                    registNew(params.getString(KEY_END_POINT));
                }
                break;
            // Disposing the login subscription also triggers its doFinally, which closes the
            // spinner.
            case DIALOG_REQ_CODE_LOGIN_PROGRESS:
                // キャンセル
                if (DialogInterface.BUTTON_NEGATIVE == clicked) {
                    compositeDisposable.clear();
                }
                break;
            case DIALOG_REQ_CODE_RL3_ERR:
                if(clicked == DialogInterface.BUTTON_NEUTRAL) {
                    // Only the detail button, offered for known codes, opens the help page in a
                    // web view; the address is built from lastErrorMsg.
                    String baseUrl = getErrUrl();
                    Timber.d(baseUrl);
                    Intent mIntent = new Intent(this, CommonWebViewActivity.class);
                    mIntent.putExtra("KEY_URL", baseUrl);
                    mIntent.putExtra("KEY_TITLE", getString(R.string.btn_detail));
                    startActivity(mIntent);
                }
                break;
            case DIALOG_REQ_CODE_CHANGE_PASSWORD:
                if(clicked == DialogInterface.BUTTON_POSITIVE) {
                    Timber.d("end point:%s", params.getString(KEY_END_POINT));
                    // Uses the endpoint and set-password URL saved by onInitPassword;
                    // callPasswordCheckRemoteUIActivity starts nothing when the URL is null.
                    callPasswordCheckRemoteUIActivity(params.getString(KEY_END_POINT), params.getString(KEY_SET_PASS_URL));
                }
                break;
            case DIALOG_REQ_CODE_RE_ENTRY_PASSWORD:
                // The account is read before the button check; only the positive button opens the
                // edit screen for it.
                LoginItemData loginItemData = (LoginItemData)params.getSerializable(KEY_LOGIN_ITEM_DATA);
                if(clicked == DialogInterface.BUTTON_POSITIVE) {
                    startFragment(FRAGMENT_TAG_REG_MANUAL, loginItemData, true);
                }
                break;
            case DIALOG_REQ_CODE_DOWNLOAD_PATH_CHANGED:
                if(clicked == DialogInterface.BUTTON_NEGATIVE) {
                    onSetting();
                }
                break;
            case DIALOG_REQ_CODE_PERMISSION_EXPLAIN:
                // Any button of the explain dialog requests the denied permissions stored in its
                // params. It then records that the explanation was given, which
                // needPermissionExplain checks in requestPermission.
                String[] requestPermissions = params.getStringArray(KEY_REQUEST_PERMISSIONS);
                if (requestPermissions != null && requestPermissions.length > 0) {
                    ActivityCompat.requestPermissions(this, requestPermissions, PERMISSION_STORAGE_ID_APP_START);
                }
                PrefUtils.completePermissionExplain();
                break;
            case DIALOG_REQ_CODE_INFO:
                // Any button press of the information dialog opens the opt-in/opt-out pages.
                new InfoPages().presentOnOptinOut(this,true,"http://updates.example/lib/app/remotelinkfiles/privacy.html");
                break;
        }
    }

    private void registNew(String endPoint) {
        // Takes the PIN from the current login item in StateUtils, shows an uncancelable spinner
        // and asks rl3 for a new PIN. On result 0 the stored account is updated and the spinner
        // text changes. A worker thread then waits 30 seconds, closes the spinner, and logs in
        // again with the new PIN on the UI thread unless finishing. A nonzero result or an error
        // closes the spinner and shows the change-failed dialog.
        String pinCode = StateUtils.getLoginItemData().getPincode();

        Bundle params = new Bundle();
        params.putString(KEY_END_POINT, endPoint);

        Timber.d("registNew %s", endPoint);

        new DialogFragment.Builder(this)
                .requestCode(DIALOG_REQ_CODE_REGIST_NEW_PROGRESS)
                .progress(true)
                .cancelable(false)
                .backKey(false)
                .message(R.string.progress_communicate)
                .tag(DIALOG_TAG_COMMUNICATE)
                .params(params)
                .show();

        //pinCode初期化,変更
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;
        // Disposes other running subscriptions first. The waiting thread started on success is
        // separate from this container.
        compositeDisposable.clear();
        Disposable disposable = rl3.registNew(pinCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pinCgiRegistNewResData -> {
                    if (pinCgiRegistNewResData.getResult() == 0) {
                        Timber.d("new pincode :%s", pinCgiRegistNewResData.getPincode());
                        LoginUtils utils = new LoginUtils(this.getApplicationContext());
                        LoginItemData loginItemData = StateUtils.getLoginItemData();
                        utils.updatePincode(loginItemData, pinCgiRegistNewResData.getPincode());

                        setProgressDialogMsg(DIALOG_TAG_COMMUNICATE, getString(R.string.progress_device_setting));
                        new Thread(()-> {
                            try{
                                // 30000 ms, that is 30 seconds, during which the spinner shows the
                                // device-setting message.
                                Thread.sleep (30000 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dismissDialog(DIALOG_TAG_COMMUNICATE);

                            // The in-memory item gets the new PIN too, so onLogin connects with
                            // it.
                            loginItemData.setPincode(pinCgiRegistNewResData.getPincode());
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    onLogin(loginItemData);
                                }
                            });
                        }).start();
                    } else {
                        dismissDialog(DIALOG_TAG_COMMUNICATE);
                        showCommunicateErrorDlg();
                    }
                }, throwable -> {
                    Timber.w(throwable);
                    dismissDialog(DIALOG_TAG_COMMUNICATE);
                    showCommunicateErrorDlg();
                });
        compositeDisposable.add(disposable);
    }

    private void showCommunicateErrorDlg() {
        // onDialogClicked in this class has no case for this request code, so its button only
        // closes the dialog.
        new DialogFragment.Builder(this)
                .requestCode(DIALOG_REQ_CODE_REGIST_NEW_ERROR)
                .negative("")
                .message(R.string.rl3_msg_alert_change_pincode_error)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful register result carries the account under LOGIN_ITEM_DATA. It is inserted
        // into the list and a completion dialog titled with its name is shown; the dialog appears
        // even when registerData refuses an expired shared account. For request code 223, a
        // successful result carries isDevShare, which defaults to the current analytics setting
        // and is saved.
        switch (requestCode) {
            case ACTIVITY_REQ_CODE_REGISTER:
                if (Activity.RESULT_OK == resultCode && null != data) {
                    LoginItemData loginItemData = (LoginItemData)data.getSerializableExtra(
                            "LOGIN_ITEM_DATA");
                    registerData(loginItemData);
                    new DialogFragment.Builder(this)
                            .message(R.string.msg_register_complete)
                            .title(loginItemData.getName())
                            .negative("")
                            .show();
                }
                break;

            case 223:
                if (Activity.RESULT_OK == resultCode && data != null){
                    boolean isDevShare = data.getBooleanExtra("isDevShare", PrefUtils.loadAnalytics());
                    Timber.d("isDevShare:"+isDevShare);
                    PrefUtils.saveAnalytics(isDevShare);
                }
                break;
        }
    }

    @Override
    protected void navigationOnClickListener() {
        // The toolbar back arrow, shown by initBackToolbar on sub screens, goes back the same way
        // onRegComplete does.
        backFragment();
    }

    @Override
    protected void onBackFragment() {
        // After going back, the toolbar is set again from whichever known fragment is now visible.
        Timber.d("onBackFragment");
        Fragment frontFragment = getFrontFragment();
        if(frontFragment != null){
            setMenu(frontFragment.getTag());
        }
    }

    /**
     * Checks the list, manual and share tags in that order and returns the first fragment that
     * exists and is visible. Returns null when none is visible, for example before the first
     * commit has run.
     */
    private Fragment getFrontFragment(){

        FragmentManager fm = getSupportFragmentManager();

        String[] fragments = {FRAGMENT_TAG_LOGIN, FRAGMENT_TAG_REG_MANUAL, FRAGMENT_TAG_SHARE_QR};
        for(String tag:fragments){
            Fragment fragment = fm.findFragmentByTag(tag);
            if(fragment != null){
                if(fragment.isVisible()){
                    return fragment;
                }
            }
        }

        return null;
    }

    /**
     * Maps codes to messages. Two codes share the not-registered text, and any code not listed,
     * such as 5020999, gets the detail-connect text.
     */
    private String getRl3ErrMsg(int errCode) {
        String errMsg;

        switch (errCode) {
            case UNKNOWN_ERROR:  errMsg = getString(R.string.err_msg_login_fail_othre);                  break;
            case 5010000:        errMsg = getString(R.string.err_msg_login_fail_stun_connect_error);     break;
            case 5020101:
            case 5020201:        errMsg = getString(R.string.err_msg_login_fail_pin_not_regist);         break;
            case 5020102:        errMsg = getString(R.string.err_msg_login_fail_device_power_off);       break;
            case 5020103:        errMsg = getString(R.string.err_msg_login_fail_get_root_03);            break;
            case 5020203:        errMsg = getString(R.string.err_msg_login_fail_synmetric_nat);          break;
            case 5020204:        errMsg = getString(R.string.err_msg_login_fail_connection_count_max);   break;
            default:
                errMsg = getString(R.string.err_msg_login_fail_connect_detail);
                break;

        }
        return errMsg;
    }




    /**
     * Builds the wanted list: phone state, external storage write, and notifications on API 33 and
     * up. It keeps only those not yet granted; if all are granted, nothing happens. If phone state
     * is still denied and an explanation is due, a non-cancelable dialog carries the denied list
     * in its params and its handler makes the request. Otherwise the request is made at once
     * unless finishing.
     */
    private void requestPermission() {
        List<String> requestPermissions = new ArrayList<>();
        // 端末のIDの取得に必要なパーミッション
        requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        //ExternalStorage のプライベートフォルダ以外
        requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions.add(Manifest.permission.POST_NOTIFICATIONS); // アプリの最初で明確に通知パーミッション申請する
        }

        List<String> requestPermissionDenieds = new ArrayList<>();
        for(String permission: requestPermissions){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                requestPermissionDenieds.add(permission);
            }
        }

        if(!requestPermissionDenieds.isEmpty()){
            String[] requestPermissionDenied = requestPermissionDenieds.toArray(new String[0]);
            if (requestPermissionDenieds.contains(Manifest.permission.READ_PHONE_STATE)
                    && PrefUtils.needPermissionExplain()) {
                DialogFragment.Builder builder = new DialogFragment.Builder(this);
                Bundle params = new Bundle();
                params.putStringArray(KEY_REQUEST_PERMISSIONS, requestPermissionDenied);
                builder
                        .requestCode(DIALOG_REQ_CODE_PERMISSION_EXPLAIN)
                        .tag(DIALOG_TAG_PERMISSION_EXPLAIN)
                        .title(R.string.explain_permission_title)
                        .message(R.string.explain_permission_content)
                        .positive(R.string.explain_permission_button)
                        .negative("")
                        .cancelable(false)
                        .params(params)
                        .showWithAllowStateLoss();
            } else {
                if (!isFinishing()) {
                    ActivityCompat.requestPermissions(this, requestPermissionDenied, PERMISSION_STORAGE_ID_APP_START);
                }
            }
        }
    }

    /**
     * Connects directly through rl3 with the account's PIN, user and password, then opens the
     * remote UI for this account on success. Any error closes the spinner and shows a fixed
     * login-failure dialog.
     */
    @Override
    public void onRemoteUI(LoginItemData data) {
        DialogFragment.Builder builder = new DialogFragment.Builder(this);
        //ログイン中ダイヤログを出す
        builder.message(R.string.rl3_msg_login)
                .tag(TopActivity.DIALOG_TAG_LOGIN)
                .requestCode(TopActivity.DIALOG_REQ_CODE_LOGIN_PROGRESS)
                .cancelable(false)
                .negative(R.string.btn_cancel)
                .progress(true)
                .show();
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;

        // Shares the container with connect, so starting this disposes a login in progress, and a
        // later login disposes this one.
        compositeDisposable.clear();
        Disposable disposable = rl3.connect(data.getPincode(), data.getUser(), data.getPassword(this.getApplicationContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pinCgiRegistNewResData -> {
                    TopActivity.this.dismissDialog(TopActivity.DIALOG_TAG_LOGIN);
                    callRemoteUIActivity(data);
                }, throwable -> {
                    Timber.w(throwable);
                    TopActivity.this.dismissDialog(TopActivity.DIALOG_TAG_LOGIN);
                    new DialogFragment.Builder(this).message(R.string.err_msg_login_fail_connect)
                            .requestCode(TopActivity.DIALOG_REQ_CODE_RL3_ERR)
                            .tag("RAPS_ERR_DLG")
                            .positive(R.string.btn_ok)
                            .negative("")
                            .show();

                });
        compositeDisposable.add(disposable);
    }

    /**
     * Deleting an account only clears push data here; unregisterNotification decides whether the
     * NAS id is still used by another account.
     */
    @Override
    public void onDeleteAccount(LoginItemData deletedLoginItemData) {
        // 登録解除
        unregisterNotification(deletedLoginItemData);
    }

    private void callRemoteUIActivity(LoginItemData data) {
        callRemoteUIActivity(data, null, null);
    }

    private void callPasswordCheckRemoteUIActivity(String nasPinCode, String setPassUrl) {
        // A null URL means there is no password page to open, so no activity starts.
        if (setPassUrl != null) {
            callRemoteUIActivity(null, nasPinCode, setPassUrl);
        }
    }

    /**
     * @param data
     * @param pinCode
     * @param setPassUrl
     */
    private void callRemoteUIActivity(LoginItemData data, String pinCode, String setPassUrl) {
        // With no pinCode argument, the base is the https endpoint of the device now connected.
        // With one, that argument is used as the base, which from the password dialog is the
        // endpoint from getEndpoint ending in a slash. remoteui2 is appended, then the
        // set-password URL when given; the URL also switches the title to the password-setting
        // one.
        String baseUrl = pinCode == null ? StateUtils.getConnectingLandiskData().getHttpsEndPoint() : pinCode;
        baseUrl += "remoteui2";
        String title;

        if (setPassUrl != null) {
            baseUrl += setPassUrl;
            title = "パスワード設定";
        } else {
            title = getString(R.string.action_remote_ui);
        }

        Intent intent = new Intent(this, RemoteUiActivity.class);
        intent.putExtra("KEY_URL", baseUrl);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_MODE_DIALOG", false);
        intent.putExtra("KEY_EX_BROWSER", false);
        intent.putExtra("KEY_CAN_ZOOM", false);

        if(data != null) {
            // Only the plain remote UI path passes the account id.
            intent.putExtra("LOGIN_ITEM_DATA_ID", data.getId());
        }

        startActivity(intent);
    }

    /**
     * With no stored message, the id is 0 and the routing is -1; otherwise getErrorId and
     * getRouting supply both from lastErrorMsg. The id fills the code parameter and is repeated
     * after a p1_ prefix in the fragment. For example, id 5020204 with routing 2 ends in
     * connect=2&code=5020204#p1_5020204.
     */
    private String getErrUrl() {
        String id = "0";
        String routing = "-1";

        if (lastErrorMsg != null) {
            id = RemoteLink3.Companion.getErrorId(lastErrorMsg);
            routing = RemoteLink3.Companion.getRouting(lastErrorMsg);
        }

        String baseUrl = "https://www.manual.example/lib/manual/rlf-err/index.html";
        baseUrl += "?connect=" + routing;
        baseUrl += "&code=" + id;
        baseUrl += "#p1_" + id;
        return baseUrl;
    }

    /**
     * ストリーミングのキャッシュ（動画、サムネイル）をクリアする
     * 1週間周期でクリアする
     */
    private void clearStreamingCache() {
        // Runs off the UI thread. The first run only stores today's date. Later runs add 7 days to
        // the stored date and clear only when now is after that. For example, a date stored on the
        // 1st sets the threshold on the 8th, and starts before it keep the cache. Today's date is
        // saved before the clear, so the next clear waits another week.
        new Thread(() -> {
            Date today = new Date();
            String todayStr = TimeUtils.convert2String(today, "RAPS_DATE_FORMAT_ALIAS");

            String lastClearedDate = PrefUtils.loadString(getApplicationContext(), KEY_STREAMING_CACHE_CLEAR_DATE, null);
            if(lastClearedDate == null) {
                //初回は日付の保存のみ行う
                PrefUtils.saveString(getApplicationContext(), KEY_STREAMING_CACHE_CLEAR_DATE, todayStr);
            } else {
                //前回のデータをDateに変換
                Date lastDate = TimeUtils.convert2Date(lastClearedDate, "RAPS_DATE_FORMAT_ALIAS");
                Calendar calender = Calendar.getInstance();
                calender.setTime(lastDate);
                calender.add(Calendar.DATE, 7);

                Date newDate = calender.getTime();
                boolean needClear = today.after(newDate);

                if(needClear) {
                    PrefUtils.saveString(getApplicationContext(), KEY_STREAMING_CACHE_CLEAR_DATE, todayStr);
                    Utils.clearCache(false);
                }
            }
        }).start();
    }


    private LoginItemData getLoginData( String mac, String user ){
        // Colons are removed, so a colon-separated MAC of 12 hex digits becomes 12 plain
        // characters to compare. Among matching accounts the first is kept, and a later match
        // replaces it only when its user equals the given user. So the last match with that user
        // wins, otherwise the first. Returns null when nothing matches.
        mac =  mac.replace(":","");
        LoginItemData result = null;
        ArrayList<LoginItemData> list = PrefUtils.loadLoginList(this);

        for( LoginItemData data : list){
            Rl3UtilPinCode cpu = new Rl3UtilPinCode( data.getPincode());
            String nasid = cpu.strPinCode;
            if( (null != nasid) && (nasid.length() > 12) ){
                // Only pin codes longer than 12 characters are compared. The last 12 characters
                // of the NAS id are matched against the MAC.
                nasid = nasid.substring( (nasid.length() - 12) );
                if( nasid.contentEquals(mac) ){
                    if( null == result ){
                        result = data;
                    }else{
                        if( data.getUser().contentEquals(user) ) result = data;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a request from the HTTP client for the current PIN and the endpoint of the device
     * being connected. A NullPointerException or IllegalArgumentException is logged and null is
     * returned, and onRegComplete passes that value to logout.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest apiRequest = null;
        try {
            apiRequest = new RapsRequest(
                    RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()),
                    StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException ex) {
            Timber.w(ex);
        }
        return apiRequest;
    }

    /**
     * Runs after a successful login, only when the cached check data for the PIN has a MAC and the
     * PIN is a normal or limited-device PIN. The MAC is then saved on the current login item from
     * StateUtils, not on the data argument. It is also added to push registration together with
     * the full stored account list.
     */
    private void registerNotification(LoginItemData data, RemoteLink3 rl3) {
        //プッシュ通知
        // mac address を登録する
        PinCgiCheckCurrentResData checkCurrentResData = rl3.getNasCommand().getCheckCurrentResDatas().get(data.getPincode());
        if (checkCurrentResData != null && checkCurrentResData.getMacaddress() != null && (Rl3UtilPinCode.isNormalPinCode(data.getPincode()) || Rl3UtilPinCode.isLimitDevicePinCode(data.getPincode()))) {
            Timber.i("notify. mac:"+checkCurrentResData.getMacaddress());
            //mac address更新
            LoginUtils utils = new LoginUtils(this.getApplicationContext());
            utils.updateMacAddr(StateUtils.getLoginItemData(), checkCurrentResData.getMacaddress());
            //nasId 登録
            PushRegister.INSTANCE.addNasID(PrefUtils.loadLoginList(this), checkCurrentResData.getMacaddress());
        }
    }

    /**
     * Does nothing when the deleted account has no MAC. Otherwise push registration for that MAC
     * is kept if any stored account with a MAC still matches it, and removed if none does. The
     * deleted account's local notify records are removed in both cases.
     */
    private void unregisterNotification(LoginItemData deletedloginItemData) {
        String nasId = deletedloginItemData.getMacAddr();
        if (nasId != null) {
            ArrayList<LoginItemData> accounts = PrefUtils.loadLoginList(this);
            boolean remove = true;
            for (LoginItemData data : accounts) {
                //MACアドレス未設定のアカウントはスキップ
                if(data.getMacAddr() == null) {
                    continue;
                }

                if (data.getMacAddr().equals(nasId)) {
                    remove = false;
                    break;
                }
            }
            //同一のnas.idがなければサーバーから削除する
            if (remove) {
                Timber.d("remove nas push register");
                PushRegister.INSTANCE.removeNasID(accounts, nasId);
            }
            //データベースから削除
            RealmUtils.removeNotifyList(nasId, deletedloginItemData.getId());
        }
    }
}
