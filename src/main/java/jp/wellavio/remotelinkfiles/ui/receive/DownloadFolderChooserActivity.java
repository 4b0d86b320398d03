/*
 * Lets the user walk through external storage one folder at a time and returns the chosen folder
 * path in the result extra KEY_DOWNLOAD_FOLDER. Each level is a DownloadFolderChooserFragment:
 * moving down pushes a new one onto the back stack and moving up pops it. currentDir mirrors the
 * top fragment's directory and ends in a slash, and updateCurrentDir keeps the path label and back
 * button in step with it. The caller sets the title, the OK-button text and whether folder
 * creation is offered through intent extras.
 */
package jp.wellavio.remotelinkfiles.ui.receive;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import icepick.State;

import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseActivity;
import jp.wellavio.remotelinkfiles.common.widget.InputDialogFragment;
import jp.wellavio.remotelinkfiles.ui.receive.fragment.BaseChooserFragment;
import jp.wellavio.remotelinkfiles.ui.receive.fragment.DownloadFolderChooserFragment;
import jp.wellavio.remotelinkfiles.ui.receive.listener.OnMoveDirectoryListener;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class DownloadFolderChooserActivity
        extends BaseActivity
        implements OnMoveDirectoryListener, DialogListener {
    public static final String TAG = "ReceiveFileActivity";
    public final static String KEY_DOWNLOAD_FOLDER = "KEY_DOWNLOAD_FOLDER";
    public final static String KEY_DESCRIPTION = "KEY_DESCRIPTION";
    public final static String KEY_TEXT_BTN_OK = "KEY_TEXT_BTN_OK";
    public final static String KEY_MKDIR_ENABLED = "KEY_MKDIR_ENABLED";

    private final static int REQCODE_MKDIR = 5110;

    /**
     * Kept across recreation, because the fragment manager restores the folder back stack and
     * currentDir must stay in step with it.
     */
    @State String currentDir = "";
    @State String description = "";
    @State String strBtnOk = "";
    @State boolean isMkdirEnabled = true;

    @BindView(R.id.title) TextView title;
    @BindView(R.id.current_dir) TextView tvCurrent;
    @BindView(R.id.btn_back) ImageButton btnBack;
    @BindView(R.id.btn_refresh) ImageButton btnRefresh;
    @BindView(R.id.btn_new_folder) ImageButton btnNewFolder;
    @BindView(R.id.btn_cancel) TextView btnCancel;
    @BindView(R.id.btn_ok) TextView btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        // Must run before the views are touched below, and it also wires the @OnClick methods.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.activity_open_enter_fade, R.anim.activity_close_exit_fade);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utils.getColor(getApplicationContext(), R.color.translucent));
        }

        Intent intent = getIntent();
        // Extras are read only on first creation; on recreation the fields keep their saved
        // values. A missing extra leaves the default, for example mkdir enabled.
        if (savedInstanceState == null && intent != null) {
            if (intent.hasExtra(KEY_DESCRIPTION)) {
                this.description = intent.getStringExtra(KEY_DESCRIPTION);
            }
            if (intent.hasExtra(KEY_TEXT_BTN_OK)) {
                this.strBtnOk = intent.getStringExtra(KEY_TEXT_BTN_OK);
            }
            if (intent.hasExtra(KEY_MKDIR_ENABLED)) {
                this.isMkdirEnabled = intent.getBooleanExtra(KEY_MKDIR_ENABLED, true);
            }
        }

        // A blank description or button text keeps the text set in the layout.
        if (!StringUtils.nullOrBlank(description)) {
            title.setText(description);
        }

        if (!StringUtils.nullOrBlank(strBtnOk)) {
            btnOk.setText(strBtnOk);
        }

        btnNewFolder.setVisibility(isMkdirEnabled ? View.VISIBLE : View.GONE);

        // The first fragment is added without a back stack entry, so backing out of the starting
        // folder finishes the activity instead of popping.
        if (savedInstanceState == null) {
            updateCurrentDir(Environment.getExternalStorageDirectory().getPath()+"/");

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DownloadFolderChooserFragment.newInstance(currentDir), "DownloadFolderChooserFragment")
                    .commit();
        } else {
            // On recreation no fragment is added; only the label and back button are redrawn for
            // the saved path.
            updateCurrentDir(currentDir);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads the visible folder listing each time the activity comes to the front.
        onClickRefresh();
    }

    @OnClick(R.id.btn_ok)
    public void onClickDownload() {
        // The returned path keeps its trailing slash.
        Intent result = new Intent();
        result.putExtra(KEY_DOWNLOAD_FOLDER, currentDir);
        setResult(RESULT_OK,result);
        finish();
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        finish();
    }

    @OnClick(R.id.btn_back)
    public void onClickBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_new_folder)
    public void onClickNewFolder() {
        InputDialogFragment dialog =
                InputDialogFragment.newInstance(getString(R.string.title_input_folder_name));
        // Only the request code matters here; onDialogClicked checks it to tell this dialog's
        // answer from others.
        dialog.setTargetFragment(null, REQCODE_MKDIR);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @OnClick(R.id.btn_refresh)
    public void onClickRefresh() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseChooserFragment) {
            ((BaseChooserFragment)fragment).refresh();
        }
    }

    @Override
    public void onMoveDir(String dir) {
        // dir is a name inside the current folder; for example, Music under /storage/emulated/0/
        // gives /storage/emulated/0/Music/.
        nextFragment(currentDir+dir+"/");
    }

    @Override
    public void onBackDir() {
        prevFragment();
    }

    @Override
    public void onBackPressed() {
        // Pops one folder level while the back stack has entries; back closes the screen only at
        // the starting folder.
        if (!prevFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEmpty() {
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * currentDir is updated before the transaction, and the tag includes the path so each level's
     * fragment has its own tag.
     */
    private void nextFragment(String currentDir) {
        updateCurrentDir(currentDir);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, DownloadFolderChooserFragment.newInstance(currentDir), "DownloadFolderChooserFragment"+currentDir)
                .commit();
    }

    /**
     * Returns false when the back stack is empty, so the caller can fall back to the default back
     * handling.
     */
    private boolean prevFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            String parentDir = "";
            if (currentDir != null && !currentDir.isEmpty() && !currentDir.equals("/")) {
                // Worked trace: /storage/emulated/0/Music/ loses its trailing slash, is cut at the
                // last remaining slash and gets the slash back, giving /storage/emulated/0/. An
                // empty or root path yields an empty parent, which updateCurrentDir ignores.
                String tmpDir = currentDir.substring(0, currentDir.length()-1);
                parentDir = tmpDir.substring(0, tmpDir.lastIndexOf("/")) + "/";
            }
            updateCurrentDir(parentDir);

            manager.popBackStack();
            return true;
        }
        return false;
    }

    private void updateCurrentDir(String currentDir) {
        // Blank values are dropped, so currentDir, the label and the back button stay as they
        // were.
        if (!StringUtils.nullOrBlank(currentDir)) {
            this.currentDir = currentDir;
            tvCurrent.setText(currentDir);
            updateBackBtn();
        }
    }

    @Override
    public void finish() {
        // Applies the fade after every finish, so OK, cancel and back all close the screen the
        // same way.
        super.finish();
        overridePendingTransition(R.anim.activity_open_enter_fade, R.anim.activity_close_exit_fade);
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogin(LoginItemData loginItemData, ConnectingLandiskData connectingLandiskData, String pathName) {
    }

    @Override
    public void onDialogClicked(int requestCode, int resultCode, View dialog, Bundle args) {
        // Acts only when the mkdir dialog reports RESULT_OK and hands back its EditText. The
        // folder is created through the visible chooser fragment, which is refreshed on success; a
        // failure shows an error dialog naming the folder.
        if (requestCode == REQCODE_MKDIR && resultCode == RESULT_OK && dialog instanceof EditText) {
            String value = ((EditText)dialog).getText().toString();
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof DownloadFolderChooserFragment) {
                DownloadFolderChooserFragment chooserFragment = ((DownloadFolderChooserFragment)fragment);
                if (chooserFragment.mkdir(value)) {
                    chooserFragment.refresh();
                } else {
                    Utils.errorDlg(this, "", getString(R.string.err_mkdir, value), TAG);
                }
            }
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {
    }

    /**
     * At the storage root the back button is disabled and grayed, since the chooser goes no
     * higher; anywhere else it is enabled in the accent color.
     */
    private void updateBackBtn() {
        final String rootDir = Environment.getExternalStorageDirectory().getPath()+"/";
        if (currentDir.contentEquals(rootDir)) {
            btnBack.setEnabled(false);
            btnBack.setColorFilter(Utils.getColor(getApplicationContext(), R.color.selected_gray));
        } else {
            btnBack.setEnabled(true);
            btnBack.setColorFilter(Utils.getColor(getApplicationContext(), R.color.colorAccent));
        }
    }
}
