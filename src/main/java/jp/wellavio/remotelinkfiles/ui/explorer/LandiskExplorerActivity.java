/*
 * Hosts the folder browser for one logged-in NAS and coordinates three kinds of shared state.
 * StateUtils holds the session, the current directory, the edit mode (0 off, 1 selecting, 2 copy,
 * 3 move), the selection and the filter. The view model holds the device name, the login id, the
 * folder paths in back-stack order and the reconnect flag, and the fragment manager holds one
 * DirectoryFragment per stacked folder, the front one found by container id. User actions change
 * that state, then refresh the front folder and the views through updateFolderViews and
 * showEditMode. The music service is bound from onStart to onStop and reports back through
 * broadcasts.
 */
package jp.wellavio.remotelinkfiles.ui.explorer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.CommunicateCommand;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.FileInfoDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.SelectBottomSheetDialog;
import jp.wellavio.remotelinkfiles.databinding.ActivityLandiskExplorerBinding;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.service.MusicBroadcastReceiver;
import jp.wellavio.remotelinkfiles.service.MusicControl;
import jp.wellavio.remotelinkfiles.service.MusicReceiverListener;
import jp.wellavio.remotelinkfiles.service.MusicService2;
import jp.wellavio.remotelinkfiles.ui.ToolbarBaseActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.ExecutorHolder;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.RequestHolder;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.ServiceHolder;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.CopyOrMoveFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.DeleteFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.DownloadFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExternalLauncherFragment2;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.NewFolderFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationListener;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationException;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationName;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.RenameFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ShareFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.SortBottomDialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.UploadFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.tag.TagDialogFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.FileOperationBottomSheet;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.LandiskExplorerToolbar;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.MusicBottomSheet;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.ShowModeSwitch;
import jp.wellavio.remotelinkfiles.ui.top.TopActivity;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.ui.webview.RemoteUiActivity;
import jp.wellavio.remotelinkfiles.ui.webview.WebShareActivity;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import timber.log.Timber;

/**
 * The explorer of one NAS, started by TopActivity after a login (KEY_SESSION, and the folder to
 * open from a partner app under KEY_FOTOCLIP_PATH) or by the music notification (NOTIFICATION).
 * Folders are stacked DirectoryFragments, one back-stack entry per folder named by its path (paths
 * end with "/", the share list is "/"). The toolbar, the show-mode bar, the operation sheet and the
 * music sheet act on the front folder; operations run as headless fragments that report back
 * through OperationListener.
 */
