/*
 * Receives shared content URIs from the launching intent and lets the user pick a folder to upload
 * them into. The intent's URIs are collected into the view model. A landisk chooser fragment is
 * shown first, and each login or directory selection pushes a new directory chooser onto the back
 * stack while the view model's current directory tracks the path. Back navigation pops one stack
 * entry and trims the last path segment, and the toolbar buttons are enabled by whether the
 * current directory is empty, the root or deeper. Upload and new-folder operations run as overlay
 * fragments that report back through the operation callbacks.
 */
package jp.wellavio.remotelinkfiles.ui.receive;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.EdgeToEdgeHelper;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseActivity;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.ActivityReceiveFileBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.NewFolderFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationListener;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationName;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.UploadFragment;
import jp.wellavio.remotelinkfiles.ui.receive.fragment.BaseChooserFragment;
import jp.wellavio.remotelinkfiles.ui.receive.fragment.DirectoryChooserFragment;
import jp.wellavio.remotelinkfiles.ui.receive.fragment.LandiskChooserFragment;
import jp.wellavio.remotelinkfiles.ui.receive.listener.ConnectionHolder;
import jp.wellavio.remotelinkfiles.ui.receive.listener.OnMoveDirectoryListener;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class ReceiveFileActivity extends BaseActivity implements DialogListener,
        OnMoveDirectoryListener, OperationListener, ConnectionHolder {
    public static final String TAG = "ReceiveFileActivity";

    /**
     * Request code of the registration-needed dialog; clicking that dialog finishes the activity
     * in onDialogClicked.
     */
    private static final int REQCODE_FINISH = 8904;
    /**
     * Only compared in onActivityResult, where a RESULT_OK result with this code shows the
     * registration-complete dialog.
     */
    private static final int ACTIVITY_REQ_CODE_REGISTER = 1;

    private ActivityReceiveFileBinding binding;
    private ReceiveFileViewModel viewModel;
    /**
     * Bridges the platform back-invoked dispatcher on SDK 36 and later; it is registered in
     * onCreate and removed in onDestroy.
     */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    /**
     * Created lazily by getSingleExecutor, shut down in onDestroy, and recreated if found shut
     * down.
     */
    private ScheduledExecutorService singleExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityReceiveFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        EdgeToEdgeHelper.INSTANCE.applySafeAreaForAndroid15OrLater(binding.layout, getWindow(), true);

        viewModel = new ViewModelProvider(this).get(ReceiveFileViewModel.class);

        overridePendingTransition(R.anim.activity_open_enter_fade, R.anim.activity_close_exit_fade);
        getWindow().setStatusBarColor(Utils.getColor(getApplicationContext(), R.color.translucent));
        Intent intent = getIntent();
        // Paths are read from the intent only on first creation, not after a restore, so a
        // recreated activity keeps whatever the view model already holds.
        if (intent != null && savedInstanceState == null) {
            Timber.d("intent:" + getIntent().toString());
            if (intent.getClipData() != null) {
                // Multi-item shares arrive as ClipData; each item with a URI is added in its
                // string form.
                for (int i1 = 0; i1 < intent.getClipData().getItemCount(); i1 += 1) {
                    ClipData.Item item = intent.getClipData().getItemAt(i1);
                    if (item != null && item.getUri() != null) {
                        viewModel.addPath(item.getUri().toString());
                    }
                }
            }
            if(intent.getData()!=null){
                // The data URI is skipped if ClipData already supplied it, so one file is not
                // queued twice.
                if(!viewModel.getPaths().contains(intent.getData().toString())){
                    viewModel.addPath(intent.getData().toString());
                }

            }
        }

        // With nothing to upload the activity closes before init, so no fragment or button
        // listener is set up.
        if(viewModel.getPaths().isEmpty()){
            Utils.showToast(this, R.string.err_upload_file_not_found);
            finish();
            return;
        }

        // Clears any back stack and sets the current directory to empty, which hides the path
        // label and disables upload, new-folder and refresh.
        init();


        // On restore the fragment manager re-creates the existing fragments, so the first chooser
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LandiskChooserFragment.newInstance(),
                            "LandiskChooserFragment").commit();
        }


        binding.btnOk.setOnClickListener(it -> onClickUpload());
        binding.btnCancel.setOnClickListener(it -> onClickCancel());
        binding.btnBack.setOnClickListener(it -> onClickBack());
        binding.btnNewFolder.setOnClickListener(it -> onClickNewFolder());
        binding.btnRefresh.setOnClickListener(it -> onClickRefresh());
        // On SDK 36 and later back is handled through the dispatcher and onBackPressed does
        // nothing; the callback pops one level, or finishes at the top.
        if (Build.VERSION.SDK_INT >= 36 ) {
            onBackActionListener.setOnBackListener(getOnBackInvokedDispatcher(), () -> {
                if (!prevFragment()) {
                    finish();
                }
            });
        }

    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping inclusively with a null name removes every back-stack entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        updateCurrentDir("");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the visible chooser each time the activity becomes visible.
        onClickRefresh();
    }

    @Override
    protected void onDestroy() {
        if (singleExecutor != null) {
            // shutdown lets queued tasks finish but accepts no new ones.
            singleExecutor.shutdown();
        }
        if (Build.VERSION.SDK_INT >= 36 ) {
            onBackActionListener.removeOnBackListener(getOnBackInvokedDispatcher());
        }
        super.onDestroy();
    }

    private void setUploadEnabled(boolean enabled) {
        binding.btnOk.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% opacity; new-folder and refresh use the same pattern
        // below.
        binding.btnOk.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void setNewFolderEnabled(boolean enabled) {
        binding.btnNewFolder.setEnabled(enabled);
        binding.btnNewFolder.setAlpha(enabled ? 1.0f : 0.3f);
    }

    private void setRefreshEnabled(boolean enabled) {
        binding.btnRefresh.setEnabled(enabled);
        binding.btnRefresh.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Shows the upload overlay for all collected paths into the current directory; the button is
     * only enabled below a landisk's root.
     */
    public void onClickUpload() {
        if (viewModel.getPaths().isEmpty()) {
            return;
        }
        UploadFragment newFragment =
                UploadFragment.newInstance(viewModel.getSession(), viewModel.getCurrentDir(), viewModel.getPaths());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added over R.id.layout without a back-stack entry, so the chooser and back stack stay
        // untouched; the tag is what onOperationComplete switches on.
        ft.add(R.id.layout, newFragment, "UploadFragment");
        ft.commit();
    }

    public void onClickCancel() {
        finish();
    }

    /**
     * Goes up one level, or closes the activity when the back stack is empty and the landisk
     * chooser is showing.
     */
    public void onClickBack() {
        if (!prevFragment()) {
            finish();
        }
    }

    public void onClickNewFolder() {
        Timber.d("onClickNewFolder");
        NewFolderFragment newFragment =
                NewFolderFragment.newInstance(viewModel.getSession(), viewModel.getCurrentDir());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout, newFragment, "NewFolderFragment");
        ft.commit();
    }

    public void onClickRefresh() {
        Timber.d("refresh");
        final Fragment frag = getCurrentFragment();
        // Only chooser fragments can refresh; any other fragment in the container is ignored.
        if (frag instanceof BaseChooserFragment) {
            ((BaseChooserFragment) frag).refresh();
        }
    }

    /**
     * Restores login item, landisk and key from StateUtils and the session from the application's
     * session map keyed by login id, then opens the root.
     */
    @Override
    public void onLogin() {
        viewModel.setLoginItem(StateUtils.getLoginItemData());
        viewModel.setLandisk(StateUtils.getConnectingLandiskData());
        viewModel.setSession(RLFApplication.getInstance().sessionList.get(viewModel.getLoginItem().getId()));
        viewModel.setKey(StateUtils.getKey());
        Timber.d("onLogin1 path:/");
        nextFragment("/");
    }

    @Override
    public void onLogin(LoginItemData loginItemData, ConnectingLandiskData connectingLandiskData, String session) {
        StateUtils.setConnectingLandiskData(connectingLandiskData);
        StateUtils.setLoginItemData(loginItemData);
        StateUtils.setSession(session);

        Rl3UtilPinCode pinCode = new Rl3UtilPinCode(loginItemData.getPincode());


        viewModel.setKey(pinCode.strKey);
        viewModel.setLoginItem(loginItemData);
        viewModel.setLandisk(connectingLandiskData);
        viewModel.setSession(session);
        Timber.d("onLogin2 path:/");
        nextFragment("/");
    }


    @Override
    public void onMoveDir(String path) {
        Timber.d("onMoveDir path:" + path);
        // Appends the chosen name plus a trailing slash to the current directory, e.g. "/docs/"
        // and "a" give "/docs/a/"; this relies on the current directory ending in "/".
        nextFragment(viewModel.getCurrentDir() + path + "/");
    }

    @Override
    public void onBackDir() {
        prevFragment();
    }

    @Override
    public void onEmpty() {
        // Non-cancelable; its button carries REQCODE_FINISH, so pressing it closes the activity.
        new DialogFragment.Builder(this).requestCode(REQCODE_FINISH).tag(TAG)
                .title(R.string.title_pls_register_landisk)
                .message(getString(R.string.msg_pls_register_landisk, getString(R.string.app_name)))
                .cancelable(false).negative("").show();
    }

    @Override
    public void onBackPressed() {
        // Below SDK 36 this is the back handler; from 36 on the dispatcher callback set in
        // onCreate handles back instead.
        if (Build.VERSION.SDK_INT < 36 ) {
            if (!prevFragment()) {
                super.onBackPressed();
            }
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void nextFragment(String path) {
        Timber.d("nextFragment path:" + path);
        // Wrapped in runOnUiThread so callers on other threads can use it; the directory is
        // updated before the chooser for that path replaces the container on a new back-stack
        // entry.
        runOnUiThread(() -> {
            updateCurrentDir(path);
            FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
            trs.addToBackStack(null);
            trs.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The tag includes the path, so each level's fragment has a distinct tag.
            trs.replace(R.id.container, DirectoryChooserFragment.newInstance(path), "DirectoryChooserFragment" + path);
            trs.commit();
        });
    }

    /**
     * Returns false without changing anything when the back stack is empty, letting callers finish
     * the activity instead.
     */
    private boolean prevFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean is_prev = false;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String currentDir = viewModel.getCurrentDir();
            String path;
            // From the root "/" (or empty), going back returns to the landisk chooser, marked by
            // the empty path.
            if (currentDir.isEmpty() || currentDir.equals("/")) {
                path = "";
            } else {
                // Drops the trailing slash, then cuts at the last remaining slash: "/docs/a/"
                // becomes "/docs/a" then "/docs/"; "/docs/" becomes "/docs" then "/".
                currentDir = currentDir.substring(0, currentDir.length() - 1);
                path = currentDir.substring(0, currentDir.lastIndexOf("/")) + "/";
            }
            updateCurrentDir(path);
            fragmentManager.popBackStack();
            is_prev = true;
        }
        return is_prev;
    }

    /**
     * Three states: empty is the landisk chooser, "/" is a landisk's root, anything else is a
     * folder inside it. Upload and new-folder work only in a folder; refresh works in the root and
     * in folders.
     */
    private void updateCurrentDir(String path) {
        viewModel.setCurrentDir(path);
        if (!path.isEmpty() && !path.equals("/")) {   // landisk or folder
            binding.currentDir.setVisibility(View.VISIBLE);
            // The label is the login item's name followed by the path, e.g. name "NAS" and
            // "/docs/" show "NAS/docs/".
            binding.currentDir.setText(viewModel.getLoginItem().getName() + path);

            setUploadEnabled(true);
            setNewFolderEnabled(true);
            setRefreshEnabled(true);
        } else {
            if (path.isEmpty()) {
                binding.currentDir.setVisibility(View.GONE);
                setRefreshEnabled(false);
            } else {
                binding.currentDir.setVisibility(View.VISIBLE);
                binding.currentDir.setText(viewModel.getLoginItem().getName() + path);

                setRefreshEnabled(true);
            }
            setUploadEnabled(false);
            setNewFolderEnabled(false);
        }
        // Back-button state depends on the directory just stored, so it is updated last.
        updateBackBtn();
    }

    @Override
    public void onOperationNext(String tag) {
    }

    @Override
    public void onOperationComplete(String tag) {
        // A finished new folder reloads the listing; any tag other than the two below is ignored.
        switch (tag) {
            case "NewFolderFragment":
                onClickRefresh();
                break;
            case "UploadFragment":
                runOnUiThread(() -> {
                    Utils.showToast(this, R.string.upload_completed);

                    // The 500 ms delay lets the completion toast appear before the activity
                    // finishes.
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 500);

                });
                break;
        }
    }

    @Override
    public void onOperationCancel(String tag) {
    }

    @Override
    public void onOperationError(String tag, Throwable throwable) {
        // The message names the failed operation from its tag; only RapsException details are
        // appended on a new line, and the dialog tag is TAG plus the operation tag.
        String mes = getString(R.string.fail_to_operation, OperationName.getOperationName(tag));
        StringBuilder sb = new StringBuilder(mes);
        if (throwable instanceof RapsException) {
            sb.append("\n").append(throwable.getMessage());
        }
        Utils.errorDlg(this, "", sb.toString(), TAG + tag);
    }

    @Override
    public void finish() {
        // Applies the fade animation on every close, including those triggered by dialogs and back
        // navigation.
        super.finish();
        overridePendingTransition(R.anim.activity_open_enter_fade, R.anim.activity_close_exit_fade);
    }

    @Override
    public void setSession(String session) {
        viewModel.setSession(session);
    }

    @Override
    public String getSession() {
        return viewModel.getSession();
    }

    @Override
    public LoginItemData getLoginItem() {
        return viewModel.getLoginItem();
    }

    @Override
    public ConnectingLandiskData getConnectingLandisk() {
        return viewModel.getLandisk();
    }

    @Override
    public String getKey() {
        return viewModel.getKey();
    }

    @Override
    public ScheduledExecutorService getSingleExecutor() {
        // A shut-down executor accepts no tasks, so a fresh single-thread one replaces it; tasks
        // run one at a time in submission order.
        if (singleExecutor == null || singleExecutor.isShutdown() || singleExecutor.isTerminated()) {
            singleExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return singleExecutor;
    }

    @Override
    public void onDialogClicked(int requestCode, int choice, View checkboxView, Bundle args) {
        // Any other request code is ignored.
        if (requestCode == REQCODE_FINISH) {
            finish();
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQ_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            // The registered login item comes back as a Serializable extra keyed
            // "LOGIN_ITEM_DATA".
            final LoginItemData loginItemData = (LoginItemData) data.getSerializableExtra("LOGIN_ITEM_DATA");
            saveLoginData(loginItemData);
        }
    }

    /**
     * Only shows a completion dialog titled with the item's name; nothing is stored here, and it
     * is skipped while the activity is finishing.
     */
    private void saveLoginData(LoginItemData loginItemData) {
        if (!isFinishing()) {
            new DialogFragment.Builder(this)
                    .message(R.string.msg_register_complete)
                    .title(loginItemData.getName())
                    .negative("").show();
        }
    }

    private void updateBackBtn() {
        // Back is disabled only at the landisk chooser (empty path), where there is no level to
        // return to; a gray tint marks disabled, the accent tint enabled.
        if (viewModel.getCurrentDir().isEmpty()) {
            binding.btnBack.setEnabled(false);
            binding.btnBack.setColorFilter(Utils.getColor(getApplicationContext(), R.color.selected_gray));
        } else {
            binding.btnBack.setEnabled(true);
            binding.btnBack.setColorFilter(Utils.getColor(getApplicationContext(), R.color.colorAccent));
        }
    }
}
