/*
 * Shows the contents of one remote folder in a RecyclerView, either as the share list at "/" or as
 * a file list, video list or photo grid for deeper folders. onViewCreated loads path, credentials
 * and folder type into a fragment-scoped DirectoryViewModel, then usually calls getDirRequest. For
 * the share root, the share list goes straight into a ShareListAdapter. For other folders, pages
 * from RapsObservable are written into Realm on the Realm thread; on completion the list is read
 * back and handed to setFileView on the UI thread, which picks the adapter by show mode. Realm
 * also serves later redisplays through getDir. listStatus records load progress, and the host
 * activity is called back through FileListListener and MusicStartListener.
 */
package jp.wellavio.remotelinkfiles.ui.explorer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.Consts;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.common.widget.BaseFragment;
import jp.wellavio.remotelinkfiles.common.widget.PinchableRecyclerView;
import jp.wellavio.remotelinkfiles.databinding.FragmentDirectoryBinding;
import jp.wellavio.remotelinkfiles.service.IMusicService;
import jp.wellavio.remotelinkfiles.service.MusicControl;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.BaseFileListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.FileListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.FileTileAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.ShareListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.adapter.VideoListAdapter;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.PictureActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.PlayerActivity;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.ExecutorHolder;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.OnOperateFileListener;
import jp.wellavio.remotelinkfiles.ui.explorer.listener.RequestHolder;
import jp.wellavio.remotelinkfiles.ui.explorer.widget.WholeProgressView;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.GenicFolderUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Adapters call back into this fragment through OnOperateFileListener for clicks, long clicks and
 * share or tag selection. The host activity receives navigation, selection and error events
 * through the two nested listener interfaces.
 */
