/*
 * Lists one directory on the connected remote device so the user can choose where to go next, with
 * subfolders shown first and files dimmed after them. The path comes from the arguments on first
 * creation and is then read from the view model. When the path is "/", the share list is fetched
 * and only shares not marked readonly are shown. Any other path runs getdir on the host's single
 * executor, gathers the entries, sorts them, and pushes them to the adapter on the UI thread.
 * Folder clicks go to the host's move-directory listener, and onDetach shuts the request executor
 * and disposes the subscriptions.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.rapscommunicatelib.RapsConsts;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.rapscommunicatelib.response.data.getsharelist.SharelistData;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.NaturalOrderComparator;
import jp.wellavio.remotelinkfiles.databinding.FragmentDirectoryChooserBinding;
import jp.wellavio.remotelinkfiles.ui.receive.adapter.DirListAdapter;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class DirectoryChooserFragment extends BaseChooserFragment {

    private static final String KEY_CURRENT_DIR = "KEY_CURRENT_DIR";

    public static final String TAG = "DirectoryChooserFragment";

    private DownloadChooserFragmentViewModel viewModel;
    private RapsRequest request;
    private FragmentDirectoryChooserBinding binding;
    private Disposable disposable;
    private Disposable getdirDisposable;

    public static DirectoryChooserFragment newInstance(String path) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CURRENT_DIR, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This must run after super.onAttach, because the request is built from connection data
        // that the base class picks up there. It is null when no endpoint is available or
        // construction threw.
        request = getRapsRequest();
    }

    @Override
    public void onDetach() {
        if (request != null) {
            // The executor is shut first, and then both subscriptions still held are disposed.
            request.shutdownExecutor();
        }
        if (getdirDisposable != null && !getdirDisposable.isDisposed()) {
            getdirDisposable.dispose();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(DownloadChooserFragmentViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentDirectoryChooserBinding.inflate(inflater, container, false);
        // The argument is applied only when there is no saved state, so a recreated fragment keeps
        // the view model's path instead of resetting it. A missing key gives "".
        if (getArguments() != null && savedInstanceState == null) {
            viewModel.setCurrentDir(getArguments().getString(KEY_CURRENT_DIR, ""));
        }
        Timber.d("onCreateView path:" + viewModel.getCurrentDir());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with an empty list and showFile set to true, so files are dimmed and
        // cannot be clicked. Folder names reach the listener without their trailing slash.
        binding.list.setAdapter(new DirListAdapter(null, dirName -> {
            // The getActivity check drops clicks that arrive when no activity is attached.
            if (getActivity() != null && mMoveDirectoryListener != null) {
                mMoveDirectoryListener.onMoveDir(dirName);
            }
        }, true));
        binding.list.setLayoutManager(new LinearLayoutManager(getActivity()));

        getDirListRequest();
    }

    private void getDirListRequest() {
        // Only the exact string "/" selects the share list; every other value, including "", goes
        // to getdir.
        if ("/".equals(viewModel.getCurrentDir())) {
            getShareListRequest();
        } else {
            getDirRequest();
        }
    }

    @Override
    public void refresh() {
        // Progress is shown and the empty layout hidden before reloading. Each success path hides
        // progress again when the list arrives.
        binding.progress.setVisibility(View.VISIBLE);
        binding.emptyLayout.setVisibility(View.GONE);
        getDirListRequest();
    }

    private void getShareListRequest() {
        Timber.d("getShareListRequest path:" + viewModel.getCurrentDir());

        // Only the latest subscription is held in disposable, and that is the one onDetach
        // disposes.
        disposable = RapsObservable
                .getShareList(request, StateUtils.getSession())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Results are applied only if a DirListAdapter is set on the list.
                    if (binding.list.getAdapter() instanceof DirListAdapter) {
                        List<String> names = new ArrayList<>();
                        for (SharelistData data : response.sharelist) {
                            // Read-only shares are left out. The trailing slash makes the adapter
                            // treat each remaining share as a clickable folder, for example share
                            // "data" becomes "data/".
                            if (!data.readonly) {
                                names.add(data.name + "/");
                            }
                        }
                        // If every share is read-only or the list is empty, the empty view is
                        // shown instead.
                        if (names.isEmpty()) {
                            setEmptyView();
                        } else {
                            ((DirListAdapter) binding.list.getAdapter()).updateDirList(names);
                            binding.progress.setVisibility(View.GONE);
                        }
                    }
                }, throwable -> {
                    // Errors here are only logged.
                    Timber.w(throwable);
                });
    }

    private void getDirRequest() {
        Timber.d("getDirRequest path:" + viewModel.getCurrentDir());

        // The task runs on the host's single executor and blocks on the latch until completion,
        // error or dispose. This keeps the executor busy until the getdir request finishes.
        getSingleExecutor().execute(() -> {
            // The latch has a count of one, released by whichever of completion, error or dispose
            // comes first. Any later countDown has no effect.
            CountDownLatch latch = new CountDownLatch(1);
            // Both lists may be filled across several emitted responses and are merged only at
            // completion.
            List<String> dirList = new ArrayList<>();
            List<String> fileList = new ArrayList<>();
            // getDirWithTag emits both GetdirResponseData and a Disposable. The filter passes only
            // the data on, and stores the Disposable in getdirDisposable so onDetach can dispose
            // it.
            disposable = RapsObservable
                    .getDirWithTag(request, StateUtils.getSession(), viewModel.getCurrentDir())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .filter(responseData -> {
                        if (responseData instanceof GetdirResponseData) {
                            return true;
                        } else if (responseData instanceof Disposable) {
                            getdirDisposable = (Disposable) responseData;
                        }
                        return false;
                    })
                    .map(responseData -> (GetdirResponseData) responseData)
                    .observeOn(Schedulers.computation())
                    .doOnDispose(() -> {
                        Timber.d("unsubscribed.");
                        latch.countDown();
                    })
                    .observeOn(Schedulers.computation())
                    .subscribe(response -> {
                        // A response with no file list adds nothing, and whether the empty view
                        // appears is decided at completion.
                        if (response.filelist == null || response.filelist.file == null
                                || response.filelist.file.isEmpty()) {
                            return;
                        }
                        for (FileData data : response.filelist.file) {
                            // The hidden-files preference is read for each entry. A name such as
                            // ".cache" is skipped unless that preference is on.
                            if (!PrefUtils.loadShowHiddenFiles()
                                    && data.name.startsWith(".")) {
                                continue;
                            }
                            if (data.isdir) {
                                // The trailing slash tells the adapter this entry is a folder.
                                dirList.add(data.name + "/");
                            } else {
                                fileList.add(data.name);
                            }
                        }
                    }, throwable -> {
                        // On error the latch is released and the error logged, and the list is not
                        // updated.
                        latch.countDown();
                        Timber.w(throwable);
                    }, () -> {
                        latch.countDown();
                        // Folders and files are each sorted with NaturalOrderComparator, and then
                        // files are appended, so every folder is listed before any file.
                        Collections.sort(dirList, new NaturalOrderComparator(false));
                        Collections.sort(fileList, new NaturalOrderComparator(false));
                        dirList.addAll(fileList);
                        // Completion runs on a computation thread, so the view work is posted to
                        // the UI thread.
                        Utils.runOnUiThread(() -> {
                            if (dirList.isEmpty()) {
                                setEmptyView();
                            } else {
                                ((DirListAdapter) binding.list.getAdapter())
                                        .updateDirList(dirList);
                                binding.progress.setVisibility(View.GONE);
                            }
                        });
                    });
            try {
                latch.await();
            } catch (InterruptedException e) {
                Timber.w(e);
            }
        });
    }

    /**
     * Clears the adapter, shows the empty layout and hides progress. It touches views, so it must
     * run on the main thread, as both of its callers do.
     */
    private void setEmptyView() {
        ((DirListAdapter) binding.list.getAdapter())
                .updateDirList(new ArrayList<>());
        binding.emptyLayout.setVisibility(View.VISIBLE);
        binding.progress.setVisibility(View.GONE);
    }


    private int parseAuthResponse(@NonNull SimpleResponseData responseData) {
        if (!RapsConsts.RequestType.auth.name().equals(responseData.type)) {
            return -1;
        }
        if (responseData.result == 0 && mConnectionHolder != null) {
            mConnectionHolder.setSession(responseData.session);
        }
        return responseData.result;
    }

    private int parseGetShareListResponse(@NonNull GetsharelistResponseData responseData) {
        if (!RapsConsts.RequestType.getsharelist.name().equals(responseData.type)) {
            return -1;
        }
        return responseData.result;
    }

    private int parseGetDirResponse(@NonNull GetdirResponseData responseData) {
        if (!RapsConsts.RequestType.getdir.name().equals(responseData.type)) {
            return -1;
        }
        return responseData.result;
    }

    private String getSession() {
        String ret = null;
        if (mConnectionHolder != null) {
            ret = mConnectionHolder.getSession();
        }
        return ret;
    }

    private String getKey() {
        String ret = null;
        if (mConnectionHolder != null) {
            ret = mConnectionHolder.getKey();
        }
        return ret;
    }

    /**
     * Returns null when the host provides no connection holder.
     */
    private ScheduledExecutorService getSingleExecutor() {
        ScheduledExecutorService ret = null;
        if (mConnectionHolder != null) {
            ret = mConnectionHolder.getSingleExecutor();
        }
        return ret;
    }

    private String getEndpoint() {
        ConnectingLandiskData landiskData = getConnectingLandisk();
        // The endpoint is null when there is no connecting device data.
        return landiskData != null ? landiskData.getEndPoint() : null;
    }

    private LoginItemData getLoginItemData() {
        LoginItemData ret = null;
        if (mConnectionHolder != null) {
            ret = mConnectionHolder.getLoginItem();
        }
        return ret;
    }

    private ConnectingLandiskData getConnectingLandisk() {
        ConnectingLandiskData ret = null;
        if (mConnectionHolder != null) {
            ret = mConnectionHolder.getConnectingLandisk();
        }
        return ret;
    }

    /**
     * Returns null when no endpoint is known, or when construction throws NullPointerException or
     * IllegalArgumentException, which is logged.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest ret = null;
        try {
            String endpoint = getEndpoint();
            if (endpoint != null) {
                ret = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(),
                        endpoint);
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        return ret;
    }
}
