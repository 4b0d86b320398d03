/*
 * Walks the connected device's shares breadth-first and lists every path found in the adapter. A
 * FAB tap clears the list and queues "/". nextDir then takes the next queued path and calls
 * getDirRequest. For "/", getDirRequest authenticates and fetches the share list; for any other
 * path it authenticates and fetches that directory, queuing the directories it finds. Only one
 * request runs at a time, because each result or error handler calls nextDir to start the next
 * one. When the queue is empty, the FAB returns and the progress bar hides; subscriptions live in
 * disposables and end in onDestroy.
 */
package jp.wellavio.remotelinkfiles.test;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

import jp.wellavio.rapscommunicatelib.RapsConsts;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.databinding.ActivityLoadTestBinding;
import jp.wellavio.remotelinkfiles.ui.top.LoginUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class LoadTestActivity extends AppCompatActivity implements View.OnClickListener {
    private LoadTestViewModel viewModel;
    public static final String TAG = "LoadTestActivity";
    private ActivityLoadTestBinding binding;
    /**
     * This is a FIFO of paths still to list: offer adds at the tail and poll takes from the head,
     * which gives breadth-first order.
     */
    LinkedList<String> queue = new LinkedList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoadTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        // ViewModelの初期化
        viewModel = new ViewModelProvider(this).get(LoadTestViewModel.class);
        // The login password is kept in the view model and sent with every auth request.
        viewModel.setPass(StateUtils.getLoginItemData().getPassword(getApplicationContext()));

        // RecyclerView の初期化 とりあえず縦長
        binding.recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.recycler.setAdapter(new FileListTestAdapter());
        ((DefaultItemAnimator) binding.recycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The FAB is hidden while a crawl runs, so a tap normally starts a new crawl from an empty
        // queue.
        binding.fab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (binding.recycler.getAdapter() instanceof FileListTestAdapter) {
            ((FileListTestAdapter) binding.recycler.getAdapter()).clearPathList();
        }

        queue.offer("/");
        nextDir();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    private void getDirRequest(String path) {
        RapsRequest request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        // The root request authenticates with the session held in StateUtils. Deeper requests use
        // the session the view model saved from the previous auth.
        if("/".equals(path)) {
            // 認証
            disposables.add(RapsObservable.auth(request,
                            StateUtils.getSession(),
                            viewModel.getUser(),
                            viewModel.getPass(),
                            PrefUtils.getClientId(this),
                            StateUtils.getKey())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .flatMap(data -> {
                        // Result 10 is treated as an auth error. The empty Observable completes
                        // without emitting, so neither handler calls nextDir and the crawl ends
                        // here.
                        if (parseAuthResponse((SimpleResponseData) data) == 10) {
                            Utils.showToast(this, "認証エラー");
                            return Observable.empty();
                        }
                        // When the original pin code is a device-limited one, the stored pin code
                        // is updated through LoginUtils before the share list is fetched.
                        if (Rl3UtilPinCode.isLimitDevicePinCode(StateUtils.getOriginalPincode())) {
                            new LoginUtils(this).updatePincode(StateUtils.getLoginItemData(), StateUtils.getPincode());
                        }
                        // セッションID保存
                        viewModel.setSession(data.session);
                        // バックグラウンドで共有一覧取得実行
                        return RapsObservable.getShareList(request, viewModel.getSession());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        // Only a zero result adds rows and moves the queue on. Any other result
                        // leaves the crawl stopped at the root; an error ends it.
                        if (parseGetShareListResponse(data) == 0
                                && binding.recycler.getAdapter() instanceof FileListTestAdapter) {
                            // addPathList returns the "/name/" paths it added, and each one is
                            // queued for a directory listing.
                            for (String path1 : ((FileListTestAdapter) binding.recycler.getAdapter()).addPathList(data.sharelist)) {
                                queue.offer(path1);
                            }
                            nextDir();
                        }
                    }, e -> {
                        // After a failure, the crawl moves on to whatever is still queued. At the
                        // root the queue is empty at this point, so the crawl ends.
                        Timber.d("error:" + e.getMessage());
                        nextDir();
                    }));

        } else {
            // 認証
            disposables.add(RapsObservable.auth(request,
                            viewModel.getSession(),
                            viewModel.getUser(),
                            viewModel.getPass(),
                            PrefUtils.getClientId(this),
                            StateUtils.getKey())
                    .subscribeOn(Schedulers.io())
                    .flatMap(response2 -> {
                        // The same result-10 check applies here. An empty result skips both
                        // handlers and leaves the crawl stopped at this path.
                        if (parseAuthResponse((SimpleResponseData) response2) == 10) {
                            Utils.showToast(this, "認証エラー");
                            return Observable.empty();
                        }
                        // セッションID保存
                        viewModel.setSession(response2.session);
                        // バックグラウンドでディレクトリ一覧取得実行
                        return RapsObservable.getDir(request, viewModel.getSession(), path);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response2 -> {
                        // A non-zero or wrong-type result adds nothing, but nextDir still runs, so
                        // one bad directory does not stop the crawl.
                        if (parseGetDirResponse((GetdirResponseData) response2) == 0) {
                            if (binding.recycler.getAdapter() instanceof FileListTestAdapter) {
                                for (String path1 : ((FileListTestAdapter) binding.recycler.getAdapter()).addPathList(path, response2.filelist)) {
                                    // Only directories (paths ending in "/") are queued; files are
                                    // just shown.
                                    if (path1.endsWith("/")) {
                                        queue.offer(path1);
                                    }
                                }
                            }
                        }
                        nextDir();
                    }, e -> {
                        // The toast shows the error message, and the crawl continues with the next
                        // queued path.
                        Utils.runOnUiThread(() -> {
                            Timber.d("error:" + e.getMessage());
                            Utils.showToast(this, "エラー：" + e.getMessage());
                            nextDir();
                        });
                    }));
        }
    }

    private void nextDir() {
        String next = queue.poll(); // the view model's path is never null: it keeps the last one
        // poll returns null once the queue is empty; null or blank ends the crawl and restores the
        // FAB.
        if (StringUtils.nullOrBlank(next)) {
            binding.fab.show();
            binding.progress.setVisibility(View.GONE);
        } else {
            // The path is stored before the request so that the request and the label both read
            // the same value.
            viewModel.setCurrentPath(next);
            binding.fab.hide();
            binding.progress.setVisibility(View.VISIBLE);
            getDirRequest(viewModel.getCurrentPath());
            binding.currentPath.setText(viewModel.getCurrentPath());
        }
    }

    /**
     * Returns -1 when the response is not an auth response, and the server result otherwise. On 0
     * the session is copied into StateUtils, where the next root request reads it.
     */
    private int parseAuthResponse(@NonNull final SimpleResponseData obj) {
        // 結果のタイプをチェック
        if (!RapsConsts.RequestType.auth.name().equals(obj.type)) {
            return -1;
        }

        // 結果をチェック
        int result = obj.result;
        if (result == 0) {
            StateUtils.setSession(obj.session);
        }
        return result;
    }

    /**
     * A wrong type gives -1, so the caller's check for zero rejects it.
     */
    private int parseGetShareListResponse(@NonNull final GetsharelistResponseData obj) {
        // 結果のタイプをチェック
        if (!RapsConsts.RequestType.getsharelist.name().equals(obj.type)) {
            return -1;
        }

        return obj.result;
    }

    /**
     * As with the share list, -1 marks a response of the wrong type, and the caller adds entries
     * only on 0.
     */
    private int parseGetDirResponse(@NonNull final GetdirResponseData obj) {
        // 結果のタイプをチェック
        if (!RapsConsts.RequestType.getdir.name().equals(obj.type)) {
            return -1;
        }

        return obj.result;
    }
}
