/*
 * Shows a folder's images full screen in a swipeable pager, starting at the file named in the
 * launching intent. onCreate copies the intent extras into the view model on first creation only.
 * It then loads the folder's image list on the Realm handler thread and builds the pager on the UI
 * thread. Bottom-bar buttons and the "more" sheet start operation fragments, which report back
 * through the OperationListener callbacks. Those callbacks update the shared list, the view
 * model's pager position and its changed flag. finish turns that flag into RESULT_OK for the
 * caller.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.viewanimator.ViewAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.EdgeToEdgeHelper;
import jp.wellavio.remotelinkfiles.common.widget.BaseFullscreenActivity;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.FileInfoDialogFragment;
import jp.wellavio.remotelinkfiles.common.widget.SelectBottomSheetDialog;
import jp.wellavio.remotelinkfiles.databinding.ActivityPictureBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.DeleteFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.DownloadFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExternalLauncherFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationException;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationListener;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationName;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ShareFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.tag.TagDialogFragment;
import jp.wellavio.remotelinkfiles.ui.webview.WebShareActivity;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * Implements the dialog, operation, picture-page and tag-dialog listeners so that every child
 * fragment and dialog reports back to this activity.
 */
public class PictureActivity extends BaseFullscreenActivity implements DialogListener, OperationListener,
        PictureFragment.OnActionListener, TagDialogFragment.TagFragmentListener {

    public static final String TAG = "PictureActivity";
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";

    /**
     * Names a subfolder of the app cache directory; onDestroy deletes it together with its
     * contents.
     */
    public static final String CACHE_DIR = TAG;

    /**
     * Shares the value 100 with REQCODE_MORE without clashing, because it is only compared in
     * onRequestPermissionsResult and REQCODE_MORE only in onDialogClicked.
     */
    private static final int PERMISSION_STORAGE_ID = 100;
    private static final int REQCODE_ERROR = 999;
    private static final int REQCODE_MORE = 100;
    private static final int REQCODE_SHARE = 921;
    private static final int REQCODE_TAG = 922;
    private static final int REQCODE_SHARE_URL = 924;
    /**
     * Menu item id that onOptionsItemSelected maps to exif().
     */
    private static final int TAG_MENU_EXIF = 125;
    private static final int CONTAINER_ID = R.id.layout;

    private ActivityPictureBinding binding;
    private PictureActivityViewModel viewModel;

    /**
     * Stays null until the Realm load in onCreate finishes, so getFilePath returns null before
     * then. After a delete, onOperationNext removes entries from it in place.
     */
    List<PathRealm> list;

    boolean isSlideShow = false;

    /**
     * Incremented by every stopSlideShow; a slide-show step posted earlier holds the older value
     * and stops itself.
     */
    int slideShowGeneration = 0;

    RapsRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPictureBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EdgeToEdgeHelper.INSTANCE.applySafeAreaForAndroid15OrLater(binding.layout, getWindow(), false);

        viewModel = new ViewModelProvider(this).get(PictureActivityViewModel.class);

        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));

        // The longer side of the real display is passed to every page, e.g. a 1080x2400 display
        // gives 2400.
        Point point = DisplayUtils.GetRealDspSize(this);

        viewModel.setLength(point.x > point.y ? point.x : point.y);

        if (getIntent() != null) {
            // The view model survives recreation, so the extras are only copied in on first
            // creation and a rotation keeps the current state.
            if (savedInstanceState == null) {
                // initial loading
                viewModel.setPath(getIntent().getStringExtra(KEY_PATH));
                viewModel.setFile(getIntent().getStringExtra(KEY_FILE_NAME));
                viewModel.setUser(getIntent().getStringExtra(KEY_USERNAME));
                viewModel.setPass(getIntent().getStringExtra(KEY_PASSWORD));
                viewModel.setMaxLength(DisplayUtils.getMaximumTextureSize());

                Timber.d("openGL max length : " +  viewModel.getMaxLength());
            }
        }

        // Without a folder or file name the activity stays on the progress layout, with no pager
        // adapter and no bottom-bar handlers.
        if (viewModel.getPath() == null || viewModel.getPath().isEmpty()
                || viewModel.getFile() == null || viewModel.getFile().isEmpty()) {
            // nothing to do

            return;
        }

        getSupportActionBar().setTitle(viewModel.getFile());

        initBottomBar();
        binding.progressLayout.setOnClickListener(v -> onSingleTap());

        // The image list is queried on the Realm handler thread, and all view work is posted back
        // with runOnUiThread.
        RealmUtils.getRealmHandler().post(() -> {
            list = RealmUtils.getImagePathListCopied(viewModel.getPath());

            runOnUiThread(() -> {
                // An empty or failed list result cannot be paged, so the user sees an error toast
                // and the activity closes.
                if (list == null || list.isEmpty()) {
                    Utils.showToast(PictureActivity.this, R.string.err_unexpected);
                    finish();

                    return;
                }

                // Each page is a new PictureFragment built from the shared folder path, the name
                // at that position, the credentials and the size limits.
                FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @NonNull
                    @Override
                    public Fragment getItem(int position) {
                        return PictureFragment.newInstance(viewModel.getPath(), list.get(position).realmGet$name(),
                                viewModel.getUser(), viewModel.getPass(), viewModel.getLength(), viewModel.getMaxLength());
                    }

                    @Override
                    public int getCount() {
                        return list.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return super.getPageTitle(position);
                    }

                    // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a
                    // delete no fragment stays at a position that now belongs to another file.
                    @Override
                    public int getItemPosition(@NonNull Object object) {
                        return POSITION_NONE;
                    }
                };

                // The load may finish after the activity has started finishing; in that case no
                // adapter is attached.
                if (isFinishing()) {
                    return;
                }

                binding.pager.setAdapter(adapter);
                binding.pager.setOffscreenPageLimit(1);
                binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Keeps the view model's position in step with the pager; setTitle and the
                        // delete handling read it.
                        viewModel.setPagerPosition(i);
                        setTitle();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // On first launch the requested file is found by exact name, e.g. list [a.jpg,
                // b.jpg] with file b.jpg selects position 1. If no name matches, the pager stays
                // at 0 and the stored position is left unchanged.
                if (savedInstanceState == null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (viewModel.getFile().equals(list.get(i).realmGet$name())) {
                            viewModel.setPagerPosition(i);

                            binding.pager.setCurrentItem(i);

                            break;
                        }
                    }
                } else {
                    binding.pager.setCurrentItem(viewModel.getPagerPosition());
                }

                // The progress layout is hidden only once the pager is ready; until then it takes
                // taps and forwards them to onSingleTap.
                binding.progressLayout.setVisibility(View.GONE);
            });
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Home closes the viewer. The EXIF item opens the EXIF screen and still falls through to
        // the base handler.
        if (menuItem.getItemId() == android.R.id.home) {
            // 戻るボタン押下
            finish();

            return true;
        } else if (menuItem.getItemId() == TAG_MENU_EXIF) {
            exif();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Stopping first makes any posted slide-show step a no-op instead of moving the pager
        // during teardown.
        stopSlideShow();

        if (request != null) {
            // 実行中のThreadを終了
            request.shutdownExecutor();
        }

        // キャッシュフォルダのファイルを削除
        String pathStr = new StringBuilder(getCacheDir().getPath()).append("/").append(CACHE_DIR)
                .toString();
        File pathDir = new File(pathStr);

        if (pathDir.exists()) {
            FileUtils.deleteFile(pathDir);
        }

        super.onDestroy();
    }

    private void setTitle() {
        ViewPager viewPager = binding.pager;

        if (viewPager != null && viewPager.getAdapter() != null) {
            Timber.d("setTitle");

            PagerAdapter adapter = viewPager.getAdapter();
            Fragment fragment;

            // instantiateItem hands back the fragment for the current position. The title changes
            // only when that fragment reports a non-null file name.
            fragment = (Fragment)adapter.instantiateItem(viewPager, viewModel.getPagerPosition());

            if (fragment instanceof PictureFragment) {
                String fileName = ((PictureFragment)fragment).getFileName();

                if (fileName != null) {
                    getSupportActionBar().setTitle(fileName);
                }
            }
        }
    }

    /**
     * Returns null before the list is loaded, or when the pager index is not below the list size.
     */
    private String getFileName() {
        if (list != null && list.size() > binding.pager.getCurrentItem()) {
            return list.get(binding.pager.getCurrentItem()).realmGet$name();
        } else {
            // nothing to do

            return null;
        }
    }

    private String getFilePath() {
        if (list != null && list.size() > binding.pager.getCurrentItem()) {
            // Appends the name directly to the folder path with no separator, e.g.
            // "/share/photos/" and "a.jpg" give "/share/photos/a.jpg".
            return new StringBuilder(viewModel.getPath()).append(list.get(binding.pager.getCurrentItem()).realmGet$name()).toString();
        } else {
            // nothing to do

            return null;
        }
    }

    private void initBottomBar() {

        binding.bottomBar.setOnActionListener(buttonId -> {
            // Taps rejected by this check are ignored before any button is dispatched.
            if (!Utils.validateUniqueAction(TAG, 200)) {
                return;
            }

            switch (buttonId) {
                case R.id.btn_download:
                    // ダウンロードボタン

                    download();

                    break;
                case R.id.btn_more:
                    // その他ボタン

                    final SelectBottomSheetDialog dialog;

                    // The sheet layout depends on whether user sharing is available; the chosen
                    // item comes back through onDialogClicked under REQCODE_MORE.
                    if (StateUtils.hasShareUserFunc()) {
                        dialog = SelectBottomSheetDialog.newInstance(R.layout.dialog_bottom_gallery_has_func, 1);
                    } else {
                        dialog = SelectBottomSheetDialog.newInstance(R.layout.dialog_bottom_gallery, 1);
                    }

                    dialog.setTargetFragment(null, REQCODE_MORE);
                    dialog.show(getSupportFragmentManager(), TAG);

                    break;
                // Runs the Instagram variant of sharing, whose completion and error are handled by
                // operation id "ShareFragment_instagram".
                case R.id.btn_insta:
                    // 共有ボタン

                    share2App(true);

                    break;
                case R.id.btn_tag:
                    // タグ編集ボタン

                    tag();

                    break;
                case R.id.btn_info:
                    // 情報ボタン

                    info();

                    break;
                case R.id.btn_delete:
                    // 削除ボタン

                    delete();

                    break;
            }
        });
    }

    @Override
    public void onDialogClicked(int dialogId, int viewId, View view, Bundle callBundle) {
        switch (dialogId) {
            case REQCODE_MORE:
                switch (viewId) {
                    case R.id.sheet_layout_delete:
                        // 削除

                        delete();

                        break;
                    case R.id.sheet_layout_launch:
                        // 外部アプリ

                        launch();

                        break;
                    case R.id.sheet_layout_share_app:
                        // アプリ共有

                        share2App(false);

                        break;
                    case R.id.sheet_layout_share_user:
                        // LANDISK共有

                        share2User();

                        break;
                    // Starting a slide show forces full screen, so toggleUi(false) hides the
                    // controls and system bars before the first advance is scheduled.
                    case R.id.sheet_layout_slide_show:
                        // スライドショー

                        if (isSlideShow) {
                            stopSlideShow();
                        } else {
                            viewModel.setFullScreen(true);

                            toggleUi(!viewModel.isFullScreen());
                            initSlideShow();
                        }

                        break;
                }

                break;
            case REQCODE_TAG:
                // タグ編集フラグメントからの返答

                if (viewId == Activity.RESULT_OK) {
                    // A plain OK is not enough here; the file only counts as changed when the
                    // dialog reports that the user edited tags.
                    if (callBundle != null && callBundle.getBoolean("KEY_EDIT_FLAG", false)) {
                        // タグのユーザ操作があった場合は、変更フラグを立てる

                        viewModel.setChanged(true);
                    }
                }

                break;
            case REQCODE_SHARE_URL:
                if (viewId == Activity.RESULT_OK) {
                    final String title = callBundle.getString("KEY_SHARE_TITLE","") ;
                    final String url = callBundle.getString("KEY_SHARE_URL", "");

                    // A blank title or URL cannot be shared, so it is reported as an unexpected
                    // error.
                    if (!StringUtils.nullOrBlank(title) && !StringUtils.nullOrBlank(url)) {
                        share2UserGenic(title,url);
                    } else {
                        showError(new OperationException(getString(R.string.err_unexpected)));
                    }
                }

                break;
        }
    }

    private void download() {
        // From API 30 the download starts without a storage permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Androidバージョンが30以降の場合のみ

            startDownload("");
        } else {
            // Downloads at once only when the permission helper returns 0; otherwise the flow
            // continues in onRequestPermissionsResult under PERMISSION_STORAGE_ID.
            if (Utils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", true, PERMISSION_STORAGE_ID)
                    == 0) {
                startDownload("");
            }
        }
    }

    /**
     * Every shown caller passes an empty directory name. The transaction is committed even if the
     * activity's state has already been saved.
     */
    private void startDownload(String dirName) {
        DownloadFragment fragment = DownloadFragment.newInstanceDefault(dirName, getFilePath());

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout, fragment,
                        "DownloadFragment")
                .commitAllowingStateLoss();
    }

    public void tag() {
        // The tag dialog takes a list, here holding only the current file; its answer comes back
        // under REQCODE_TAG.
        ArrayList<String> pathList = new ArrayList<>();

        pathList.add(getFilePath());

        TagDialogFragment fragment = TagDialogFragment.newInstance(pathList);

        fragment.setTargetFragment(null, REQCODE_TAG);
        fragment.show(getSupportFragmentManager(), TAG);
    }

    public void delete() {
        DeleteFragment fragment = DeleteFragment.newInstance(getFilePath());

        getSupportFragmentManager()
                .beginTransaction()
                .add(CONTAINER_ID, fragment, "DeleteFragment")
                .commit();
    }

    public void info() {
        PathRealm pathRealm = RealmUtils.getPath(getFilePath());
        FileInfoDialogFragment fragment;

        // If the current path has no Realm record, no info dialog is shown.
        if (pathRealm != null) {
            fragment = FileInfoDialogFragment.newInstance(pathRealm.getPath(), false);

            fragment.setTargetFragment(null, -1);
            fragment.show(getSupportFragmentManager(), FileInfoDialogFragment.TAG);
        }
    }

    public void exif() {
        try {
            // Looks up both the stored record and any local download for the current file; either
            // one alone is enough to open the EXIF screen.
            final PathRealm realmLandisk = RealmUtils.getPathCopied(getFilePath());
            final File downloadedFile = RealmUtils.getDownloadedFile(getFilePath());

            Timber.d("exif realm:" + realmLandisk + ", downloaded:" + downloadedFile);

            final Intent intent = new Intent(this, ExifActivity.class);

            if (downloadedFile != null) {
                intent.putExtra("KEY_LOCAL_PATH", downloadedFile.getPath());
            }

            if (realmLandisk != null) {
                intent.putExtra("KEY_LANDISK_PATH", realmLandisk.getPath());
            }

            // getExtras stays null while no path extra has been put, so the screen opens only when
            // at least one source was found.
            if (intent.getExtras() != null) {
                // パスが一つも設定されていない場合は起動しない

                startActivity(intent);
            }
        } catch (ExistFolderException ex) {
            // A folder path makes the lookup throw, and the user is told the target is not a file.
            showError(new OperationException(getString(R.string.not_folder_error)));
        }
    }

    public void launch() {
        ExternalLauncherFragment fragment = ExternalLauncherFragment.newInstance(getFilePath());

        getSupportFragmentManager()
                .beginTransaction()
                .add(CONTAINER_ID, fragment, "ExternalLauncherFragment")
                .commit();
    }

    /**
     * Offers a choice between app sharing and user sharing only when user sharing is available;
     * otherwise it goes straight to app sharing.
     */
    public void share() {
        if (StateUtils.hasShareUserFunc()) {
            final SelectBottomSheetDialog dialog = SelectBottomSheetDialog.newInstance(R.layout.dialog_bottom_share, 1);

            dialog.setTargetFragment(null, REQCODE_SHARE);
            dialog.show(getSupportFragmentManager(), TAG);
        } else {
            // ユーザ共有機能が無い場合は即アプリ共有

            share2App(false);
        }
    }

    public void share2App(boolean insta) {
        ShareFragment fragment = insta ? ShareFragment.newInstagram(getFilePath()) : ShareFragment.newInstance(getFilePath());

        getSupportFragmentManager()
                .beginTransaction()
                .add(CONTAINER_ID, fragment, insta ? "ShareFragment_instagram" : "ShareFragment")
                .commit();
    }

    /**
     * Opens the share page in WebShareActivity. The URL is the connected device's HTTPS endpoint
     * plus its share path.
     */
    public void share2User() {
        String sessionId = StateUtils.getSession();
        String pathList = getFilePath();
        String endPoint = StateUtils.getConnectingLandiskData().getHttpsEndPoint()
                + StateUtils.getConnectingLandiskData().getTlimiturl();

        final Intent intent = new Intent(this, WebShareActivity.class);

        intent.putExtra("KEY_URL", endPoint);
        intent.putExtra("KEY_TITLE", getString(R.string.sheet_action_share));
        intent.putExtra("KEY_MODE_DIALOG", false);
        intent.putExtra("KEY_EX_BROWSER", false);
        intent.putExtra("KEY_CAN_ZOOM", false);
        // The path is URL-encoded for the form body, e.g. "/a b.jpg" becomes "%2Fa%20b.jpg".
        intent.putExtra("KEY_POST_DATA", "session=" + sessionId + "&pathlist=" + Uri.encode(pathList));

        startActivity(intent);
    }

    /**
     * Sends the share URL as plain text through a chooser whose subject carries the app name.
     */
    private void share2UserGenic(String title,String shareURL) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_genic_subject, this.getString(R.string.app_name)));

        try {
            intent.putExtra(Intent.EXTRA_TEXT, shareURL);
            intent.setType("text/plain");

            startActivity(Intent.createChooser(intent, getString(R.string.share_genic_text, title)));
        } catch (Exception ex) {
            Timber.w(ex);

            showError(new OperationException(getString(R.string.fail_to_share_url)));
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle callBundle) {
        // Only a cancelled share-URL dialog that returns a bundle is reported, as a
        // missing-permission error.
        switch (requestCode) {
            case REQCODE_SHARE_URL:
                if (callBundle != null) {
                    showError(new OperationException(getString(R.string.err_create_url_permission)));
                }
        }
    }

    @Override
    public void onOperationComplete(String operationId) {
        switch (operationId) {
            case "ShareFragment_instagram":
                // Instagramへの共有に成功した場合は、タグを設定

                if (RealmUtils.addInstagramTagForPath(getFilePath())) {
                    viewModel.setChanged(true);
                }
                break;
        }
    }

    @Override
    public void onOperationCancel(String operationId) {

    }

    @Override
    public void onOperationNext(String operationId) {
        switch (operationId) {
            case "DeleteFragment":

                // The change is flagged before anything else, so even a deletion that closes the
                // viewer returns RESULT_OK.
                viewModel.setChanged(true);

                if (list == null || list.isEmpty()) {
                    return;
                }

                // Deleting the only image closes the viewer, as no page would remain.
                if (list.size() == 1) {
                    finish();
                } else if (list.size() > viewModel.getPagerPosition()) {
                    list.remove(viewModel.getPagerPosition());
                    binding.pager.getAdapter().notifyDataSetChanged();
                    // Removing the last page moves the pager back one, e.g. [a,b,c] at 2 leaves
                    // [a,b] and selects 1. Otherwise the same index now shows the next file, so
                    // the title is refreshed directly.
                    if (viewModel.getPagerPosition() >= list.size()) {
                        binding.pager.setCurrentItem(list.size() - 1);
                    } else {
                        binding.pager.setCurrentItem(viewModel.getPagerPosition());
                        setTitle();
                    }
                }

                break;
        }
    }

    @Override
    public void onOperationError(String operationId, Throwable e) {
        Timber.d("onOperationError detail:" + e.getMessage());

        // Instagram errors show the raw message. Other operations show a title built from the
        // operation name, with the server detail added only for RapsException.
        if ("ShareFragment_instagram".equals(operationId)) {
            Utils.errorDlg(this, "", e.getMessage(), TAG + operationId);
        } else {
            String errorTitle = getString(R.string.fail_to_operation, OperationName.getOperationName(operationId));
            StringBuilder errorMessage = new StringBuilder(errorTitle);

            if (e instanceof RapsException) {
                errorMessage.append("\n").append(e.getMessage());
            }

            Utils.errorDlg(this, "", errorMessage.toString(), TAG + operationId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQCODE_TAG:
                // Only an OK result from the tag screen marks the file as changed.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                viewModel.setChanged(true);

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_ID:
                // If granted, the download starts. If denied while the system no longer offers a
                // rationale, a dialog explains the missing permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload("");
                } else {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        Utils.permissionErrorDialog(this, "\u30b9\u30c8\u30ec\u30fc\u30b8");
                    }
                }

                break;
        }
    }

    private void initSlideShow() {
        // The guard stops a second start from scheduling a parallel chain of steps.
        if (!isSlideShow) {
            isSlideShow = true;
            startSlideShow();
        }
    }

    private void startSlideShow() {
        // Each step captures the current generation and runs 10 seconds after being posted. It
        // advances one page and then schedules the next step, until a stop changes the flag or the
        // generation.
        final int generation = slideShowGeneration;
        Utils.postToUiThreadDelayed(() -> {
            if (isSlideShow && generation == slideShowGeneration) {
                binding.pager.setCurrentItem(binding.pager.getCurrentItem() + 1, true);
                startSlideShow();
            }
        }, 10 * 1000);
    }

    private void stopSlideShow() {
        // The flag is cleared and the generation advanced; a step already posted sees the change,
        // does nothing and does not reschedule.
        isSlideShow = false;
        slideShowGeneration++;
    }

    /**
     * On show, the system bars appear first and the controls 300 ms later. On hide, the order is
     * reversed.
     */
    private void toggleUi(boolean visible) {
        if (visible) {
            showSystemUi(true);
            Utils.postToUiThreadDelayed(() -> {
                showControlUi(true);
            }, 300);
        } else {
            showControlUi(false);
            Utils.postToUiThreadDelayed(() -> {
                showSystemUi(false);
            }, 300);
        }
    }

    /**
     * Toggles the action bar and the bottom bar together, then fades the background to match.
     */
    private void showControlUi(boolean visible) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        if (visible) {
            binding.bottomBar.show();
        } else {
            binding.bottomBar.hide();
        }

        fadeBackground(visible);
    }

    private void fadeBackground(boolean visible) {
        final View target = binding.background;

        // The running animator is kept in the view tag and cancelled before a new one starts, so
        // two fades never compete.
        if (target.getTag() instanceof ViewAnimator) {
            ((ViewAnimator) target.getTag()).cancel();
            target.setTag(null);
        }

        // Each fade starts from the current alpha, so reversing halfway continues smoothly, e.g.
        // from 0.5 up to 1.0. onStop clears the tag.
        ViewAnimator animator = ViewAnimator.animate(target)
                .alpha(target.getAlpha(), visible ? 1.0f : 0)
                .duration(300)
                .onStop(() -> target.setTag(null))
                .decelerate();

        target.setTag(animator);
        animator.start();
    }

    @Override
    public void onSingleTap() {
        Timber.d("single tap confirmed");
        // Each tap flips full screen, and the controls are shown exactly when full screen is off.
        viewModel.setFullScreen(!viewModel.isFullScreen());

        toggleUi(!viewModel.isFullScreen());
    }

    /**
     * Neighbouring pages also report loads, so only reports for the current file whose state
     * changed rebuild the options menu.
     */
    @Override
    public void onLoadPicture(String path, int type) {
        if (StringUtils.nullOrBlank(path)) {
            return;
        }

        // ファイルが異なる場合の通知は無視する
        if (!path.equals(getFilePath())) {
            return;
        }

        Timber.d("onLoadPicture type:" + type + ", path:" + path);

        if (viewModel.getPicState() == type) {
            // same state. nothing to do.

            return;
        }

        viewModel.setPicState(type);

        supportInvalidateOptionsMenu();
    }

    private void showError(final Throwable e) {
        // An IOException whose message starts with "Canceled" is ignored without any dialog.
        if (e instanceof IOException && e.getMessage() != null && e.getMessage().startsWith("Canceled")) {
            // キャンセルによるエラーの場合は何もせず終了とする

            Timber.d("showError canceled.");

            return;
        }

        final String detailMessage;
        final boolean reconnect;

        // Maps the error to a message and a reconnect flag. A RapsException supplies its own
        // disconnected flag, an OperationException never asks to reconnect, and any other error
        // falls back to the default message with reconnect set.
        if (e instanceof RapsException && !StringUtils.nullOrBlank(e.getMessage())) {
            detailMessage = e.getMessage();
            reconnect = ((RapsException) e).isDisconnected();
        } else if (e instanceof OperationException && !StringUtils.nullOrBlank(e.getMessage())) {
            detailMessage = e.getMessage();
            reconnect = false;
        } else {
            detailMessage = null;
            reconnect = true;
        }

        showError(detailMessage, reconnect);
    }

    private void showError(final String detailMessage, final boolean reconnect) {
        // A blank message is replaced by the default error text.
        final String detail = StringUtils.nullOrBlank(detailMessage) ? getString(R.string.result_display_err_default)
                : detailMessage;

        Timber.d("showError : " + detail);

        final DialogFragment.Builder dialogBuilder = new DialogFragment.Builder(this);

        // The dialog is built on the UI thread and cannot be cancelled by touch; it is skipped if
        // the activity is already finishing.
        runOnUiThread(() -> {
            dialogBuilder
                    .requestCode(REQCODE_ERROR)
                    .tag(TAG + "error")
                    .message(detail);

            dialogBuilder.negative("")
                    .cancelable(false)
                    .backKey(true);

            if (!isFinishing()) {
                dialogBuilder.show();
            }
        });
    }

    @Override
    public void finish() {
        Timber.d("PictureActivity finish. isChanged : " + viewModel.isChanged());

        // The result is set only when something changed; otherwise the caller gets whatever result
        // is already set.
        if (viewModel.isChanged()) {
            setResult(Activity.RESULT_OK);
        }

        super.finish();
    }
    /**
     * Passes the tag dialog's help request for the given path to callHelp.
     */
    @Override
    public void callTagDialogHelp(String filePath) {
        callHelp(filePath);
    }
}
