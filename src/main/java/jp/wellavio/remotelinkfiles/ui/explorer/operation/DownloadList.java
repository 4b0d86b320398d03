/*
 * Expands the selected remote items into a flat list of DownloadData entries holding remote path,
 * local target path and size. getDownloadList blocks its caller on a latch while the work runs
 * elsewhere: the Realm thread resolves the selection, a computation-thread subscriber on a
 * BehaviorProcessor sorts each batch into files and directories, and getDir lists each directory
 * on a single-thread executor, caching the listing in Realm and feeding the children back into the
 * processor. getdirQueue counts listings still outstanding so the processor completes only when
 * none remain. Completion, an error or cancelGetDir releases the waiting caller.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation;

import android.os.OperationCanceledException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.request.data.getdir.ItemData;
import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.getdir.FileData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.SDCardUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Downloadするファイルのリスト作成
 */
public class DownloadList {

    /**
     * ダウンロード情報Class
     */
    public static class DownloadData {
        public String landiskPath;
        public String fileName;
        public String mtime;
        public long size;
        /**
         * Local folder the item is written into: the cache folder, or dirForRealm minus the file
         * name.
         */
        public String parentPath;
        /**
         * Local path of the item under downloadPath, relative to the current directory; directory
         * entries end with "/".
         */
        public String dirForRealm;
        public boolean isDir;
    }

    /**
     * Disposable of the in-flight getdir request, delivered through the response stream so
     * cancelGetDir can stop it.
     */
    private Disposable subscription;
    /**
     * Result list, filled from the Realm thread and the processor subscriber and returned by
     * getDownloadList.
     */
    ArrayList<DownloadData> mList = new ArrayList<>();
    /**
     * Carries batches of paths to expand; completing or failing it ends the wait in
     * getDownloadList.
     */
    private BehaviorProcessor<List<PathRealm>> subject;
    /**
     * Runs directory listings one at a time; each task blocks until its listing finishes.
     */
    private ScheduledExecutorService singleExecutor;

    /**
     * Directory listings scheduled but not yet delivered; read and changed only on the processor
     * subscriber's thread.
     */
    private int getdirQueue = 0;

    private String downloadPath;
    private boolean isCache;

    /**
     * Built once at construction for the currently connected device; null when that fails.
     */
    private RapsRequest request = getRapsRequest();

    /**
     * A null downloadPath is treated as empty.
     */
    public DownloadList(String downloadPath, boolean isCache) {
        this.downloadPath = downloadPath != null ? downloadPath : "";
        this.isCache = isCache;
    }

    public static DownloadData createDownloadData() {
        return new DownloadData();
    }

    /**
     * Blocks until the list is complete, so it must not run on the Realm handler's thread, whose
     * posted task it waits for.
     */
    public ArrayList<DownloadData> getDownloadList(String fileName) {
        subject = BehaviorProcessor.create();
        singleExecutor = Executors.newSingleThreadScheduledExecutor();

        // ダウンロードするアイテム一覧の作成
        ArrayList<String> downloadList = new ArrayList<>();
        if (StateUtils.getSelectItems() != null) {
            downloadList.addAll(StateUtils.getSelectItems());
        }
        // The explicit file name is appended only when not already selected, so it is not expanded
        // twice.
        if (!StringUtils.nullOrBlank(fileName) && !downloadList.contains(fileName)) {
            downloadList.add(fileName);
        }

        // ダウンロードアイテムがない場合は空リストを返す
        if (downloadList.isEmpty()) {
            return mList;
        }
        Timber.d("getDownloadList list:" + downloadList);

        // Released once, by the subscriber's completion or error.
        final CountDownLatch latch = new CountDownLatch(1);
        subject.onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .subscribe(paths -> {
                    // Each batch after the first is a finished directory listing, so one
                    // outstanding listing is retired; the initial batch arrives while the count is
                    // still zero.
                    if (getdirQueue > 0) {
                        getdirQueue--;
                    }
                    Timber.d("parsePathList list:" + paths);
                    parsePathList(paths);
                }, throwable -> {
                    latch.countDown();
                    Timber.w(throwable);
                    Timber.d("make download list error : " + throwable.getMessage());
                }, () -> {
                    latch.countDown();
                    Timber.d("make download list completed.");
                });

        final List<PathRealm> pathList = new ArrayList<>();
        // Runs on the Realm thread: copies each selected path out of Realm, adds an entry at once
        // for each selected directory, then emits all resolved paths as the first batch. Paths not
        // found in Realm are dropped.
        RealmUtils.getRealmHandler().post(() -> {
           for (String path : downloadList) {
               PathRealm pathRealm = RealmUtils.getPathCopied(path);
               if (pathRealm != null) {
                   pathList.add(pathRealm);
                   if (pathRealm.realmGet$isDir()) {
                       DownloadData downloadData = getDownloadData(pathRealm.getPath(),
                               null, 0, true);
                       if (downloadData != null) {
                           mList.add(downloadData);
                       } else {
                           subject.onError(new NullPointerException());
                       }
                   }
               }
           }
           subject.onNext(pathList);
        });

        // ダウンロード待機リストの作成完了まで待機
        try {
            // An interrupt is logged and the list built so far is returned.
            latch.await();
        } catch (InterruptedException ignored) {
            Timber.w(ignored);
        }
        Timber.d("make download list completed !!!");
        // Queued listings may still run, but no new ones are accepted.
        singleExecutor.shutdown();

        return mList;
    }