public class LandiskExplorerActivity extends ToolbarBaseActivity implements
        DirectoryFragment.FileListListener, DirectoryFragment.MusicStartListener,
        RequestHolder, ExecutorHolder, ServiceHolder, OperationListener,
        TagDialogFragment.TagFragmentListener,
        LandiskExplorerToolbar.OnMenuItemClickListener, ShowModeSwitch.OnChangeShowModeListener,
        FileOperationBottomSheet.OnSelectOperationListener, MusicBottomSheet.OnActionListener,
        MusicReceiverListener {

    /**
     * Also the fragment tag of the sort and add sheets and the prefix of every error-dialog tag
     * here, e.g. TAG + "readdir".
     */
    public static final String TAG = "LandiskExplorerActivity";
    /**
     * The session handed over at login; when absent, onCreate keeps the session StateUtils already
     * holds.
     */
    public static final String KEY_SESSION = "KEY_SESSION";

    // DirectoryFragment starts the picture and video viewers under this code
    private static final int ACTIVITY_REQCODE_PICTURE = 1002;
    /**
     * Codes are grouped by the callback they return through: 1002 to 1005 in onActivityResult,
     * 4301 to 4303 in onDialogClicked, 4304 in onRequestPermissionsResult, so within each group
     * they must stay distinct.
     */
    private static final int REQCODE_PICK_FILES = 1003;
    private static final int REQCODE_PICK_FOLDER = 1004;
    private static final int REQCODE_SCANSNAP = 1005;
    private static final int REQCODE_SORT = 4301;
    private static final int REQCODE_ADD = 4302;
    private static final int REQCODE_CONNECTION = 4303;
    private static final int PERMISSION_STORAGE_ID = 4304;

    /**
     * The share list's path: the bottom fragment's tag and the first entry of the view model's
     * folder list.
     */
    private static final String ROOT_PATH = "/";
    /**
     * Resolved inside this app's own package by setClassName(this, ...); if no such activity
     * exists the start fails with ActivityNotFoundException, which onSelectAdd catches and logs.
     */
    private static final String SCANSNAP_ACTIVITY = "jp.wellavio.rlfscansnap.MainActivity";

    private ActivityLandiskExplorerBinding binding;
    private LandiskExplorerViewModel viewModel;
    /**
     * Built lazily by getRequest, dropped after a successful reconnect so the next call builds it
     * again, and shut down in onDestroy.
     */
    private RapsRequest request;
    /**
     * One worker thread lent to the folder fragments through getSingleExecutor; shut down in
     * onDestroy.
     */
    private ScheduledExecutorService singleExecutor;
    private MusicControl musicControl;
    /**
     * Both behaviours are created in initSheets, which onCreate runs before anything reads or sets
     * their state.
     */
    private BottomSheetBehavior<View> operationSheet;
    private BottomSheetBehavior<View> musicSheet;
    /**
     * Item count of the front folder as last reported by onSelectCounted; 0 until the first
     * report.
     */
    private int allCount = 0;
    /**
     * Holds the reconnect and logout subscriptions; cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The scanner writes its pages here, the upload takes them from here and deletes the folder
     * when done.
     */
    public static String getScanSnapFolder() {
        // getExternalFilesDir gives null when shared storage is unavailable, so the app's internal
        // files directory is used instead; the ScanSnap folder itself is not created here.
        File root = RLFApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (root == null) {
            root = RLFApplication.getInstance().getFilesDir();
        }
        return new File(root, "ScanSnap").getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLandiskExplorerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Scoped to this activity, so the device name, login id and folder list survive a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(LandiskExplorerViewModel.class);
        singleExecutor = Executors.newSingleThreadScheduledExecutor();
        musicControl = new MusicControl(this);

        // The drawer menu must be in place before initToolbar hides its debug entries.
        binding.navigationDrawer.inflateMenu(R.menu.activity_top_drawer);
        // Empty title for now; updateFolderViews at the end of onCreate sets the device or folder
        // name.
        initToolbar("");
        binding.explorerToolbar.setOnMenuItemClickListener(this);
        binding.showModeSwitch.setOnChangeShowModeListener(this);
        binding.operationSheet.setOnSelectOperationListener(this);
        binding.musicSheet.setOnActionListener(this);
        binding.fabAdd.setOnClickListener(v -> onClickAdd());
        // Must precede showEditMode below, which sets the operation sheet's state.
        initSheets();

        // Each folder's fast scroller follows the app bar, clear of the collapsed sheets.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                // Called for each fragment view created in this activity's manager, including
                // folders restored after recreation; the false flag passed at registration leaves
                // out child fragments' views.
                if (f instanceof DirectoryFragment) {
                    ((DirectoryFragment) f).attachAppBarOnScroller(binding.coordinator, binding.appBar,
                            getResources().getDimensionPixelSize(R.dimen.mini_player_height));
                }
            }
        }, false);

        // On recreation the fragment manager restores the stacked folders itself, so only a fresh
        // start sets the session, resets the folder list to the share list and adds its fragment.
        if (savedInstanceState == null) {
            LoginItemData login = StateUtils.getLoginItemData();
            String session = getIntent().getStringExtra(KEY_SESSION);
            // A session passed in the intent replaces the stored one; without it the stored
            // session is reused.
            StateUtils.init(session != null ? session : StateUtils.getSession());
            // Without saved login data the device name, PIN code and login id stay unset.
            if (login != null) {
                viewModel.setDevName(login.getName());
                viewModel.setPincode(login.getPincode());
                viewModel.setLoginItemId(login.getId());
            }
            viewModel.setDirList(new ArrayList<>());
            viewModel.addDirList(ROOT_PATH);
            // The share list is added without a back-stack entry, so a back-stack count of 0 means
            // it is in front.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.directory_container, newDirectory(ROOT_PATH, false), ROOT_PATH)
                    .commit();
            String fotoPath = getIntent().getStringExtra(TopActivity.KEY_FOTOCLIP_PATH);
            if (fotoPath != null && !fotoPath.isEmpty()) {
                // jumpTo's first push runs executePendingTransactions, so the share list fragment
                // just committed exists before it is hidden.
                jumpTo(fotoPath);
            }
        }
        // Runs on every creation so the toolbar, mode bar, add button and operation sheet match
        // the edit mode and folder StateUtils holds; -1 skips re-initialising the mode bar.
        showEditMode(StateUtils.isEditMode());
        updateFolderViews(StateUtils.getCurrentDirectory(), -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when a notification tap brings this existing activity back; a fresh start is
        // handled in onStart through getIntent instead.
        if (intent.getBooleanExtra(MusicService2.KEY_CALL_BY_NOTIFICATION, false)) {
            musicSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A playing service is bound again, so the music sheet follows it.
        if (MusicControl.isServiceWorking(this)) {
            musicControl.setReceiver(new MusicBroadcastReceiver(this));
            musicControl.bindService(() -> {
                onMusicConnected();
                if (getIntent().getBooleanExtra(MusicService2.KEY_CALL_BY_NOTIFICATION, false)) {
                    // Removed so that later returns to this screen, without a new notification
                    // tap, do not expand the sheet again.
                    getIntent().removeExtra(MusicService2.KEY_CALL_BY_NOTIFICATION);
                    musicSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        } else {
            // Without a running service there is nothing to bind, and the music sheet stays
            // hidden.
            musicSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the bind in onStart and with the service started by onStartMusic.
        musicControl.unbindService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposes pending reconnect and logout subscriptions before the executor and the request
        // are shut down.
        disposables.clear();
        if (singleExecutor != null) {
            singleExecutor.shutdown();
        }
        if (request != null) {
            request.shutdownExecutor();
        }
        super.onDestroy();
    }

    private void initSheets() {
        operationSheet = BottomSheetBehavior.from(binding.operationSheetLayout);
        operationSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                binding.operationSheet.updateBottomSheetState(newState);
                // Swiping the sheet away ends the selection or the copy.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && (StateUtils.isEditMode() || StateUtils.isCopyOrMoveMode())) {
                    finishEditMode();
                }
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
                binding.operationSheet.setSlideOffset(slideOffset);
            }
        });
        // Peek height follows the title row's height: a title laid out from top 120 to bottom 264
        // leaves 144 px visible when collapsed.
        binding.operationSheet.addOnTitleLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> operationSheet.setPeekHeight(b - t));

        musicSheet = BottomSheetBehavior.from(binding.musicBottomSheet);
        musicSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                binding.musicSheet.updateBottomSheetState(newState);
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
                binding.musicSheet.setSlideOffset(slideOffset);
            }
        });
        binding.musicSheet.addOnTitleLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> musicSheet.setPeekHeight(b - t));

        // Both start hidden; edit mode shows the operation sheet and playback the music sheet.
        operationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        musicSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    // ---------------------------------------------------------------------------------------------
    // Folders
    // ---------------------------------------------------------------------------------------------

    private DirectoryFragment newDirectory(String path, boolean isJumping) {
        // Without saved login data the folder gets an empty user and password.
        LoginItemData login = StateUtils.getLoginItemData();
        return DirectoryFragment.newInstance(path, viewModel.getDevName(),
                login == null ? "" : login.getUser(),
                login == null ? "" : login.getPassword(this), isJumping);
    }

    private DirectoryFragment getDirectory() {
        // Of the fragments in the container, hidden ones included, this is the most recently
        // added, i.e. the front folder; operation fragments are added by tag only and never match.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.directory_container);
        return fragment instanceof DirectoryFragment ? (DirectoryFragment) fragment : null;
    }

    /**
     * The folder left is only hidden: it keeps its list and scroll position for back.
     */
    private void pushDirectory(String path, boolean isJumping) {
        FragmentManager fm = getSupportFragmentManager();
        // Runs commits still pending, e.g. the share list added in onCreate or the previous push
        // of a jump, so getDirectory sees the real front folder and hides it.
        fm.executePendingTransactions();
        FragmentTransaction transaction = fm.beginTransaction();
        DirectoryFragment current = getDirectory();
        if (current != null) {
            transaction.hide(current);
        }
        // The path is both the fragment's tag and its back-stack name.
        transaction.add(R.id.directory_container, newDirectory(path, isJumping), path)
                .addToBackStack(path)
                .commit();
        // Keeps the view model's folder list in step with the back stack; onBackFragment trims it
        // again.
        viewModel.addDirList(path);
    }

    /**
     * Opens a folder with every folder above it on the back stack; only the last one loads now
     * (it is the current directory), the others when back returns to them.
     */
    private void jumpTo(String path) {
        // Normalises to a leading and trailing slash: "Music/2020" becomes "/Music/2020/".
        if (!path.startsWith("/")) path = "/" + path;
        if (!path.endsWith("/")) path = path + "/";
        // The jumping flag is set only while the pushes below run.
        viewModel.setJumping(true);
        StateUtils.setCurrentDirectory(path);
        // Each slash after the first ends one ancestor: for "/Music/2020/" the loop pushes
        // "/Music/" and then "/Music/2020/", and for "/" it pushes nothing.
        for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
            pushDirectory(path.substring(0, i + 1), true);
        }
        viewModel.setJumping(false);
        binding.showModeSwitch.initState();
        updateFolderViews(path, -1);
    }

    /**
     * Title, select button and mode bar for the front folder. showMode -1 derives the mode from the
     * folder.
     */
    private void updateFolderViews(String path, int showMode) {
        String title = viewModel.getDevName();
        if (path != null && !ROOT_PATH.equals(path)) {
            // The title is the last path segment: "/Music/2020/" trims to "/Music/2020" and shows
            // "2020"; the share list and a null path keep the device name.
            String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            title = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        }
        binding.explorerToolbar.setTitle(title);
        // Selecting is off at the share list and when no folder is known.
        binding.explorerToolbar.setSelectEnabled(path != null && !ROOT_PATH.equals(path));
        if (showMode >= 0) {
            binding.showModeSwitch.initState(showMode);
        }
        updateAddButton();
    }

    /**
     * Adding needs a folder (not the share list) and no selection, copy or search going on.
     */
    private void updateAddButton() {
        // Reads the current directory from StateUtils, so callers set it before calling.
        boolean canAdd = !ROOT_PATH.equals(StateUtils.getCurrentDirectory()) && !StateUtils.isEditMode()
                && !StateUtils.isCopyOrMoveMode() && !binding.showModeSwitch.isSearchMode();
        binding.fabAdd.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMoveDir(String fromPath, String toPath, boolean toFolder) {
        Timber.d("onMoveDir %s -> %s", fromPath, toPath);
        DirectoryFragment current = getDirectory();
        if (current != null) {
            // The listing still running in the folder being left is cancelled before the next one
            // starts.
            current.cancelRequest();
        }
        if (toFolder) {
            // From a tag list straight into a folder: the stack is rebuilt from the share list.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The folder list is reset to match, then jumpTo rebuilds both the stack and the list.
            viewModel.setDirList(new ArrayList<>());
            viewModel.addDirList(ROOT_PATH);
            jumpTo(toPath);
            return;
        }
        // Only a trailing slash is added here, e.g. "/Music" becomes "/Music/".
        String path = toPath.endsWith("/") ? toPath : toPath + "/";
        // Set before updateFolderViews, whose add-button check reads it.
        StateUtils.setCurrentDirectory(path);
        pushDirectory(path, false);
        binding.showModeSwitch.initState();
        updateFolderViews(path, -1);
    }

    /**
     * Back closes the expanded music sheet, the search and the selection before it leaves a folder.
     */
    @Override
    public void backFragment() {
        if (musicSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            musicSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        // An expanded operation sheet is collapsed in the same way, before the selection is ended.
        if (operationSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            operationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        if (StateUtils.isEditMode()) {
            finishEditMode();
            return;
        }
        if (binding.showModeSwitch.isSearchMode()) {
            binding.showModeSwitch.setSearchMode(false);
            return;
        }
        leaveFolder();
    }

    private void leaveFolder() {
        DirectoryFragment current = getDirectory();
        // The share list has no back-stack entry, so only a stacked folder's listing is cancelled.
        if (current != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            current.cancelRequest();
        }
        super.backFragment();
    }

    /**
     * The folder shown again reloads from the local store when it was loaded, else (stacked by a
     * jump, or restored) from the NAS.
     */
    @Override
    protected void onBackFragment() {
        DirectoryFragment current = getDirectory();
        if (current == null) {
            return;
        }
        // After a pop the revealed fragment becomes the current directory.
        StateUtils.setCurrentDirectory(current.getPath());
        if (current.isLoaded()) {
            current.refreshWithoutRequest(true);
        } else {
            current.refresh();
        }
        ArrayList<String> dirList = viewModel.getDirList();
        // Trims the folder list after the revealed path: back from "/Music/2020/" to "/Music/"
        // turns ["/", "/Music/", "/Music/2020/"] into ["/", "/Music/"]; a path not in the list
        // leaves it unchanged. A new list is made because subList is only a view.
        int index = dirList.indexOf(current.getPath());
        if (index >= 0) {
            viewModel.setDirList(new ArrayList<>(dirList.subList(0, index + 1)));
        }
        // The folder's own show mode is restored on the mode bar.
        updateFolderViews(current.getPath(), current.getShowMode());
    }

    @Override
    protected void navigationOnClickListener() {
        backFragment();
    }

    // ---------------------------------------------------------------------------------------------
    // DirectoryFragment.FileListListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onGetDir(String path) {
        Timber.d("onGetDir %s", path);
        // A folder under the front one (the share list behind a jump) may finish later.
        if (path.equals(StateUtils.getCurrentDirectory())) {
            updateFolderViews(path, -1);
        }
    }

    @Override
    public void onRefresh() {
        DirectoryFragment current = getDirectory();
        if (current != null) {
            current.refresh();
        }
    }

    /**
     * A folder that the NAS refuses to list (gone, no permission) is left again.
     */
    @Override
    public void onReadDirError(RapsException e, String path) {
        // An exception without a message gets the not-found text.
        String message = e.getMessage() == null || e.getMessage().isEmpty()
                ? getString(R.string.result_display_err_not_found) : e.getMessage();
        Utils.errorDlg(this, "", message, TAG + "readdir");
        // Left only when the failing folder is still in front and is not the share list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && path.equals(StateUtils.getCurrentDirectory())) {
            leaveFolder();
        }
    }

    /**
     * The connection is lost: OK connects again (a new tunnel and session) and reloads the folder.
     */
    @Override
    public void onError(Throwable e) {
        Timber.w(e);
        // The checking flag allows one dialog or reconnect at a time; it is cleared by the
        // dialog's buttons, its cancel and each outcome of reconnect.
        if (viewModel.isChecking() || isFinishing()) {
            return;
        }
        viewModel.setChecking(true);
        new DialogFragment.Builder(this)
                .requestCode(REQCODE_CONNECTION)
                .tag(TAG + "connection")
                .message(R.string.cannot_connect_internet)
                .positive(R.string.btn_ok)
                .negative(R.string.btn_cancel)
                .cancelable(false)
                .showWithAllowStateLoss();
    }

    private void reconnect() {
        LoginItemData login = StateUtils.getLoginItemData();
        // Without login data there is nothing to reconnect with; the flag is released so a later
        // error can ask again.
        if (login == null) {
            viewModel.setChecking(false);
            return;
        }
        // Connection state goes to connecting, then to connected or unconnected by the outcome.
        StateUtils.setConnecting();
        disposables.add(new CommunicateCommand(getApplicationContext()).connect(login)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    viewModel.setChecking(false);
                    StateUtils.setConnected();
                    // The tunnel may have new ports: the request is built again on next use.
                    if (request != null) {
                        request.shutdownExecutor();
                    }
                    request = null;
                    // Reloads the front folder over the new connection.
                    onRefresh();
                }, throwable -> {
                    Timber.w(throwable);
                    viewModel.setChecking(false);
                    StateUtils.setUnconnected();
                    Utils.errorDlg(this, "", getString(R.string.cannot_connect_internet), TAG + "reconnect");
                }));
    }

    @Override
    public void onLaunchExternal(String path) {
        addOperation(ExternalLauncherFragment2.newInstance(path), ExternalLauncherFragment2.TAG);
    }

    /**
     * May come from a worker thread (select all).
     */
    @Override
    public void onSelectCounted(int selectCount, int allCount) {
        runOnUiThread(() -> {
            // allCount is written here on the UI thread, where all its readers run.
            this.allCount = allCount;
            binding.operationSheet.setSelectedCount(selectCount, allCount);
            // True while some items remain unselected, e.g. 3 of 10; false at 10 of 10.
            binding.explorerToolbar.setCheckState(selectCount < allCount);
        });
    }

    @Override
    public void onEditModeChanged(boolean enabled) {
        setEditMode(enabled);
    }

    @Override
    public void onOptionClicked() {
        operationSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * A listing cancelled before anything came is left.
     */
    @Override
    public void onCancel() {
        // At the share list there is no folder to leave.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            leaveFolder();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Edit mode: 1 selecting, 2/3 copy/move after the sheet's copy or move
    // ---------------------------------------------------------------------------------------------

    private void setEditMode(boolean enabled) {
        // Enabling sets mode 1; disabling keeps 2 or 3 while a copy or move is pending, else 0, so
        // a pending copy survives the selection ending.
        StateUtils.setEditMode(enabled ? 1 : (StateUtils.isCopyOrMoveMode() ? StateUtils.getEditMode() : 0));
        if (!enabled) {
            StateUtils.clearSelectItem();
        }
        DirectoryFragment current = getDirectory();
        if (current != null) {
            // Only the front folder is switched.
            current.setEditEnabled(enabled);
        }
        showEditMode(enabled);
    }

    /**
     * The activity's part: toolbar colour and buttons, mode bar, add button, operation sheet.
     */
    private void showEditMode(boolean enabled) {
        binding.explorerToolbar.setEditMode(enabled);
        binding.toolbar.setBackgroundColor(enabled ? Utils.getColor(this, R.color.colorAccent) : Color.WHITE);
        // The mode bar fades out while selecting and back in afterwards.
        binding.showModeSwitch.fade(!enabled, true);
        updateAddButton();
        if (enabled) {
            // Shows the current selection against the last reported total.
            binding.operationSheet.setSelectedCount(StateUtils.getSelectCount(), allCount);
            operationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (!StateUtils.isCopyOrMoveMode()) {
            operationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void finishEditMode() {
        // finishCopy runs before setEditMode(false), whose mode choice and sheet hiding read
        // isCopyOrMoveMode.
        if (StateUtils.isCopyOrMoveMode()) {
            StateUtils.finishCopy();
        }
        setEditMode(false);
    }

    // ---------------------------------------------------------------------------------------------
    // Toolbar and show-mode bar
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClickSelect() {
        setEditMode(true);
    }

    @Override
    public void onClickCheck(boolean checkAll) {
        DirectoryFragment current = getDirectory();
        if (current != null) {
            // checkAll true selects every item of the front folder, false clears them.
            current.updateSelectAll(checkAll);
        }
    }

    @Override
    public void onPopupItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                onRefresh();
                break;
            case R.id.menu_remote_ui:
                Intent intent = new Intent(this, RemoteUiActivity.class);
                // The NAS's remote UI page is its HTTPS endpoint followed by remoteui2.
                intent.putExtra("KEY_URL", StateUtils.getConnectingLandiskData().getHttpsEndPoint() + "remoteui2");
                intent.putExtra("KEY_TITLE", getString(R.string.action_remote_ui));
                intent.putExtra("KEY_MODE_DIALOG", false);
                intent.putExtra("KEY_EX_BROWSER", false);
                intent.putExtra("KEY_CAN_ZOOM", false);
                intent.putExtra(RemoteUiActivity.KEY_LOGIN_ITEM_DATA_ID, viewModel.getLoginItemId());
                startActivity(intent);
                break;
            case R.id.menu_logout:
                logout();
                break;
        }
    }

    /**
     * Ends the session on the NAS and goes back to the account list.
     */
    private void logout() {
        String session = StateUtils.getSession();
        // Logs out on an IO thread; doFinally runs on success, error or disposal, so the session
        // entry is dropped, the state set unconnected and the activity finished whether or not the
        // NAS answered.
        disposables.add(RapsObservable.logout(getRequest(), session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    RLFApplication.getInstance().sessionList.remove(viewModel.getLoginItemId());
                    StateUtils.setUnconnected();
                    finish();
                })
                .subscribe(ok -> Timber.d("logout %s", ok), Timber::w));
    }

    @Override
    public void onClickSort() {
        SortBottomDialogFragment dialog = SortBottomDialogFragment.newInstance();
        // No target fragment: the request code routes the answer to onDialogClicked here.
        dialog.setTargetFragment(null, REQCODE_SORT);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClickSize(int tileSize) {
        // Stored in StateUtils first, then the front folder redraws with it.
        StateUtils.setTileSize(tileSize);
        DirectoryFragment current = getDirectory();
        if (current != null) {
            current.updateTileSize();
        }
    }

    @Override
    public void onShowModeChanged(int showMode) {
        DirectoryFragment current = getDirectory();
        if (current != null) {
            current.updateShowType(showMode);
        }
    }

    @Override
    public void onSearchModeChanged(boolean isFiltering) {
        updateAddButton();
    }

    @Override
    public void onSearchTextChanged(String searchString) {
        // The same text reported again causes no reload.
        if (searchString.equals(StateUtils.getFilter())) {
            return;
        }
        StateUtils.updateFilter(searchString);
        DirectoryFragment current = getDirectory();
        if (current != null) {
            // Reloaded from the local store, not the NAS.
            current.refreshWithoutRequest(false);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Adding: new folder, files, a folder, scanner pages
    // ---------------------------------------------------------------------------------------------

    private void onClickAdd() {
        if (!Utils.validateUniqueAction(TAG, 300L)) {
            return;
        }
        // The list offered depends on whether scanning is enabled in the preferences.
        SelectBottomSheetDialog dialog = SelectBottomSheetDialog.newInstance(
                PrefUtils.loadScanSnapEnabled() ? R.layout.dialog_bottom_add_scansnap : R.layout.dialog_bottom_add, 0);
        // The tapped row's id comes back as which in onDialogClicked under REQCODE_ADD and goes to
        // onSelectAdd.
        dialog.setTargetFragment(null, REQCODE_ADD);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    private void onSelectAdd(int id) {
        switch (id) {
            case R.id.sheet_layout_new_folder:
                addOperation(NewFolderFragment.newInstance(), "NewFolderFragment");
                break;
            case R.id.sheet_layout_upload_file:
                // Any type, several at once; the chosen documents come back in onActivityResult
                // under REQCODE_PICK_FILES.
                Intent files = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                files.addCategory(Intent.CATEGORY_OPENABLE);
                files.setType("*/*");
                files.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(files, REQCODE_PICK_FILES);
                break;
            case R.id.sheet_layout_upload_folder:
                // A whole folder tree; its URI returns under REQCODE_PICK_FOLDER.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQCODE_PICK_FOLDER);
                break;
            case R.id.sheet_layout_scansnap:
                // The scanner screens answer with the pages they wrote into the folder given.
                Intent scan = new Intent().setClassName(this, SCANSNAP_ACTIVITY);
                // The extras ask the scanner screen to upload and tell it where to write its
                // pages, the folder getScanSnapFolder names.
                scan.putExtra("RLF_upload", true);
                scan.putExtra("RLF_folder", getScanSnapFolder());
                try {
                    startActivityForResult(scan, REQCODE_SCANSNAP);
                } catch (android.content.ActivityNotFoundException e) {
                    Timber.w(e);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_REQCODE_PICTURE:
                // The viewer deleted or tagged something.
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
            case REQCODE_PICK_FILES:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> uris = new ArrayList<>();
                    // Several picks arrive as ClipData; a single pick may come only through
                    // getData.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            uris.add(data.getClipData().getItemAt(i).getUri().toString());
                        }
                    } else if (data.getData() != null) {
                        uris.add(data.getData().toString());
                    }
                    if (!uris.isEmpty()) {
                        addOperation(UploadFragment.newInstance(uris), "UploadFragment");
                    }
                }
                break;
            case REQCODE_PICK_FOLDER:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri tree = data.getData();
                    // Persists the read grant on the tree beyond this result, for the upload that
                    // walks it afterwards.
                    getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    addOperation(UploadFragment.newInstanceForFolder(tree.toString()), "UploadFragment");
                }
                break;
            case REQCODE_SCANSNAP:
                // The scanner names its pages, or the folder holding them.
                ArrayList<String> pages = new ArrayList<>();
                if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("RLF_filename") != null) {
                    for (String name : data.getStringArrayListExtra("RLF_filename")) {
                        // listFiles gives null for a path that is not a readable folder, which is
                        // then taken as a page; a folder contributes its direct files only, not
                        // its subfolders.
                        File[] inFolder = new File(name).listFiles();
                        if (inFolder == null) {
                            pages.add(name);
                        } else {
                            for (File page : inFolder) {
                                if (page.isFile()) pages.add(page.getPath());
                            }
                        }
                    }
                }
                if (!pages.isEmpty()) {
                    addOperation(UploadFragment.newInstance(pages, true), "UploadFragment");
                }
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Operation sheet
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onSelectOperation(View v) {
        switch (v.getId()) {
            case R.id.bottom_sheet_layout:
            case R.id.sheet_btn_more:
                // The title row and the more button both toggle between collapsed and expanded.
                operationSheet.setState(operationSheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                        ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.sheet_btn_select:
                // Selects all when any item is unselected, e.g. 3 of 10, and clears all at 10 of
                // 10.
                onClickCheck(StateUtils.getSelectCount() < allCount);
                break;
            case R.id.sheet_btn_abort:
                finishEditMode();
                break;
            case R.id.sheet_layout_copy:
            case R.id.sheet_layout_move:
                // The sheet has moved the selection into the copy list; the folders can now be
                // browsed to the target.
                if (StateUtils.getCopyCount() > 0) {
                    // 2 marks a copy and 3 a move; with nothing in the copy list the tap is
                    // ignored.
                    StateUtils.setEditMode(v.getId() == R.id.sheet_layout_copy ? 2 : 3);
                    // Ends selecting and clears the selection but keeps mode 2 or 3, since
                    // setEditMode keeps a pending copy.
                    setEditMode(false);
                    // Collapsed rather than hidden, so paste stays at hand while browsing to the
                    // target.
                    operationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.sheet_layout_paste:
            case R.id.sheet_btn_paste:
                addOperation(CopyOrMoveFragment.newInstance(), CopyOrMoveFragment.TAG);
                break;
            case R.id.sheet_btn_new_folder:
                addOperation(NewFolderFragment.newInstance(), "NewFolderFragment");
                break;
            case R.id.sheet_layout_rename:
                addOperation(RenameFragment.newInstance(), RenameFragment.TAG);
                break;
            case R.id.sheet_layout_launch:
                addOperation(ExternalLauncherFragment2.newInstance(), ExternalLauncherFragment2.TAG);
                break;
            case R.id.sheet_layout_download:
            case R.id.sheet_btn_download:
                download();
                break;
            case R.id.sheet_layout_share_app:
                addOperation(ShareFragment.newInstance(), "ShareFragment");
                break;
            case R.id.sheet_layout_share_user:
                shareToUser();
                break;
            case R.id.sheet_layout_delete:
            case R.id.sheet_btn_delete:
                addOperation(DeleteFragment.newInstance(), DeleteFragment.TAG);
                break;
            case R.id.sheet_layout_info:
                // Info and the debug dump both need exactly one selected item.
                if (StateUtils.getSelectCount() == 1) {
                    FileInfoDialogFragment info = FileInfoDialogFragment.newInstance(StateUtils.getSelectItems().get(0), false);
                    info.setTargetFragment(null, -1);
                    info.show(getSupportFragmentManager(), FileInfoDialogFragment.TAG);
                }
                break;
            case R.id.sheet_layout_debug:
                if (StateUtils.getSelectCount() == 1) {
                    PathRealm pathRealm = RealmUtils.getPath(StateUtils.getSelectItems().get(0));
                    if (pathRealm != null) {
                        Utils.errorDlg(this, "debug", pathRealm.toDebugString(), TAG + "debug");
                    }
                }
                break;
        }
    }

    private void download() {
        // Below API 30 the download folder needs the storage permission first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || Utils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", true, PERMISSION_STORAGE_ID) == Utils.PERMISSION_PERMIT) {
            // Reached at once from API 30 on, or below it when the permission is already granted;
            // otherwise onRequestPermissionsResult starts the download once it is granted.
            addOperation(DownloadFragment.newInstanceDefault(), "DownloadFragment");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_ID && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addOperation(DownloadFragment.newInstanceDefault(), "DownloadFragment");
        }
    }

    /**
     * The NAS's time-limited share page, posted the session and one pathlist per selected item.
     */
    private void shareToUser() {
        StringBuilder post = new StringBuilder("session=").append(StateUtils.getSession());
        for (String path : StateUtils.getSelectItems()) {
            // Each path is fully encoded, slashes included: "/Music/a b.mp3" becomes
            // "%2FMusic%2Fa%20b.mp3".
            post.append("&pathlist=").append(Uri.encode(path));
        }
        Intent intent = new Intent(this, WebShareActivity.class);
        // The share page is the HTTPS endpoint plus the NAS's time-limit URL.
        intent.putExtra("KEY_URL", StateUtils.getConnectingLandiskData().getHttpsEndPoint()
                + StateUtils.getConnectingLandiskData().getTlimiturl());
        intent.putExtra("KEY_TITLE", getString(R.string.sheet_action_share));
        intent.putExtra("KEY_MODE_DIALOG", false);
        intent.putExtra("KEY_EX_BROWSER", false);
        intent.putExtra("KEY_CAN_ZOOM", false);
        intent.putExtra("KEY_POST_DATA", post.toString());
        startActivity(intent);
    }

    private void addOperation(Fragment fragment, String tag) {
        // Headless: added by tag only, outside the folder container and the back stack. State loss
        // is allowed because result callbacks such as onActivityResult can arrive before the
        // activity is resumed.
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    // ---------------------------------------------------------------------------------------------
    // OperationListener
    // ---------------------------------------------------------------------------------------------

    private boolean changesFolder(String tag) {
        // Operations that change folder contents; share, download and launching report back
        // without a reload and leave the selection as it is.
        switch (tag) {
            case "NewFolderFragment":
            case RenameFragment.TAG:
            case CopyOrMoveFragment.TAG:
            case DeleteFragment.TAG:
            case "UploadFragment":
                return true;
            default:
                return false;
        }
    }

    /**
     * A changed folder is reloaded. An operation that ran (not one cancelled, e.g. at its
     * confirmation) ends the selection, and a paste the copy.
     */
    private void afterOperation(String tag, boolean ran) {
        // A finished paste always ends the copy; another finished change ends a selection only if
        // one is active. E.g. a completed delete in mode 1 ends selecting, while a cancelled one
        // keeps it but still reloads the folder.
        if (ran && (CopyOrMoveFragment.TAG.equals(tag) || (changesFolder(tag) && StateUtils.isEditMode()))) {
            finishEditMode();
        }
        if (changesFolder(tag)) {
            onRefresh();
        }
    }

    @Override
    public void onOperationComplete(String tag) {
        Timber.d("onOperationComplete %s", tag);
        afterOperation(tag, true);
    }

    @Override
    public void onOperationNext(String tag) {
    }

    @Override
    public void onOperationError(String tag, Throwable e) {
        Timber.d("onOperationError %s %s", tag, e.getMessage());
        // A certificate problem shows only its own message; no reload or mode change follows.
        if (ExternalLauncherFragment2.TAG_NOT_ADJUST_NAS_CERTIFICATE.equals(tag)) {
            Utils.errorDlg(this, "", e.getMessage(), TAG + tag);
            return;
        }
        StringBuilder message = new StringBuilder(getString(R.string.fail_to_operation, OperationName.getOperationName(tag)));
        // Only these exceptions add their message to the generic failure text.
        if (e instanceof RapsException || e instanceof OperationException) {
            message.append("\n").append(e.getMessage());
        }
        Utils.errorDlg(this, "", message.toString(), TAG + tag);
        // A failed operation counts as run, so an active selection ends and a changed folder
        // reloads.
        afterOperation(tag, true);
    }

    @Override
    public void onOperationCancel(String tag) {
        afterOperation(tag, false);
    }

    /**
     * The NAS's certificate is not trusted yet: the system installer is offered it.
     */
    public void installCertificate() {
        // Posted to the UI thread, so callers may be on a worker thread; with no certificate
        // intent nothing is started.
        runOnUiThread(() -> {
            Intent intent = SslUtils.getCertificateIntent();
            if (intent != null) {
                startActivity(intent);
            } else {
                Timber.d("no certificate to install");
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onDialogClicked(int requestCode, int which, View view, Bundle args) {
        switch (requestCode) {
            case REQCODE_SORT:
                // Only the positive answer re-sorts, reloading from the local store.
                if (which == DialogInterface.BUTTON_POSITIVE && getDirectory() != null) {
                    getDirectory().refreshWithoutRequest(true);
                }
                break;
            case REQCODE_ADD:
                onSelectAdd(which);
                break;
            case REQCODE_CONNECTION:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // OK reconnects; cancel releases the checking flag so a later error can ask
                    // again.
                    reconnect();
                } else {
                    viewModel.setChecking(false);
                }
                break;
            default:
                super.onDialogClicked(requestCode, which, view, args);
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle args) {
        if (requestCode == REQCODE_CONNECTION) {
            viewModel.setChecking(false);
        }
    }

    @Override
    public void callTagDialogHelp(String anchor) {
        callHelp(anchor);
    }

    // ---------------------------------------------------------------------------------------------
    // Music
    // ---------------------------------------------------------------------------------------------

    @Override
    public RapsRequest getRequest() {
        // Built on first use from the shared OkHttp client and the connecting NAS's endpoint; if
        // that data is missing or invalid, the exception is logged and null is returned, and the
        // next call tries again.
        if (request == null) {
            try {
                request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
            } catch (NullPointerException | IllegalArgumentException e) {
                Timber.w(e);
            }
        }
        return request;
    }

    @Override
    public ScheduledExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    @Override
    public IMusicService getService() {
        return musicControl == null ? null : musicControl.getService();
    }

    /**
     * Plays the folder's playable music from the tapped file on, in the background service.
     */
    @Override
    public void onStartMusic(String path, String name) {
        // The folder's playable music items, in the order the playlist will use.
        List<PathRealm> list = RealmUtils.getPlayableMusicPathListCopied(path);
        int position = 0;
        // The start is the first item whose name matches; with no match playback starts at
        // position 0, the first item.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).realmGet$name().equals(name)) {
                position = i;
                break;
            }
        }
        final int start = position;
        // Runs once the service is connected; ExistFolderException shows an error dialog instead
        // of playing, and the sheet is updated either way.
        MusicControl.ServiceConnectedCallback play = () -> {
            try {
                musicControl.setPlayListAndPlay(list, start, true);
            } catch (ExistFolderException e) {
                Utils.errorDlg(this, getString(R.string.not_folder_error), TAG);
            }
            onMusicConnected();
        };
        // A running, bound service plays at once; otherwise the receiver is set and the service
        // started, and play runs when it connects.
        if (MusicControl.isServiceWorking(this) && getService() != null) {
            play.onConnected();
        } else {
            musicControl.setReceiver(new MusicBroadcastReceiver(this));
            musicControl.startService(play);
        }
    }

    private void onMusicConnected() {
        // Only a hidden sheet is raised to collapsed; an expanded one stays open.
        if (musicSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            musicSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        binding.musicSheet.setPlayList();
        binding.musicSheet.updatePlayingState(true);
    }

    @Override
    public void onPlayMusic(String nasPath) {
        // The broadcast's path, null if none was sent, names the track now playing.
        binding.musicSheet.setCurrentMediaInfo(nasPath);
        binding.musicSheet.setPlayList();
        binding.musicSheet.updatePlayingState(false);
        if (musicSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            musicSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onEndMusic() {
        // Playback ended: the sheet is hidden and the service unbound until the next onStartMusic
        // or onStart.
        musicSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        musicControl.unbindService();
    }

    @Override
    public void onUpdateMusic() {
        binding.musicSheet.updatePlayingState(false);
    }

    @Override
    public void onAction(View view) {
        if (view.getId() == R.id.mini_controller_layout) {
            musicSheet.setState(musicSheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                    ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onPlayListClick(PathRealm fileData) {
        // MusicBottomSheet plays the tapped row itself.
    }
}