public class DirectoryFragment
        extends BaseFragment
        implements OnOperateFileListener, PinchableRecyclerView.ScaleChangeListener {
    public static final String TAG = "DirectoryFragment";

    /**
     * listStatus is INIT on a fresh view and OLD on a restored one. It becomes UPDATING as soon as
     * getDirRequest runs and BRANDNEW once a load ends. isOld and isLoaded expose OLD and BRANDNEW
     * to the host.
     */
    public static final int LIST_STATUS_INIT = 0;   // 初期状態から登録完了状態
    public static final int LIST_STATUS_OLD = 1;    // アクティビティ画面復帰時の状態（一度登録完了状態となっており既存データ）
    public static final int LIST_STATUS_UPDATING = 2;   // 登録中
    public static final int LIST_STATUS_BRANDNEW = 3;   // 登録完了状態

    /**
     * The show mode picks the adapter and the empty message. ALL and MUSIC share FileListAdapter,
     * with a music flag for MUSIC. VIDEO uses VideoListAdapter, and PHOTO uses FileTileAdapter on
     * a grid.
     */
    public static final int SHOW_MODE_ALL = 0;
    public static final int SHOW_MODE_PHOTO = 1;
    public static final int SHOW_MODE_MUSIC = 2;
    public static final int SHOW_MODE_VIDEO = 3;


    /**
     * Argument keys read in onViewCreated. KEY_PATH, KEY_FILE_NAME, KEY_USERNAME and KEY_PASSWORD
     * are also reused as intent extras when openFile starts PlayerActivity or PictureActivity.
     */
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_DEV_NAME = "KEY_DEV_NAME";
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_IS_JUMPING = "KEY_IS_JUMPING";

    /**
     * With isJumping true, the first onViewCreated skips the network request for non-share folders
     * unless the path equals StateUtils' current directory.
     */
    public static DirectoryFragment newInstance(String path, String devName, String user, String pass, boolean isJumping) {
        DirectoryFragment fragment = new DirectoryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        args.putString(KEY_DEV_NAME, devName);
        args.putString(KEY_USERNAME, user);
        args.putString(KEY_PASSWORD, pass);
        args.putBoolean(KEY_IS_JUMPING, isJumping);
        fragment.setArguments(args);
        return fragment;
    }

    //Activity Result
    private static final int ACTIVITY_REQCODE_PICTURE = 1002;

    /**
     * A path equal to this string is classified as FOLDER_TYPE_SHARE and is shown with the share
     * list instead of a file list.
     */
    private final static String ROOT_PATH = "/";

    //Listener
    private DirectoryFragment.FileListListener mFileListListener;
    /**
     * All four references are filled in onAttach, and the callers below null-check
     * mFileListListener because onDetach clears it.
     */
    private DirectoryFragment.MusicStartListener mMusicStartListener;
    private RequestHolder mRequestHolder;
    private ExecutorHolder mExecutorHolder;

    /**
     * Set in onCreateView. Most view updates run through Utils.runOnUiThread, so they read this
     * field later, on the UI thread.
     */
    private FragmentDirectoryBinding binding;

    //パラメータ
    private DirectoryViewModel viewModel;
    //Rx (Getdir, Auth,etc.)
    private Disposable disposable;
    /**
     * disposable holds the subscription of the latest request and is what cancelRequest disposes.
     * getdirDisposable is the transfer handle that the getdir stream itself emits; it is picked
     * out in the filter step and disposed by the progress view's cancel and by onDetach.
     */
    private Disposable getdirDisposable;


    /**
     * Written from the UI thread, the Realm thread and the main-thread map step, and read by the
     * host through isOld and isLoaded.
     */
    private int listStatus = LIST_STATUS_INIT;

    //MoveDirで別画面へ遷移したようなとき、getDir cancel処理
    private boolean isJumping = false;
    /**
     * Only assigned when setFileView builds a new grid; list modes create their
     * LinearLayoutManager inline.
     */
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onAttach(Context context) {
        // The host context must implement all four interfaces. A missing one throws at attach
        // time, so a wrong host fails at once rather than at its first callback.
        super.onAttach(context);
        if (context instanceof FileListListener) {
            mFileListListener = (FileListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FileListListener");
        }

        if (context instanceof MusicStartListener) {
            mMusicStartListener = (MusicStartListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MusicStartListener");
        }

        if (context instanceof RequestHolder) {
            mRequestHolder = (RequestHolder) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RequestHolder");
        }

        if (context instanceof ExecutorHolder) {
            mExecutorHolder = (ExecutorHolder) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ExecutorHolder");
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");

        // Listeners are cleared and the request and getdir transfer are stopped. The adapter is removed so the
        // list holds no reference to this fragment after detach.
        mFileListListener = null;
        mMusicStartListener = null;
        mExecutorHolder = null;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (getdirDisposable != null && !getdirDisposable.isDisposed()){
            getdirDisposable.dispose();
        }

        binding.recycler.setAdapter(null);

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment and survives recreation. That is why a restored
        // view can skip reading arguments and still has its path, folder type, show mode and saved
        // scroll position.
        viewModel = new ViewModelProvider(this).get(DirectoryViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        binding = FragmentDirectoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Only a fresh creation with arguments reads them into the ViewModel; a restored view
        // keeps what the ViewModel already holds. Missing string arguments default to "".
        listStatus = (savedInstanceState == null) ? LIST_STATUS_INIT : LIST_STATUS_OLD;
        isJumping = false;

        //保持データ読み込み
        if ((savedInstanceState == null) && getArguments() != null) {
            //通常はここを通る　表示フォルダの設定
            viewModel.setPath(getArguments().getString(KEY_PATH, ""));
            viewModel.setDevName(getArguments().getString(KEY_DEV_NAME, ""));
            viewModel.setUser(getArguments().getString(KEY_USERNAME, ""));
            viewModel.setPass(getArguments().getString(KEY_PASSWORD, ""));
            isJumping = getArguments().getBoolean(KEY_IS_JUMPING, false);
            // Classification: "/" becomes SHARE. A genic path whose subtype is MONTH or OTHER
            // becomes GENIC_DEEPEST, and any other genic path becomes GENIC. Everything else
            // becomes NORMAL. FOLDER_TYPE_SHARE_GENIC is never assigned here.
            Timber.d("path:%s", viewModel.getPath());
            //フォルダの種類の設定
            if (viewModel.getPath().equals(ROOT_PATH)) {
                //共有フォルダの表示
                viewModel.setFolderType(DirectoryViewModel.FOLDER_TYPE_SHARE);
            } else if (GenicFolderUtils.isGenicFolder(viewModel.getPath())) {
                GenicFolderUtils.GenicFolderType genicFolderType = GenicFolderUtils.getFolderTypeGenic(viewModel.getPath());
                if ((genicFolderType == GenicFolderUtils.GenicFolderType.FOLDER_TYPE_GENIC_MONTH) || (genicFolderType == GenicFolderUtils.GenicFolderType.FOLDER_TYPE_GENIC_OTHER)){
                    viewModel.setFolderType(DirectoryViewModel.FOLDER_TYPE_GENIC_DEEPEST);
                } else {
                    viewModel.setFolderType(DirectoryViewModel.FOLDER_TYPE_GENIC);
                }
            } else {
                //通常
                viewModel.setFolderType(DirectoryViewModel.FOLDER_TYPE_NORMAL);
            }
            // The share parent is prefixed to the path in every Realm key and request; with "" the
            // key equals the path itself.
            viewModel.setShareParent("");
            // Both genic types open in PHOTO tile mode; SHARE and NORMAL open in ALL list mode.
            viewModel.setShowMode(
                    (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_GENIC) || (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_GENIC_DEEPEST)
                            ?
                            SHOW_MODE_PHOTO
                            :
                            SHOW_MODE_ALL);
        }

        // The layout listener from initTileSize must be in place before the first layout so column
        // count and width are known when a photo list arrives.
        initTileSize();
        initScroller();
        initRefreshAndProgress();

        // The request is skipped only when the fragment is jumping or restored, the folder is
        // neither SHARE nor SHARE_GENIC, and the path differs from StateUtils' current directory.
        // Example: a restored "/docs" while the current directory is "/music" returns here; a
        // restored share root always requests.
        if ((isJumping || savedInstanceState != null)
                && (
                (viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_SHARE)
                        && (viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_SHARE_GENIC)
                        && (!StateUtils.getCurrentDirectory().equals(viewModel.getPath()))
        )
        ) {
            return;
        }
        getDirRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The position and offset go into the ViewModel, not the Bundle. GridLayoutManager extends
        // LinearLayoutManager, so tile mode is recorded here as well.
        RecyclerView recycler = binding.recycler;
        if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
            viewModel.setPosition(((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());
            if (recycler.getChildCount() > 0) {
                // The top of the first attached child is the pixel offset that
                // scrollToPositionWithOffset needs to restore the exact scroll.
                viewModel.setOffset(recycler.getChildAt(0).getTop());
            }
        }

        super.onSaveInstanceState(outState);
    }

    private void initTileSize() {
        // Share folders never use tiles, so they need no width tracking.
        if(viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE){
            return;
        }
        binding.container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Recomputing only when the width changes to a new non-zero value avoids redoing
            // column math on every layout pass. Example: rotating from 1080 to 1920 triggers
            // _updateTileSize; another layout at 1920 does not.
            int width = (right - left);
            if (viewModel.getWidth() != width && width > 0) {
                Timber.d("setGenicTileSize listener");
                _updateTileSize();
            }
        });
    }

    private void initScroller() {
        // Share and GENIC folders hide the fast scroller. Others stop pull-to-refresh while the
        // handle is held, so dragging the handle cannot start a refresh.
        if ((viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE) || (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_GENIC)) {
            //共有ファルダと各年月フォルダの表示の場合、FastScrollを表示させない
            binding.scroller.setVisibility(View.GONE);
        } else {
            binding.scroller.setOnHandleTouchListener((v, event) -> {
                if (v.getId() == R.id.handle) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        //スクロールハンドル押下
                        if (binding.refresh != null) {
                            binding.refresh.setEnabled(false);
                        }

                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        //スクロールハンドルリリース
                        Timber.d("pointer_count:" + event.getPointerCount());
                        // Refresh is re-enabled only when the release reports a single pointer.
                        if (event.getPointerCount() == 1) {
                            if (binding.refresh != null) {
                                binding.refresh.setEnabled(true);
                            }
                        }
                    }
                }
                // Returning false leaves the touch for the fast scroller to handle as usual.
                return false;
            });

            attachToScroller(binding.recycler);
        }
    }

    private void initRefreshAndProgress() {

        binding.refresh.setColorSchemeResources(R.color.colorAccent);
        // A pull does not request by itself. It tells the host through onRefresh and turns
        // progress on with the spinner.
        binding.refresh.setOnRefreshListener(() -> {
                    Timber.d("onRefresh path:%s", viewModel.getPath());
                    if (mFileListListener != null) {
                        mFileListListener.onRefresh();
                    }
                    setProgressEnabled(true);
                }
        );

        // Posted so it runs after the refresh view is attached. Progress then stays visible from
        // the start until a load or error turns it off.
        binding.refresh.post(() -> setProgressEnabled(true));

        //プログレスレイアウトの設定
        binding.progressLayout.setOnCancelListener(() -> {
            // Only the getdir transfer handle is disposed here; the outer subscription held in
            // disposable is not touched.
            if (getdirDisposable != null && !getdirDisposable.isDisposed()){
                getdirDisposable.dispose();
            }
        });
    }

    /**
     * Redisplays the folder from Realm without a network call. The SHARE folder is not kept in
     * Realm, so only its progress is hidden. Nothing happens until an adapter has been set, so
     * this only rebuilds a list that is already shown.
     */
    private void getDir(boolean keepPosition) {
        if (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE) {
            //共有フォルダはDB保存しない
            setProgressEnabled(false);
            return;
        }

        if (binding.recycler.getAdapter() == null) {
            return;
        }

        // maxFileCount only grows in setFileView. Example: once a folder has shown 250 items,
        // later re-reads show the progress view (spinner untouched); a folder that has peaked at
        // 40 re-reads without it.
        if (viewModel.getMaxFileCount() > 100) {
            setProgressEnabled(true, false);
        }

        // The Realm query runs on the Realm handler thread, the same looper the getdir stream
        // writes on, and the result is switched back to the UI thread.
        RealmUtils.getRealmHandler().post(() -> {
            List<PathRealm> list;
            list = RealmUtils.getPathListCopiedWithSection(viewModel.getShareParent() + viewModel.getPath(), viewModel.getShowMode());

            Utils.runOnUiThread(() -> {
                if ((list != null) && (!list.isEmpty())){
                    setFileView(list, keepPosition);
                    setProgressEnabled(false, false);
                } else {
                    // false here keeps a non-empty file adapter and leaves the refresh spinner as
                    // it is.
                    setEmptyView(false);
                }

                // In edit mode a rebuilt list drops all selections, and the host is told the new
                // count of 0 selected out of the adapter's item holder count.
                if (StateUtils.isEditMode()) {
                    StateUtils.clearSelectItem();
                    if (mFileListListener != null && binding.recycler.getAdapter() instanceof BaseFileListAdapter) {
                        mFileListListener.onSelectCounted(
                                StateUtils.getSelectCount(),
                                ((BaseFileListAdapter) binding.recycler.getAdapter()).getItemHolderCount());
                    }
                }
            });
        });
    }

    private void getDirRequest() {
        // The status becomes UPDATING before the duplicate check, even when
        // Utils.validateUniqueAction lets no request start. The key includes the path, so the 100
        // ms gate applies per folder.
        listStatus = LIST_STATUS_UPDATING;
        Timber.d("getDirRequest path:%s", viewModel.getPath());

        //Actionチェック
        if (Utils.validateUniqueAction("DirectoryFragment" + "request:" + viewModel.getPath(), 100L)) {

            // Tag mode uses the tag listing for every folder except the share root.
            if (StateUtils.isTagMode() && viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_SHARE) {
                _getDirRequestWithTag();
            } else {
                _getDirRequest();
            }
        }
    }

    /**
     * getDirリクエストを行う
     */
    private void _getDirRequest() {

        // The SHARE branch fetches the share list on the main thread. Every other folder type
        // streams getdir pages into Realm from the single executor and shows the stored list on
        // completion.
        if (mRequestHolder == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The map step runs on the main thread because it replaces the layout manager and adapter
        // with a fresh ShareListAdapter.
        if (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE) {
            //共有フォルダの表示
            disposable = RapsObservable
                    .getShareList(mRequestHolder.getRequest(), StateUtils.getSession())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(getsharelistResponseData -> {
                        // The share list counts as loaded as soon as it arrives, even when it is
                        // empty.
                        listStatus = LIST_STATUS_BRANDNEW;
                        binding.recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                        binding.recycler.setAdapter(new ShareListAdapter(getsharelistResponseData.sharelist, DirectoryFragment.this));

                        if (getsharelistResponseData.sharelist == null || getsharelistResponseData.sharelist.isEmpty()) {
                            setEmptyView();
                            return new ArrayList<TagRealm>();
                        }

                        return new ArrayList<TagRealm>();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tagRealms -> {
                                // Progress is hidden in the subscriber, after the map step has set
                                // up the adapter or the empty view.
                                setProgressEnabled(false);
                                if (tagRealms != null && !tagRealms.isEmpty() && binding.recycler.getAdapter() instanceof ShareListAdapter) {
                                    ((ShareListAdapter) binding.recycler.getAdapter()).setTagList(tagRealms);
                                }
                            },
                            e -> errorMessage(e)
                    );


        } else {
            // The executor thread blocks on the latch until the stream completes, errors, is
            // disposed, or finds the activity gone. Requests passed to the same single executor
            // therefore run one after another.
            mExecutorHolder.getSingleExecutor().execute(() -> {

                CountDownLatch latch = new CountDownLatch(1);
                DateTime startDateTime = DateTime.now();
                // One value is taken per request and passed with every page and with the final
                // call to insertOrUpdatePathList, which ties those writes to this one load.
                int timestamp = startDateTime.hashCode();

                // The result is assigned from the executor thread, so cancelRequest can only
                // dispose it after this assignment has run.
                disposable = RapsObservable
                        .getDirWithTag(
                                mRequestHolder.getRequest(),
                                StateUtils.getSession(),
                                viewModel.getShareParent() + viewModel.getPath()
                        )
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .filter(object -> {
                            // The stream emits GetdirResponseData pages and a Disposable for the
                            // transfer. Only the pages pass; the Disposable is kept in
                            // getdirDisposable for cancellation.
                            if (object instanceof GetdirResponseData) {
                                return true;
                            } else if (object instanceof Disposable) {
                                getdirDisposable = (Disposable) object;
                            }
                            return false;
                        })
                        .observeOn(Schedulers.computation())
                        .doOnDispose(() -> {
                            // Disposing the subscription, through cancelRequest or onDetach, must
                            // release the latch, or the executor thread would wait forever.
                            Timber.d("unsubscribed.");
                            latch.countDown();
                        })
                        .map(object -> {
                            return (GetdirResponseData) object;
                        })
                        .observeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                        .subscribe(getdirResponseData -> {
                                    Timber.d("getdir next");
                                    // When the fragment has left its activity, the latch is
                                    // released and the page is dropped without writing it.
                                    if (getActivity() == null) {
                                        latch.countDown();
                                        return;
                                    }
                                    // Example: total 500, index 100 and a page of 100 files give
                                    // fileCount 200, shown as 40%. On the last page fileCount
                                    // equals the total, so the percent is left for the completion
                                    // step.
                                    long wholeFileCount = getdirResponseData.filelist.total;
                                    long fileCount = (getdirResponseData.filelist != null && getdirResponseData.filelist.file != null)
                                            ?
                                            getdirResponseData.filelist.index + getdirResponseData.filelist.file.size()
                                            :
                                            getdirResponseData.filelist.index;
                                    if (wholeFileCount > fileCount) {
                                        binding.progressLayout.setProgressPercent((long) (fileCount * 100 / wholeFileCount));
                                    }
                                    Timber.d("[realm] insert start.");
                                    // Each page is written with the final flag false; the
                                    // completion handler makes one more call with the flag true.
                                    RealmUtils.insertOrUpdatePathList(
                                            getdirResponseData.filelist,
                                            viewModel.getShareParent() + viewModel.getPath(),
                                            viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE_GENIC,
                                            timestamp, false);
                                    Timber.d("[realm] insert end.");
                                },
                                e -> {
                                    // The latch is released before error handling, so the executor
                                    // is freed even if reporting fails.
                                    latch.countDown();
                                    errorMessage(e);
                                },
                                () -> {
                                    // The latch is released first, so the executor is freed even
                                    // when the activity is gone.
                                    latch.countDown();

                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Timber.d("getdir complete");

                                    Timber.d("[realm] insert start.");
                                    // A null list with the final flag true closes this timestamp's
                                    // load after all pages are stored.
                                    RealmUtils.insertOrUpdatePathList(
                                            null,
                                            viewModel.getShareParent() + viewModel.getPath(),
                                            viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE_GENIC,
                                            timestamp, true);
                                    Timber.d("[realm] insert end.");

                                    Timber.d("[realm] getpath start.");
                                    // 99% and 100% bracket the read-back, which runs on the Realm
                                    // thread before the UI update.
                                    binding.progressLayout.setProgressPercentIfNeeded(99.0F);
                                    List<PathRealm> list = RealmUtils.getPathListCopiedWithSection(viewModel.getShareParent() + viewModel.getPath(), viewModel.getShowMode());
                                    binding.progressLayout.setProgressPercentIfNeeded(100.0F);
                                    Timber.d("[realm] getpath end.");

                                    Utils.runOnUiThread(() -> {
                                        // BRANDNEW is set before the view changes, so the host
                                        // sees the folder as loaded by the time onGetDir fires.
                                        listStatus = LIST_STATUS_BRANDNEW;

                                        if ((list != null) && (!list.isEmpty())){
                                            setFileView(list, true);
                                            setProgressEnabled(false);
                                        } else {
                                            setEmptyView();
                                        }

                                        // onGetDir fires for empty folders too, after the empty
                                        // view is shown.
                                        if (mFileListListener != null) {
                                            mFileListListener.onGetDir(viewModel.getPath());
                                        }

                                    });
                                });

                // Interruption is only logged; the executor task then ends whether or not the
                // stream has finished.
                try {
                    latch.await();
                } catch (InterruptedException ex) {
                    Timber.w(ex);
                }

            });
        }
    }

    @Deprecated
    private void _getDirRequestWithTag() {
        if (getActivity() == null) {
            return;
        }

        if (mRequestHolder == null) {
            return;
        }

        // Authenticates, then reads the current tag's path list from Realm on the Realm thread.
        // The auth result only starts the chain and is not otherwise used.
        disposable = RapsObservable
                .auth(mRequestHolder.getRequest(), StateUtils.getSession(),
                        viewModel.getUser(),
                        viewModel.getPass(),
                        PrefUtils.getClientId(getContext()),
                        StateUtils.getKey())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                .map(simpleResponseData -> {
                    // The list is a copy, so it can be handed to the main thread after leaving the
                    // Realm thread.
                    return RealmUtils.getCurrentTagPathListCopied();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileList -> {
                            // Loaded status is set even when the tag list is empty.
                            listStatus = LIST_STATUS_BRANDNEW;

                            if (fileList == null || fileList.isEmpty()) {
                                setEmptyView();
                            } else {
                                setFileView(fileList, true);
                                setProgressEnabled(false);
                            }
                        },
                        e -> {
                            errorMessage(e);
                        });
    }

    private void errorMessage(Throwable e) {
        // Errors arrive from computation, Realm or main threads, so handling always hops to the UI
        // thread.
        Utils.runOnUiThread(() -> _errorMessage(e));
    }

    private void _errorMessage(Throwable e) {
        Timber.w(e);
        // A RapsException that is not a disconnection is a read error. SHARE_GENIC folders treat
        // it as an empty, loaded folder; other folders report it to the host after 500 ms.
        if ((e instanceof RapsException) && (!((RapsException) e).isDisconnected())) {
            if (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE_GENIC){
                listStatus = LIST_STATUS_BRANDNEW;
                setEmptyView();
            } else {
                Utils.postToUiThreadDelayed(() -> {
                    if (mFileListListener != null) {
                        mFileListListener.onReadDirError((RapsException) e, viewModel.getPath());
                    }
                }, 500L);
            }
        } else if (e instanceof OperationCanceledException){
//            getDirWithTag2からの処理キャンセル
            Timber.d("OperationCanceledException from getDirWithTag2");
            // On a cancel, a list that already has rows stays shown as a partial result and counts
            // as loaded. With no rows, the host is told to go back through onCancel.
            if (getActivity() != null){
                setProgressEnabled(false);
                // getItemCount counts all adapter rows, while getItemHolderCount is checked
                // separately. When the latter is 0, the empty view is shown even though rows
                // exist.
                if (binding.recycler.getAdapter() instanceof BaseFileListAdapter && binding.recycler.getAdapter().getItemCount() > 0){
                    if (((BaseFileListAdapter) binding.recycler.getAdapter()).getItemHolderCount() == 0){
                        setEmptyView();
                    }
                    listStatus = LIST_STATUS_BRANDNEW;
                    if (mFileListListener != null) {
                        mFileListListener.onGetDir(viewModel.getPath());
                    }
                } else {
                    //データがない時は一覧に戻す
                    if (mFileListListener != null) {
                        mFileListListener.onCancel();
                    }
                }
            }

        }else {
            // Disconnections and other errors replace the list with an empty adapter only when the
            // current one has no file rows, then hide progress and hand the error to the host.
            if (getActivity() != null) {
                setEmptyAdapter(false);
                setProgressEnabled(false);
                if (mFileListListener != null) {
                    mFileListListener.onError(e);
                }
            }
        }
    }


    /**
     * moveDir, jumpDir and openFile use the same per-path key with a 300 ms window, so they gate
     * one another.
     */
    private void moveDir(String name) {
        if (getActivity() == null) {
            return;
        }
        if (Utils.validateUniqueAction("DirectoryFragment" + viewModel.getPath(), 300L)) {
            if (mFileListListener != null) {
                // The target is the current path with the name appended directly, for example "/"
                // + "docs" gives "/docs". toFolder false marks this child-name move.
                mFileListListener.onMoveDir(viewModel.getPath(), viewModel.getPath() + name, false);
            }
        }
    }

    private void jumpDir(PathRealm realm) {
        if (getActivity() == null) {
            return;
        }
        // Tag results carry their own full path, so the move uses realm.getPath() and sets
        // toFolder true.
        if (Utils.validateUniqueAction("DirectoryFragment" + viewModel.getPath(), 300L)) {
            if (mFileListListener != null) {
                mFileListListener.onMoveDir(viewModel.getPath(), realm.getPath(), true);
            }

            // The read-only check runs after the move request has been sent. StateUtils is updated
            // whenever the check finishes, and errors are only printed.
            RapsObservable
                    .checkReadOnly(realm.getPath())
                    .subscribeOn(Schedulers.computation())
                    .subscribe( aBoolean -> {
                        StateUtils.setIsReadOnly(aBoolean);
                    }, e -> {
                        e.printStackTrace();
                    });
        }
    }

    private void openFile(PathRealm realm) {
        if (getActivity() == null) {
            return;
        }

        if (Utils.validateUniqueAction("DirectoryFragment" + viewModel.getPath(), 300L)) {
            Intent intent;
            // Files are routed by extension group. Group 4 opens PlayerActivity after pausing
            // music, group 1 opens PictureActivity, and group 3 plays through MusicStartListener.
            // Any other name is passed to the host to launch externally.
            if (FileUtils.isSpecifiedExt(realm.realmGet$name(), 4)) {

                if (MusicControl.isServiceWorking(getContext()) && getActivity() != null) {
                    // This cast requires the host activity to be LandiskExplorerActivity whenever
                    // the music service is running.
                    IMusicService service = ((LandiskExplorerActivity) getActivity()).getService();
                    try {
                        if (service != null && service.isPlaying()) {
                            service.pause();
                        }
                    } catch (RemoteException e) {
                        Timber.w(e);
                    }
                }

                intent = new Intent(getActivity(), PlayerActivity.class);
            } else if (FileUtils.isSpecifiedExt(realm.realmGet$name(), 1)) {
                intent = new Intent(getActivity(), PictureActivity.class);
            } else if (FileUtils.isSpecifiedExt(realm.realmGet$name(), 3)) {

                // After starting music, a delayed refresh of all rows lets the list redraw its
                // playing indicators 500 ms later.
                mMusicStartListener.onStartMusic(viewModel.getPath(), realm.realmGet$name());

                // リストの再生ステータス表示を更新する
                Utils.postToUiThreadDelayed(() -> {
                    if (binding.recycler.getAdapter() instanceof BaseFileListAdapter) {
                        ((BaseFileListAdapter) binding.recycler.getAdapter()).notifyAllItemChanged();
                    }
                }, 500L);
                return;
            } else {
                if (mFileListListener != null) {
                    mFileListListener.onLaunchExternal(realm.getPath());
                }
                return;
            }

            // The activity gets the parent folder and file name separately, plus the credentials.
            // It is started from the activity, so the result goes to the activity, not this
            // fragment.
            Utils.runOnUiThread(() -> {
                intent.putExtra(KEY_PATH, realm.realmGet$parent());
                intent.putExtra(KEY_FILE_NAME, realm.realmGet$name());
                intent.putExtra(KEY_USERNAME, viewModel.getUser());
                intent.putExtra(KEY_PASSWORD, viewModel.getPass());
                getActivity().startActivityForResult(intent, ACTIVITY_REQCODE_PICTURE);
            });
        }
    }

    @Override
    public void onShareFolderSelect(int position, String name, boolean isReadOnly) {
        // Read-only comes from the share entry, and the tag is cleared so the next folder is not
        // treated as a tag.
        StateUtils.setIsReadOnly(isReadOnly);
        StateUtils.setCurrentTag("");
        moveDir(name);
    }

    @Override
    public void onTagSelect(int position, TagRealm tagRealm) {
        // Tag listings are always read-only, and the tag name doubles as the path segment passed
        // to moveDir.
        StateUtils.setIsReadOnly(true);
        StateUtils.setCurrentTag(tagRealm.realmGet$tag());
        moveDir(tagRealm.realmGet$tag());
    }

    @Override
    public void onItemClick(int position, PathRealm pathRealm) {
        // In edit mode a click only reports the new selection count; no navigation or opening
        // happens.
        if (StateUtils.isEditMode()) {
            if (mFileListListener != null && binding.recycler.getAdapter() instanceof BaseFileListAdapter) {
                mFileListListener.onSelectCounted(
                        StateUtils.getSelectCount(),
                        ((BaseFileListAdapter) binding.recycler.getAdapter()).getItemHolderCount());
            }
        } else {
            if (pathRealm == null) {
                return;
            }

            // Folders jump by full path in tag mode and move by name otherwise; files go to
            // openFile.
            if (pathRealm.realmGet$isDir()) {
                if (StateUtils.isTagMode()) {
                    jumpDir(pathRealm);
                } else {
                    moveDir(pathRealm.realmGet$name());
                }
            } else {
                openFile(pathRealm);
            }
        }
    }

    @Override
    public void onItemLongClick(int position, PathRealm pathRealm) {
        // The first long click asks the host to enter edit mode; every long click then reports
        // selected and total counts.
        if (!StateUtils.isEditMode()) {
            if (mFileListListener != null) {
                mFileListListener.onEditModeChanged(true);
            }
        }

        if (mFileListListener != null && binding.recycler.getAdapter() instanceof BaseFileListAdapter) {
            mFileListListener.onSelectCounted(
                    StateUtils.getSelectCount(),
                    ((BaseFileListAdapter) binding.recycler.getAdapter()).getItemHolderCount());
        }
    }

    @Override
    public void onItemOperation(int position, PathRealm pathRealm) {
        // The operation button selects like a long click, then asks the host for the options menu.
        onItemLongClick(position, pathRealm);
        if (mFileListListener != null) {
            mFileListListener.onOptionClicked();
        }
    }

    private void setFileView(List<PathRealm> list, boolean keepPostion) {
        RecyclerView recycler = binding.recycler;
        int position = 0;
        int offset = 0;

        Timber.d("setFileView");
        if (getActivity() == null) {
            return;
        }
        // maxFileCount never decreases. It is the value getDir compares with 100 to decide whether
        // to show progress.
        if (list.size() > viewModel.getMaxFileCount()) {
            viewModel.setMaxFileCount(list.size());
        }

        if (keepPostion) {
            //スクロールポジションを覚えておく（レイアウト切替・上に更新後など）
            if (recycler.getLayoutManager() instanceof LinearLayoutManager) {
                // In both list and grid the live first visible row and its pixel offset are read.
                // Any other layout manager falls back to the position saved in
                // onSaveInstanceState.
                position = ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition();
                offset = (recycler.getChildCount() > 0) ? recycler.getChildAt(0).getTop() : 0;
            } else {
                position = viewModel.getPosition();
                offset = viewModel.getOffset();
            }
        }

        if ((viewModel.getShowMode() == SHOW_MODE_ALL) ||
                (viewModel.getShowMode() == SHOW_MODE_MUSIC)) {
            // An adapter of the right type is updated in place; otherwise a new adapter and layout
            // manager are installed, which resets scrolling.
            if (recycler.getAdapter() instanceof FileListAdapter) {
                //リスト表示
                ((FileListAdapter) recycler.getAdapter()).updateFileList(list, viewModel.getShowMode() == SHOW_MODE_MUSIC);
            } else {
                //リスト表示
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Change animations are off so item updates redraw without the default cross-fade.
                recycler.setAdapter(new FileListAdapter(viewModel.getPath(), list, this, viewModel.getShowMode() == SHOW_MODE_MUSIC));
                ((DefaultItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
            }
        } else if (viewModel.getShowMode() == SHOW_MODE_VIDEO) {
            //リスト表示
            if (recycler.getAdapter() instanceof VideoListAdapter) {
                ((VideoListAdapter) recycler.getAdapter()).updateFileList(list);
            } else {
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                recycler.setAdapter(new VideoListAdapter(viewModel.getPath(), list, this));
                ((DefaultItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
            }
        } else {
            //Tile表示
            if (viewModel.getWidth() == 0 || viewModel.getColumn() == 0) {
                //onLayoutChangeでやる
                return;
            }

            // The tile branch returns early until the layout listener has recorded width and
            // column count, so nothing is attached or scrolled before that.
            if (recycler.getAdapter() instanceof FileTileAdapter) {
                ((FileTileAdapter) recycler.getAdapter()).updateFileList(list);
                this._updateTileSize();
            } else {
                // The grid starts with the column count from _updateTileSize; the span lookup
                // below decides how wide each row type is.
                layoutManager = new GridLayoutManager(getActivity(), viewModel.getColumn(), RecyclerView.VERTICAL, false);
                recycler.setAdapter(new FileTileAdapter(viewModel.getPath(), list, this));
                ((GridLayoutManager) this.layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // 0 is returned when there is no adapter or the position is past its end.
                        FileTileAdapter adapter = (FileTileAdapter) recycler.getAdapter();
                        if (adapter == null) {
                            return 0;
                        }

                        if (position >= adapter.getItemCount()) {
                            return 0;
                        }
                        int spanCount = 1;
                        int viewType = adapter.getItemViewType(position);

                        // 1, 3, 4 は全幅、2 は複数列のとき2列分
                        if (viewType == BaseFileListAdapter.VIEWTYPE_SECTION || viewType == BaseFileListAdapter.VIEWTYPE_FOOTER || viewType == BaseFileListAdapter.VIEWTYPE_GENIC_FOLDER) {
                            // Example with 6 columns: a section or footer row spans 6, a view type
                            // 2 row spans 2, and each plain tile spans 1. With 1 column, type 2
                            // spans just 1.
                            spanCount = ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
                        } else if (viewType == 2 && viewModel.getColumn() > 1) {
                            spanCount = 2;
                        }
                        return spanCount;
                    }
                });
                recycler.setLayoutManager(this.layoutManager);

                ((DefaultItemAnimator) recycler.getItemAnimator()).setSupportsChangeAnimations(false);
                ((FileTileAdapter) recycler.getAdapter()).setColumnInfo(viewModel.getColumn(), viewModel.getWidth() / viewModel.getColumn(), false);
            }
        }
        // Called after every adapter swap so the fast scroller follows the current adapter and row
        // heights.
        attachToScroller(recycler);

        //リストの変更を上に来てしまうので、ここで指定位置に移動させる
        if (keepPostion && recycler != null && recycler.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recycler.getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }

    private void attachToScroller(RecyclerView recyclerView) {
        RecyclerFastScroller scroller = binding.scroller;
        if (recyclerView == null) {
            return;
        }

        // Row heights tell the fast scroller how positions map to pixels. List and music use the
        // list item height, video uses the video height, and photo uses one tile per row height
        // across the column count.
        scroller.attachRecyclerView(recyclerView);
        Resources res = getResources();
        if (res == null) {
            return;
        }

        switch (viewModel.getShowMode()) {
            case SHOW_MODE_ALL:
            case SHOW_MODE_MUSIC:
                scroller.setLayoutInfo(
                        res.getDimensionPixelSize(R.dimen.list_item_height),
                        res.getDimensionPixelSize(R.dimen.list_header_height),
                        res.getDimensionPixelSize(R.dimen.list_footer_height),
                        1);
                break;
            case SHOW_MODE_PHOTO:
                // Photo tiles use width / column as row height, for example 1080 / 6 = 180. Before
                // the width is known it falls back to the list item height.
                scroller.setLayoutInfo(
                        (viewModel.getWidth() > 0) && (viewModel.getColumn() > 0) ? viewModel.getWidth() / viewModel.getColumn() : res.getDimensionPixelSize(R.dimen.list_item_height),
                        res.getDimensionPixelSize(R.dimen.list_header_height),
                        res.getDimensionPixelSize(R.dimen.list_footer_height),
                        viewModel.getColumn());
                break;
            case SHOW_MODE_VIDEO:
                scroller.setLayoutInfo(
                        getResources().getDimensionPixelSize(R.dimen.list_video_height),
                        res.getDimensionPixelSize(R.dimen.list_header_height),
                        res.getDimensionPixelSize(R.dimen.list_footer_height),
                        1);
                break;
        }
    }

    private void setEmptyView() {
        setEmptyView(true);
    }

    /**
     * emptyUi true forces an empty adapter, stops the spinner and re-enables pull-to-refresh.
     * false replaces the adapter only if it is not a file adapter or has no rows, and leaves the
     * spinner as it is.
     */
    private void setEmptyView(boolean emptyUi){
        Utils.runOnUiThread(() -> {
            TextView emptyMsg = binding.emptyMsg;
            ImageView emptyIcon = binding.emptyIcon;
            SwipeRefreshLayout refresh = binding.refresh;

            // The share root has its own icon and text; other folders pick them by show mode.
            if (viewModel.getFolderType() == DirectoryViewModel.FOLDER_TYPE_SHARE) {
                //共有フォルダ
                emptyIcon.setImageResource(R.drawable.ic_folder_shared);
                emptyMsg.setText(R.string.msg_no_share_folder);
            } else {
                switch (viewModel.getShowMode()) {
                    case SHOW_MODE_ALL:
                        emptyIcon.setImageResource(R.drawable.ic_file_empty);
                        emptyMsg.setText(R.string.msg_no_file);
                        break;
                    case SHOW_MODE_MUSIC:
                        emptyIcon.setImageResource(R.drawable.ic_music_file);
                        emptyMsg.setText(R.string.msg_no_music);
                        break;
                    case SHOW_MODE_PHOTO:
                        emptyIcon.setImageResource(R.drawable.ic_photo);
                        emptyMsg.setText(R.string.msg_no_photo);
                        break;
                    case SHOW_MODE_VIDEO:
                        emptyIcon.setImageResource(R.drawable.ic_video);
                        emptyMsg.setText(R.string.msg_no_video);
                        break;
                }
            }

            binding.emptyLayout.setVisibility(View.VISIBLE);
            setEmptyAdapter(emptyUi);
            if (emptyUi) {
                refresh.setRefreshing(false);
                refresh.setEnabled(true);
            }
            // The progress view is hidden only when the spinner is off, so an ongoing pull refresh
            // keeps its indicator.
            if (!refresh.isRefreshing()) {
                binding.progressLayout.setVisibility(View.GONE);
            }
        });

    }

    private void setEmptyAdapter(boolean isForce) {
        Utils.runOnUiThread(() -> {
            PinchableRecyclerView recycler = binding.recycler;
            RecyclerFastScroller scroller = binding.scroller;
            // With isForce false, an adapter that is a BaseFileListAdapter with rows is kept.
            // Otherwise an empty list is set without keeping position and the fast scroller is
            // hidden.
            if (recycler != null && (isForce || (!(recycler.getAdapter() instanceof BaseFileListAdapter) || recycler.getAdapter().getItemCount() == 0))) {
                setFileView(new ArrayList<>(), false);
                if (scroller != null) {
                    scroller.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The one-argument form also drives the swipe spinner.
     */
    private void setProgressEnabled(boolean enabled) {
        setProgressEnabled(enabled, true);
    }

    /**
     * Showing progress always hides the empty layout. The fast scroller is hidden while loading,
     * except for SHARE and GENIC folders, where it is never shown.
     */
    private void setProgressEnabled(boolean enabled, boolean changeRefresh) {
        Utils.runOnUiThread(() -> {
            WholeProgressView progressLayout = binding.progressLayout;
            SwipeRefreshLayout refresh = binding.refresh;
            RecyclerFastScroller scroller = binding.scroller;

            binding.emptyLayout.setVisibility(View.GONE);
            // changeRefresh false leaves the swipe spinner as it is. getDir's Realm re-reads use
            // this to show progress without a pull animation.
            if (changeRefresh) {
                refresh.setRefreshing(enabled);
            }

            if ((viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_SHARE) && (viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_GENIC)) {
                //共有フォルダと各カテゴリ親フォルダの際はScrollBarを表示しない
                scroller.setVisibility(enabled ? View.GONE : View.VISIBLE);
            }

            // When the spinner is not running, the progress view switches to its wait state. When
            // disabling, it is hidden only if the spinner is off.
            if (enabled) {
                progressLayout.setVisibility(View.VISIBLE);
                if (!refresh.isRefreshing()) {
                    progressLayout.setProgressWait();
                }
            } else {
                if (!refresh.isRefreshing()) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void _updateTileSize() {

        FrameLayout container = binding.container;
        RecyclerView recycler = binding.recycler;
        int tile = StateUtils.getTileSize();

        // Nothing is computed until the container has been measured in both dimensions.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            viewModel.setWidth(container.getWidth());

            // タイルサイズ設定から列数を決める
            switch (tile) {
                // Column count comes from the tile size setting: 2 gives 2 columns, 1 gives 4, and
                // any other value gives 6.
                case 2:
                    viewModel.setColumn(2);
                    break;
                case 1:
                    viewModel.setColumn(4);
                    break;
                default:
                    viewModel.setColumn(6);
                    break;
            }

            // Example: a container 1080 wide with tile setting 1 gives 4 columns of 270 px each.
            int tileWidth = viewModel.getWidth() / viewModel.getColumn();
            Timber.d("width:" + viewModel.getWidth() + ", column:" + viewModel.getColumn() + ", size:" + tileWidth + ", tile:" + tile);
            if (recycler.getAdapter() instanceof FileTileAdapter) {
                ((FileTileAdapter) recycler.getAdapter()).setColumnInfo(viewModel.getColumn(), tileWidth, false);
            }

            // The scroller is reattached so its photo row height follows the new tile width.
            attachToScroller(recycler);
        }
    }

    public String getPath() {
        return viewModel.getPath();
    }

    public int getShowMode() {
        return viewModel.getShowMode();
    }

    public boolean isOld() {
        return listStatus == LIST_STATUS_OLD;
    }

    public boolean isLoaded() {
        return listStatus == LIST_STATUS_BRANDNEW;
    }

    /**
     * Lets the host override the load status, for example to mark a list as stale or loaded.
     */
    public void setListStatus(int listStatus) {
        this.listStatus = listStatus;
    }

    /**
     * Disposing the request also fires doOnDispose, which releases the executor's latch; the
     * getdir transfer handle is left alone.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

    }


    /**
     * Progress is shown even when not connected, but a request is only sent while StateUtils
     * reports a connection.
     */
    public void refresh() {
        Timber.d("refresh path:%s", viewModel.getPath());
        if (getActivity() == null) {
            return;
        }
        setProgressEnabled(true);

        if (StateUtils.isConnected()) {
            getDirRequest();
        }
    }


    /**
     * Rebuilds from Realm only; see getDir for when this is a no-op.
     */
    public void refreshWithoutRequest(boolean keepPosition) {
        if (getActivity() == null) {
            return;
        }
        getDir(keepPosition);
    }

    public void updateSelectAll(boolean isSelectedAll) {
        PinchableRecyclerView recycler = binding.recycler;
        if (getActivity() == null) {
            return;
        }
        // Select-all applies only in edit mode and only to file adapters; the share list is
        // ignored.
        if (!StateUtils.isEditMode()) {
            return;
        }

        if (recycler == null || recycler.getAdapter() == null) {
            return;
        }

        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter instanceof BaseFileListAdapter) {
            ((BaseFileListAdapter) adapter).selectAll(isSelectedAll);
        }
    }

    public void updateShowType(int showType) {
        // A new show mode changes the adapter type, so the list is rebuilt from Realm at the top
        // instead of keeping position.
        if (viewModel.getShowMode() == showType) {
            return;
        }
        viewModel.setShowMode(showType);
        refreshWithoutRequest(false);
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void onScaleEnd() {

    }


    public void updateTileSize() {
        // Only photo mode has tiles to resize.
        if (viewModel.getShowMode() != SHOW_MODE_PHOTO) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The 300 ms keyed post collapses rapid calls into one.
        Utils.postDelayedUnique("DirectoryFragment", new Handler(), new Runnable() {
            @Override
            public void run() {
                // With per-tile date sections and date sorting, the list is rebuilt from Realm
                // keeping position; otherwise only column count and tile width change.
                if ((Consts.isDateSection4EachTile) && (StateUtils.getSortMode() == ExplorerState.SORT_MODE_DATE)){
                    refreshWithoutRequest(true);
                } else {
                    _updateTileSize();
                }
            }
        }, 300L);

    }

    @Override
    public void onColumnChanged(boolean isForce) {

    }


    public void setEditEnabled(boolean enabled) {
        PinchableRecyclerView recycler = binding.recycler;
        SwipeRefreshLayout refresh = binding.refresh;

        if (refresh != null) {
            // Pull-to-refresh is off while editing, so a pull cannot reload the list and clear
            // selections.
            refresh.setEnabled(!enabled);
        }

        if (recycler != null && recycler.getAdapter() instanceof BaseFileListAdapter) {
            ((BaseFileListAdapter) recycler.getAdapter()).setEditEnabled(enabled);
        }
    }

    public void attachAppBarOnScroller(CoordinatorLayout coordinator, AppBarLayout appLayout, int height) {
        // The share root hides its fast scroller, so it is never tied to the app bar.
        if (viewModel.getFolderType() != DirectoryViewModel.FOLDER_TYPE_SHARE) {
            binding.scroller.attachAppBarLayout(coordinator, appLayout, height);
        }
    }

    /**
     * FileListアクティビティ用のリスナ
     */
    public interface FileListListener {
        /**
         * Called once a folder load ends, including empty folders and cancels that keep partial
         * rows.
         */
        void onGetDir(String path);

        /**
         * toFolder is true when the target is a full path from a tag result, and false for a child
         * name appended to the current path.
         */
        void onMoveDir(String fromPath, String toPath, boolean toFolder);

        void onRefresh();

        /**
         * Delivered 500 ms after a non-disconnection RapsException, for folders other than
         * SHARE_GENIC.
         */
        void onReadDirError(RapsException e, String path);

        void onError(Throwable e);

        void onLaunchExternal(String path);

        /**
         * allCount is the adapter's item holder count, not its raw row count.
         */
        void onSelectCounted(int selectCount, int allCount);

        void onEditModeChanged(boolean enabled);

        /**
         * オプションメニュー表示
         */
        void onOptionClicked();

        /**
         * Called when a load is cancelled before any row was shown.
         */
        void onCancel();
    }

    public interface MusicStartListener {
        /**
         * Receives the folder path and file name for group 3 files; the fragment starts no
         * activity for them.
         */
        void onStartMusic(String path, String name);
    }
}
