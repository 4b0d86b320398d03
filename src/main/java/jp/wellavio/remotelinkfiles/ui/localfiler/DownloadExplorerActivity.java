/*
 * Shows the download location as a stack of folder fragments and keeps two paths in a ViewModel.
 * One is the shown path, relative to the location and starting at "/", used as the subtitle; the
 * other is the full file-system path. onMoveDir() appends the folder to both paths and pushes a
 * fragment onto the back stack. onBackDir() cuts the last segment from both and pops the stack, or
 * finishes the screen at the root. Tapped files go to an ACTION_VIEW intent with a read grant, and
 * the add sheet's scanner row starts the scanner activity by class name.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.widget.BaseActivity;
import jp.wellavio.remotelinkfiles.databinding.ActivityDownloadExplorerBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.localfiler.fragment.DownloadExplorerFragment;
import jp.wellavio.remotelinkfiles.ui.localfiler.fragment.DownloadMenuBottomDialogFragment;
import jp.wellavio.remotelinkfiles.ui.localfiler.listener.OnMoveLocalDirectoryListener;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * Browses the local download location (before Android 11; later the system's own browser opens).
 * Each folder is a DownloadExplorerFragment on the back stack; files open in another app.
 */
public class DownloadExplorerActivity extends BaseActivity
        implements OnMoveLocalDirectoryListener, DialogListener {
    /**
     * Used as the tag of the error dialogs shown here.
     */
    public static final String TAG = "DownloadExplorerActivity";

    /** The scanner screens (jp.wellavio.rlfscansnap), started by name. */
    private static final String SCANNER_ACTIVITY = "jp.wellavio.rlfscansnap.MainActivity";

    private ActivityDownloadExplorerBinding binding;
    private DownloadExplorerViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDownloadExplorerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.download_explorer_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow goes one folder up, the same as Back, rather than always leaving
        // the screen.
        binding.toolbar.setNavigationOnClickListener(v -> onBackDir());

        viewModel = new ViewModelProvider(this).get(DownloadExplorerViewModel.class);

        // The add sheet only offers the scanner, so it is there when the scanner is on.
        binding.fabAdd.setVisibility(PrefUtils.loadScanSnapEnabled() ? View.VISIBLE : View.GONE);
        binding.fabAdd.setOnClickListener(v -> {
            DownloadMenuBottomDialogFragment sheet = DownloadMenuBottomDialogFragment.newInstance();
            sheet.show(getSupportFragmentManager(), "DownloadMenuBottomDialogFragment");
        });

        // Only on first creation: after recreation the fragment manager restores the fragments and
        // the back stack, and the ViewModel still holds both paths.
        if (savedInstanceState == null) {
            try {
                viewModel.setFullPath(PrefUtils.loadDownloadPath(this));
            } catch (ExistFolderException e) {
                // If reading the saved download path fails, the failure is only logged and the
                // screen still opens at "/".
                Timber.w(e);
            }
            // The shown path begins at the root of the download location, whatever its full path
            // is.
            viewModel.setPath("/");
            // null: the fragment lists the download location itself (and reports a missing one).
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DownloadExplorerFragment.newInstance(null), DownloadExplorerFragment.TAG)
                    .commit();
        }
        // Also runs after recreation, so the subtitle shows the path the ViewModel kept.
        updateSubtitle();
    }

    private void updateSubtitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(viewModel.getPath());
        }
    }

    @Override
    public void onMoveDir(File dir) {
        // Example: from shown path "/" into folder Photos at /x/Photos, the shown path becomes
        // "/Photos/" and the full path "/x/Photos/". Both keep a trailing slash, which parent()
        // expects.
        String fullPath = dir.getPath() + "/";
        viewModel.setPath(viewModel.getPath() + dir.getName() + "/");
        viewModel.setFullPath(fullPath);
        updateSubtitle();
        // Each fragment's tag includes its full path, so every level gets a different tag. The
        // back-stack entry lets popBackStack() bring back the previous folder.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, DownloadExplorerFragment.newInstance(fullPath), DownloadExplorerFragment.TAG + fullPath)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackDir() {
        FragmentManager fm = getSupportFragmentManager();
        // At the root fragment there is no entry to pop, so up or back leaves the screen.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // Both paths are cut before the pop, so the subtitle matches the folder that reappears.
        viewModel.setPath(parent(viewModel.getPath()));
        viewModel.setFullPath(parent(viewModel.getFullPath()));
        updateSubtitle();
        fm.popBackStack();
    }

    /** "/a/b/" gives "/a/". */
    private static String parent(String dir) {
        // Example: "/a/b/" trims to "/a/b", whose last slash is at index 2, giving "/a/". "/"
        // trims to "", which has no slash, giving "/". "a/" also gives "/".
        String trimmed = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        int slash = trimmed.lastIndexOf('/');
        return slash < 0 ? "/" : trimmed.substring(0, slash + 1);
    }

    @Override
    public void onTapFile(File file) {
        try {
            // The ACTION_VIEW intent carries this URI with a read grant. An ExistFolderException
            // thrown here shows the folder error instead.
            Uri uri = SDCardUtils.getSingleUri(this, file.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is worked out from the file name alone.
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ExistFolderException e) {
            Utils.errorDlg(this, getString(R.string.not_folder_error), TAG);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Timber.w(e);
            Utils.errorDlg(this, getString(R.string.download_err_open), TAG);
        }
    }

    @Override
    public void onFinish(String path) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While entries remain, Back steps up one folder through onBackDir(), so the ViewModel
        // paths stay in step with the fragments.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackDir();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogClicked(int requestCode, int resultCode, View view, Bundle params) {
        // Only the add sheet's scanner row acts; other views and a null view do nothing.
        if (view != null && view.getId() == R.id.sheet_layout_scansnap) {
            Intent intent = new Intent().setClassName(this, SCANNER_ACTIVITY);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w(e);
            }
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle params) {
    }
}
