/*
 * Lists one local directory so the user can choose a download folder, with subfolders sorted first
 * and dimmed files after them. The directory is read on a computation thread and the result
 * applied on the main thread. The path comes from the arguments on first creation and is then held
 * in the view model. Folder clicks go to the host's move-directory listener, refresh reads the
 * directory again, and mkdir creates a folder under the current path.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wellavio.remotelinkfiles.common.NaturalOrderComparator;
import jp.wellavio.remotelinkfiles.databinding.FragmentDirectoryChooserBinding;
import jp.wellavio.remotelinkfiles.ui.receive.adapter.DirListAdapter;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

public class DownloadFolderChooserFragment extends BaseChooserFragment {

    private static final String KEY_CURRENT_DIR = "KEY_CURRENT_DIR";

    public static final String TAG = "DownloadFolderChooserFragment";

    private FragmentDirectoryChooserBinding binding;
    private DownloadFolderChooserFragmentViewModel viewModel;

    public static DownloadFolderChooserFragment newInstance(String path) {
        DownloadFolderChooserFragment fragment = new DownloadFolderChooserFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CURRENT_DIR, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(DownloadFolderChooserFragmentViewModel.class);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentDirectoryChooserBinding.inflate(inflater, container, false);
        if (getArguments() != null && savedInstanceState == null) {
            // The argument is applied only without saved state, so a recreated fragment keeps the
            // view model's path. A missing key gives "".
            viewModel.setCurrentDir(getArguments().getString(KEY_CURRENT_DIR, ""));
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With showFile set to true, files appear dimmed and cannot be clicked, and folder names
        // arrive without their trailing slash.
        binding.list.setAdapter(new DirListAdapter(null, dirName -> {
            if (mMoveDirectoryListener != null) {
                mMoveDirectoryListener.onMoveDir(dirName);
            }
        }, true));
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));

        getDirList();
    }

    private void getDirList() {
        // Emits exactly one list per call, which is empty whenever the path is missing, is not a
        // directory, or has no visible entries.
        Observable.create(emitter -> {
            File file = new File(viewModel.getCurrentDir());
            List<String> dirNames = new ArrayList<>();
            List<String> fileNames = new ArrayList<>();
            if (file.exists() && file.isDirectory()) {
                // The filter reads the hidden-files preference for each name and drops names
                // starting with "." unless that preference is on.
                File[] list = file.listFiles((dir, name) -> {
                    return PrefUtils.loadShowHiddenFiles() || !name.startsWith(".");
                });
                // listFiles returns null if the directory cannot be read, so that case also ends
                // with an empty list.
                if (list != null && list.length > 0) {
                    for (File f : list) {
                        if (f.isDirectory()) {
                            dirNames.add(f.getName() + "/");
                        } else {
                            fileNames.add(f.getName());
                        }
                    }
                    Collections.sort(dirNames, new NaturalOrderComparator(false));
                    Collections.sort(fileNames, new NaturalOrderComparator(false));
                    // Files are appended after the sorted folders, so every folder is listed
                    // before any file.
                    dirNames.addAll(fileNames);
                }
            }
            emitter.onNext(dirNames);

        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
            // Observable.create is used without a type argument here, so the result arrives as
            // Object and is cast back to List<String>. Null or empty shows the empty view.
            if (result != null && !((List<String>)result).isEmpty()) {
                ((DirListAdapter) binding.list.getAdapter())
                        .updateDirList((List<String>)result);
                binding.progress.setVisibility(View.GONE);
            } else {
                setEmptyView();
            }
        });
    }


    @Override
    public void refresh() {
        binding.progress.setVisibility(View.VISIBLE);
        binding.emptyLayout.setVisibility(View.GONE);
        getDirList();
    }

    private void setEmptyView() {
        ((DirListAdapter) binding.list.getAdapter())
                .updateDirList(new ArrayList<>());
        binding.emptyLayout.setVisibility(View.VISIBLE);
        binding.progress.setVisibility(View.GONE);
    }

    /**
     * Joins the path and name with no separator, so the current path must end with "/". For
     * example, "/sdcard/Download/" + "new" gives "/sdcard/Download/new". Returns false if that
     * path already exists; otherwise it returns the mkdirs result, which also creates any missing
     * parents.
     */
    public boolean mkdir(String dirName) {
        File file = new File(viewModel.getCurrentDir() + dirName);
        if (file.exists()) {
            return false;
        }
        return file.mkdirs();
    }
}