    /**
     * Files become entries directly, with mtime converted using the named format; directories are
     * only listed, not added here. After the batch a zero counter means nothing is pending and the
     * expansion is done. Example: selecting directory A holding file f and directory B with file
     * g: [A] schedules A (count 1); A's children bring it to 0, add f and schedule B (1); B's
     * children bring it to 0, add g, and the processor completes.
     */
    private void parsePathList(List<PathRealm> paths) {
        if (paths == null) {
            return;
        }
        for (PathRealm pathRealm : paths) {
            Timber.d("parsePath path:" + pathRealm.getPath());
            if (pathRealm.realmGet$isDir()) {
                getDir(pathRealm.getPath());
            } else {
                String mtime = TimeUtils.convert2String(pathRealm.realmGet$mtime(), "RAPS_DATE_FORMAT_ALIAS");
                DownloadData downloadData = getDownloadData(pathRealm.getPath(), mtime, pathRealm.realmGet$size(), false);
                if (downloadData != null) {
                    mList.add(downloadData);
                } else {
                    // A null entry means the local paths could not be derived; the whole expansion
                    // fails.
                    subject.onError(new NullPointerException());
                }
            }
        }
        if (getdirQueue == 0) {
            subject.onComplete();
        }
    }

    /**
     * Can be called from another thread while getDownloadList waits: stops the current listing,
     * fails the processor with a cancellation so the waiting caller returns, and stops the
     * executor. A processor that has already ended is left alone.
     */
    public void cancelGetDir() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (subject != null && !subject.hasComplete() && !subject.hasThrowable()) {
            subject.onError(new OperationCanceledException());
        }
        if (singleExecutor != null && !singleExecutor.isShutdown() && !singleExecutor.isTerminated()) {
            singleExecutor.shutdown();
        }
    }

    /**
     * The counter is raised on the caller's thread before the task is queued, so a batch that
     * schedules listings does not complete the processor early.
     */
    private void getDir(String path) {
        getdirQueue++;
        singleExecutor.execute(() -> {
            Timber.d("current thread start : " + Thread.currentThread().getName());

            // 利用するプロパティ指定
            OptionData option = new OptionData()
                    .addItem(new ItemData("mtime"))
                    .addItem(new ItemData("size"));

            // DB更新確定用リクエストタグ
            final int reqTag = DateTime.now().hashCode();
            CountDownLatch latch = new CountDownLatch(1);

            RapsObservable.getDirWithTag2(request, StateUtils.getSession(), path, option)
                    .subscribeOn(Schedulers.computation())
                    .filter(response -> {
                        boolean result = false;
                        if (response instanceof GetdirResponseData) {
                            result = true;
                        } else if (response instanceof Disposable) {
                            subscription = (Disposable) response;
                        }
                        return result;
                    })
                    .map(response -> (GetdirResponseData) response)
                    .observeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                    .doOnDispose(() -> {
                        latch.countDown();
                        Timber.d("unsubscribed.");
                    })
                    .subscribe(getdir -> {
                        Timber.d("getdir next");

                        Timber.d("[realm] insert start.");
                        RealmUtils.insertOrUpdatePathList(getdir.filelist, path, reqTag, false);
                        Timber.d("[realm] insert end.");
                    }, throwable -> {
                        latch.countDown();
                        Timber.w(throwable);
                        // Only the first failure is forwarded, since a processor that has ended
                        // must not be signalled again.
                        if (!subject.hasComplete() && !subject.hasThrowable()) {
                            subject.onError(throwable);
                        }

                        if (throwable instanceof OperationCanceledException) {
                            // 何もしない
                        }
                    }, () -> {
                        latch.countDown();
                        Timber.d("getdir complete");

                        Timber.d("[realm] insert start.");
                        // The closing call with no file list and true finishes this listing's
                        // update, after which the children are read back from Realm and fed to the
                        // processor.
                        RealmUtils.insertOrUpdatePathList(null, path, reqTag, true);
                        Timber.d("[realm] insert end.");

                        List<PathRealm> paths = RealmUtils.getPathListCopied(path);
                        Timber.d("getdir is completed : " + paths);

                        subject.onNext(paths);
                    });

            try {
                latch.await();
            } catch (InterruptedException e) {
                Timber.w(e);
            }
            Timber.d("current thread end : " + Thread.currentThread().getName());
        });
    }

    /**
     * 指定されたDIRを読み出す
     */
    private void readDir(ArrayList<DownloadData> list, String landiskPath, String parentPath) {
        // Synchronous, recursive listing: queries landiskPath with a blocking request, caches the
        // result in Realm on its thread, and adds an entry for every file beneath it, with
        // parentPath growing by the same segment at each level.
        OptionData option = new OptionData()
                .addItem(new ItemData("mtime"))
                .addItem(new ItemData("size"));
        GetdirResponseData response = null;
        try {
            response = request.getdir(StateUtils.getSession(), landiskPath, option);
        } catch (IOException | NullPointerException e) {
            Timber.w(e);
        }
        if (response != null) {
            final GetdirResponseData responseCopy = response;
            RealmUtils.getRealmHandler().post(() ->
                    RealmUtils.insertOrUpdatePathList(responseCopy.filelist, landiskPath));
        }

        // エラーの場合は処理を抜けます
        if (response.result != 0 || response.filelist == null || response.filelist.file == null) {
            // A nonzero result or an empty file list stops this branch.
            return;
        }

        // ファイル生成
        for (FileData file : response.filelist.file) {
            final String landiskPathTmp = landiskPath + file.name;
            if (file.isdir) {
                // Directory names get a trailing "/" so child names can be appended directly.
                readDir(list, landiskPathTmp + "/", parentPath + file.name + "/");
            } else {
                DownloadData downloadData = getDownloadData(landiskPathTmp, file.mtime, file.size, false);
                if (downloadData != null) {
                    list.add(downloadData);
                } else {
                    subject.onError(new NullPointerException());
                }
            }
        }
    }

    /**
     * Derives the local paths from the remote one: getPath swaps the last segment for the possibly
     * converted file name, the current-directory prefix is cut off, and downloadPath is put in
     * front. Example, if the current directory is "/docs" and downloadPath "/dl": "docs/a.txt"
     * gives "/docs/a.txt", then "/a.txt", dirForRealm "/dl/a.txt" and parentPath "/dl/". Returns
     * null when the file name is longer than dirForRealm, which callers turn into a processor
     * error.
     */
    private DownloadData getDownloadData(String landiskPath, String mtime, long size, boolean isDir) {
        DownloadData downloadData = new DownloadData();

        downloadData.landiskPath = landiskPath;
        downloadData.fileName = getFileName(landiskPath, isDir);

        final String storagePath = getPath(landiskPath, downloadData.fileName);
        downloadData.mtime = mtime;
        downloadData.size = size;
        downloadData.dirForRealm = downloadPath
                + storagePath.substring(StateUtils.getAbsoluteCurrentDirectory().length());
        // Cache downloads go to the cache folder only for one stored download-device value;
        // otherwise the target folder comes from dirForRealm.
        if (isCache && PrefUtils.loadDownloadDevice(RLFApplication.getInstance().getApplicationContext())
                            == '\0') {
            downloadData.parentPath = Utils.getCacheFolder() + "/";
            Timber.d(downloadData.parentPath);
        } else {
            try {
                downloadData.parentPath = downloadData.dirForRealm.substring(0,
                        downloadData.dirForRealm.length() - downloadData.fileName.length());
            } catch (StringIndexOutOfBoundsException e) {
                Timber.w(e);
                return null;
            }
        }
        // The slash is added after parentPath is cut, so the cut uses the bare name length.
        if (isDir) {
            downloadData.dirForRealm = downloadData.dirForRealm + "/";
        }
        downloadData.isDir = isDir;

        return downloadData;
    }

    /**
     * ファイル名取得
     *
     * @param path LANDISK相対パス
     * @param isDir Dir
     * @return ファイル名
     */
    public static String getFileName(String path, boolean isDir) {
        // Takes the text after the last "/", so a path ending in "/" yields an empty name. For one
        // stored download-device value the name is passed through SDCardUtils.transferSDString.
        String result = path.substring(path.lastIndexOf("/") + 1);
        if (isDir) {
            result = result.substring(result.lastIndexOf("/") + 1);
        }
        return (PrefUtils.loadDownloadDevice(RLFApplication.getInstance().getApplicationContext())
                == '\001')
                ? SDCardUtils.transferSDString(result) : result;
    }

    /**
     * Rebuilds path with a "/" before every segment and the last segment replaced by fileName,
     * e.g. "docs/a.txt" with "b.txt" gives "/docs/b.txt".
     */
    private static String getPath(String path, String fileName) {
        String result = "";
        int count = 0;
        for (String item : path.split("/")) {
            if (count == path.split("/").length - 1) {
                result += "/" + fileName;
            } else {
                result += "/" + item;
            }
            count++;
        }
        return result;
    }

    /**
     * Used by the field initialiser; returns null when the application client or connection data
     * is missing or the endpoint is rejected.
     */
    private RapsRequest getRapsRequest() {
        RapsRequest request = null;
        try {
            request = new RapsRequest(
                    RLFApplication.getInstance().getOkHttpClient(),
                    StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        return request;
    }
}
