/*
 * Base activity that sets up the shared toolbar and navigation drawer, routes drawer menu taps to
 * app screens, and handles back navigation for subclasses. A subclass calls initToolbar for a
 * drawer layout or initBackToolbar for a back-arrow layout once its views exist. Both fill the
 * toolbar, drawer and navDrawer fields, which the back handling and menu code then read. Back
 * closes an open drawer first, and otherwise pops the fragment back stack or finishes. Below API
 * 36 this runs through onBackPressed; from API 36 it runs through an OnBackInvokedDispatcher
 * callback, and onBackFragment tells the subclass in both cases. The class also receives dialog
 * clicks and stores the chosen font name.
 */
package jp.wellavio.remotelinkfiles.ui;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import jp.wellavio.appinformation.AppInformation;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseActivity;
import jp.wellavio.remotelinkfiles.common.widget.ColorPickerDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.SelectBottomSheetDialog;
import jp.wellavio.remotelinkfiles.test.speed.SpeedMeasurementActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.localfiler.DownloadExplorerActivity;
import jp.wellavio.remotelinkfiles.ui.setting.SettingActivity;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public abstract class ToolbarBaseActivity extends BaseActivity implements DialogListener {

    /**
     * Also the key for the tap-rate check and the tag for the dialogs shown here.
     */
    public static final String TAG = "ToolbarBaseActivity";

    public static final int REQCODE_SELECT_FOLDER = 9404;
    public static final int REQCODE_CHANGE_THEME = 9405;
    public static final int REQCODE_CHANGE_FONT = 9406;

    /**
     * Package launched by onNetworkChk and used in its store link.
     */
    private static final String NETWORK_CHECKER_PACKAGE_NAME = "jp.wellavio.homenetworkchk";

    /**
     * Registered with the back dispatcher only on API 36 and later.
     */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    /**
     * These three views stay null until initToolbar or initBackToolbar runs.
     */
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 36 back goes to the dispatcher callback instead of onBackPressed.
        // onBackFragment then runs on every back stack change, pushes included, because that path
        // schedules no delayed call after a pop.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.setOnBackListener(getOnBackInvokedDispatcher(), this::handleBackAction);
            getSupportFragmentManager().addOnBackStackChangedListener(this::onBackFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback added in onCreate under the same API check, before the activity
        // is torn down.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.removeOnBackListener(getOnBackInvokedDispatcher());
        }
        super.onDestroy();
    }

    protected ActionBarDrawerToggle initToolbar() {
        return initToolbar(getString(R.string.app_name));
    }

    protected ActionBarDrawerToggle initToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer);
        navDrawer = findViewById(R.id.navigation_drawer);

        // Layouts missing any of the three views get no toolbar setup and a null toggle, so
        // callers must handle null.
        if (toolbar == null || drawer == null || navDrawer == null) {
            return null;
        }

        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setBackgroundColor(Utils.getColorFromAttr(this, R.attr.colorPrimary));

        clearMenu();

        // The toggle makes the navigation icon open the drawer. syncState matches the icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Runs on every setup, so the Realm clear and speed test items are hidden each time the
        // toolbar is initialised.
        disableDebugFunc();

        navDrawer.setNavigationItemSelectedListener(menuItem -> {

            //短時間のイベントを制御
            if (!Utils.validateUniqueAction(TAG, 300)) return false;

            // Taps rejected by the check above return before the drawer is closed.
            switch (menuItem.getItemId()) {

                case R.id.menu_clear_realm: {
                    RealmUtils.clearAll();
                    Utils.errorDlg(this, "", "Realmデータクリアしました", TAG);
                }

                break;
                case R.id.menu_speed_test: {
                    onSpeedTest();
                }
                break;
                case R.id.menu_network_chk: {
                    onNetworkChk();
                }
                break;
                case R.id.menu_notification: {
                    onNotice();
                }
                break;
                case R.id.menu_download_files: {

                    Intent downloadsIntent;
                    //ダウンロードデバイス選択
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        // 0 opens the system Downloads screen; any other value opens the folder
                        // stored in preferences as a DocumentFile.
                        final int downloadPlace = PrefUtils.loadDownloadDevice(getApplicationContext());
                        if (downloadPlace == 0) {
                            downloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        } else {
                            // ダウンロードに設定したデバイスを表示
                            try {
                                DocumentFile directory;
                                // isAccessSDRLF decides which of the two stored folders is used.
                                if (PrefUtils.isAccessSDRLF(getApplicationContext())) {
                                    directory = PrefUtils.loadWriteableDownloadFile(getApplicationContext());
                                } else {
                                    directory = PrefUtils.loadDownloadFileAsDocumentFile(getApplicationContext());
                                }
                                downloadsIntent = new Intent(Intent.ACTION_VIEW, directory.getUri());
                            } catch (ExistFolderException e) {
                                Utils.errorDlg(this, getString(R.string.not_folder_error), TAG);
                                // This break leaves the switch, so no activity starts, but the
                                // drawer below still closes.
                                break;
                            }
                        }
                    } else {
                        // Before Android 11 the app's own explorer lists the downloads.
                        downloadsIntent = new Intent(this, DownloadExplorerActivity.class);
                    }
                    startActivity(downloadsIntent);
                }
                break;
                case R.id.menu_setting: {
                    onSetting();
                }
                break;
                case R.id.menu_manual: {
                    onManual("");
                }
                break;
            }

            //ドロワーを閉じる
            drawer.closeDrawer(Gravity.START);

            // Returning false leaves the tapped item unhighlighted in the drawer.
            return false;
        });

        return toggle;
    }

    private void disableDebugFunc() {
        navDrawer.getMenu().findItem(R.id.menu_clear_realm).setVisible(false);
        navDrawer.getMenu().findItem(R.id.menu_speed_test).setVisible(false);
    }

    /**
     * Resolves the theme's colorPrimary attribute to a resource id, because the three-argument
     * form takes a color resource id. The logo is hidden even when that overload returns early.
     */
    public void initBackToolbar(String title) {

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        initBackToolbar(title, R.drawable.ic_arrow_back, typedValue.resourceId);

        findViewById(R.id.logo).setVisibility(View.GONE);

    }

    /**
     * Unlike initToolbar it adds no drawer toggle and no menu listener; instead, the navigation
     * icon calls the subclass's navigationOnClickListener.
     */
    public void initBackToolbar(String title, int iconResId, int backgroundResId) {
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer);
        navDrawer = findViewById(R.id.navigation_drawer);

        if (toolbar == null || drawer == null || navDrawer == null) {
            return;
        }

        toolbar.setNavigationIcon(iconResId);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setBackgroundColor(Utils.getColor(getApplicationContext(), backgroundResId));
        toolbar.setNavigationOnClickListener(view -> navigationOnClickListener());
        clearMenu();
    }

    public void clearMenu() {

        // Does nothing while no toolbar has been found yet.
        if (toolbar == null || toolbar.getMenu() == null) return;

        this.toolbar.getMenu().clear();
    }

    public void onNotice() {
        AppInformation appInformation = new AppInformation(this);
        // Only the URL matters here: a non-null URL opens in the in-app web view, and null shows
        // an error toast. The new-information flag is ignored.
        appInformation.isExistNewInformationNoUpdate((isExistNewInformation, urlFound) -> {
            if (urlFound != null) {
                Intent intent = new Intent(this, CommonWebViewActivity.class);
                Timber.d(urlFound);
                intent.putExtra("KEY_URL", urlFound);
                intent.putExtra("KEY_TITLE", getString(R.string.menu_notification));
                startActivity(intent);

            } else {
                Utils.showLongToast(this, R.string.webview_error);
            }
        });
    }

    public void onNetworkChk() {

        final PackageManager pm = getPackageManager();
        // Any exception while launching the checker, such as when it is not installed and no
        // launch intent is found, falls to the dialog that offers to install it.
        try {
            startActivity(pm.getLaunchIntentForPackage(NETWORK_CHECKER_PACKAGE_NAME));
        } catch (Exception e) {
            new MaterialDialog.Builder(this)
                    .content(R.string.not_install_home_network_checker)
                    .positiveText(R.string.btn_install)
                    .negativeText(R.string.btn_cancel)
                    .onPositive((d, action) -> {
                        final Intent installIntent = new Intent("android.intent.action.VIEW");
                        installIntent.setData(Uri.parse("market://details?id=" + NETWORK_CHECKER_PACKAGE_NAME));
                        startActivity(installIntent);
                    }).show();
        }


    }

    /**
     * html is appended to the manual base URL, so an empty string opens the base URL itself.
     */
    public void onManual(String html) {

        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("KEY_URL", Consts.getManualUrl() + html);
        intent.putExtra("KEY_TITLE", getString(R.string.menu_manual));
        startActivity(intent);
    }

    public void onSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    public void onThemeChange() {
        ColorPickerDialogFragment newFragment = ColorPickerDialogFragment.newInstance("テーマカラーを選択してください");
        // There is no target fragment; only the request code identifies this dialog.
        newFragment.setTargetFragment(null, ToolbarBaseActivity.REQCODE_CHANGE_THEME);
        newFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Toasts the stored font name, or the default label when none is stored. It then opens the
     * font sheet with REQCODE_CHANGE_FONT, the code that onDialogClicked handles.
     */
    private void onChangeFont() {

        Utils.showLongToast(this, "現在：" + PrefUtils.loadString(this, "KEY_FONT_NAME", "デフォルト"));
        SelectBottomSheetDialog bottomSelectDialog = SelectBottomSheetDialog.newInstance(R.layout.dialog_bottom_font, 0);
        bottomSelectDialog.setTargetFragment(null, REQCODE_CHANGE_FONT);
        bottomSelectDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * super is not called, so the default finish never runs here. From API 36 this does nothing,
     * because the dispatcher callback handles back.
     */
    @Override
    public void onBackPressed() {

        if (Build.VERSION.SDK_INT < 36) {
            handleBackAction();
        }
    }

    /**
     * An open drawer takes the back action and nothing else happens.
     */
    private void handleBackAction() {

        if (this.drawer != null && this.drawer.isDrawerOpen(Gravity.START)) {
            this.drawer.closeDrawer(Gravity.START);
            return;
        }

        // Below API 36, backFragment also schedules onBackFragment. From 36, the back stack
        // listener added in onCreate calls it after the pop.
        if (Build.VERSION.SDK_INT < 36) {
            backFragment();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Finishes the activity when no fragment is left to pop.
     */
    public void backFragment() {

        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }

        // popBackStack only enqueues the pop, so onBackFragment runs on the UI thread after a 100
        // ms sleep on a separate thread, giving the pop time to be applied first.
        fragmentManager.popBackStack();

        /*遅延実行*/
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Timber.w(e);
            }
            runOnUiThread(this::onBackFragment);
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs the chosen folder's URI; nothing is stored.
        if (requestCode == REQCODE_SELECT_FOLDER && resultCode == RESULT_OK) {
            if (data != null) {
                Timber.d("uri:" + data.getData());
            }
        }
    }

    /**
     * Called when the navigation icon set by initBackToolbar is tapped.
     */
    abstract protected void navigationOnClickListener();

    /**
     * Called after a pop below API 36, and after every back stack change from API 36.
     */
    abstract protected void onBackFragment();

    // 下部シートのクリック
    @Override
    public void onDialogClicked(int requestCode, int result, View view, Bundle args) {

        Timber.d("font changed req:" + requestCode + ", ret:" + result + " v:" + view);

        // Only REQCODE_CHANGE_FONT is handled; other request codes, the theme picker's included,
        // are ignored.
        switch (requestCode) {
            case REQCODE_CHANGE_FONT:

                // result is the id of the tapped sheet row, mapped to a font file name, and font0
                // stores an empty name. An unmatched id saves nothing, but the message below is
                // still shown with the current font.
                switch (result) {
                    case R.id.sheet_layout_font0: PrefUtils.saveString(this, "KEY_FONT_NAME", ""); break;
                    case R.id.sheet_layout_font1: PrefUtils.saveString(this, "KEY_FONT_NAME", "sawarabi-gothic-medium.ttf"); break;
                    case R.id.sheet_layout_font2: PrefUtils.saveString(this, "KEY_FONT_NAME", "HigashiOme-Gothic-1.3i.ttf"); break;
                    case R.id.sheet_layout_font3: PrefUtils.saveString(this, "KEY_FONT_NAME", "Nasu-Regular-20141215.ttf"); break;
                    case R.id.sheet_layout_font4: PrefUtils.saveString(this, "KEY_FONT_NAME", "NasuM-Regular-20141215.ttf"); break;
                    case R.id.sheet_layout_font5: PrefUtils.saveString(this, "KEY_FONT_NAME", "07LogoTypeGothic-Condense.ttf"); break;
                    case R.id.sheet_layout_font6: PrefUtils.saveString(this, "KEY_FONT_NAME", "font_1_kokugl_1.15_rls.ttf"); break;
                    case R.id.sheet_layout_font7: PrefUtils.saveString(this, "KEY_FONT_NAME", "07LogoTypeGothic7.ttf"); break;
                    case R.id.sheet_layout_font8: PrefUtils.saveString(this, "KEY_FONT_NAME", "GenJyuuGothic-Normal.ttf"); break;
                    case R.id.sheet_layout_font9: PrefUtils.saveString(this, "KEY_FONT_NAME", "rounded-mgenplus-1c-regular.ttf"); break;
                    case R.id.sheet_layout_font10: PrefUtils.saveString(this, "KEY_FONT_NAME", "Koruri-Regular.ttf"); break;
                    case R.id.sheet_layout_font11: PrefUtils.saveString(this, "KEY_FONT_NAME", "kiloji_b.ttf"); break;
                    case R.id.sheet_layout_font12: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-1p-light.ttf"); break;
                    case R.id.sheet_layout_font13: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-1p-thin.ttf"); break;
                    case R.id.sheet_layout_font14: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-2p-light.ttf"); break;
                    case R.id.sheet_layout_font15: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-2p-thin.ttf"); break;
                    case R.id.sheet_layout_font16: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-1p-regular.ttf"); break;
                    case R.id.sheet_layout_font17: PrefUtils.saveString(this, "KEY_FONT_NAME", "mplus-2p-regular.ttf"); break;
                    case R.id.sheet_layout_font18: PrefUtils.saveString(this, "KEY_FONT_NAME", "font_1_honokamin.ttf"); break;
                    case R.id.sheet_layout_font19: PrefUtils.saveString(this, "KEY_FONT_NAME", "ipaexm.ttf"); break;
                }

                // Reads the stored name back into a message saying the font takes effect only
                // after the app is fully stopped and restarted.
                DialogFragment.Builder builder = new DialogFragment.Builder(this);
                builder.tag(TAG).message("アプリを完全に停止後、再起動で有効になります\nフォント：" +
                        PrefUtils.loadString(this, "KEY_FONT_NAME", "デフォルト"))
                        .negative("")
                        .show();

                break;

        }

    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {

    }

    public void onSpeedTest() {

        // A missing current directory, or the root path, is treated as not logged in and shows an
        // error dialog instead of opening the speed test.
        if (StateUtils.getCurrentDirectory() == null || StateUtils.getCurrentDirectory().contentEquals("/")) {
            Utils.errorDlg(this, "ログインしてから実行してください", TAG);
        } else {
            Intent intent = new Intent(this, SpeedMeasurementActivity.class);
            startActivity(intent);
        }
    }
}
