/*
 * Wraps the callback-based RapsRequest calls in RxJava Observables: each factory's subscribe body
 * checks the request, makes one call, sends the callback's result to onNext and its failures to
 * onError, and drops delivery once the subscriber is disposed. Apart from logout, the paged
 * listing and the Observable.just shortcuts, none of these streams call onComplete, so callers
 * read the first item, usually through the sync helpers and blockingFirst. The "WithTag" variants
 * first emit whatever the request call returns and then the response; the typed wrappers filter
 * that leading item out by type. URL lookups keep a cached URL in Realm, read and written only on
 * the Realm handler thread, and check it with a live HTTP request before reusing it.
 */
package jp.wellavio.remotelinkfiles.command;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.OperationCanceledException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.wellavio.rapscommunicatelib.RapsConsts;
import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.request.data.getdir.ItemData;
import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;
import jp.wellavio.rapscommunicatelib.response.callback.GetmminfoCallback;
import jp.wellavio.rapscommunicatelib.response.callback.RapsBaseCallback;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetinfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetsharelistResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GeturlResponseData;
import jp.wellavio.rapscommunicatelib.response.data.ResultGetmminfoData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.rapscommunicatelib.response.data.getmminfo.ExifData;
import jp.wellavio.rapscommunicatelib.response.data.getsharelist.SharelistData;
import jp.wellavio.rapscommunicatelib.response.data.geturl.FileData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.common.Item;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Static factories only; no instance state is kept, and the fields used by getUrlWithTag belong to
 * each Observable it creates.
 */
public class RapsObservable {

    /**
     * 取得OKの場合のみ復帰する
     * @param request
     * @return
     */
    public static Observable<GetinfoResponseData> getinfo(final RapsRequest request) {
        // A completion whose result is not a GetinfoResponseData is ignored, so that stream then
        // emits nothing and does not terminate.
        return Observable.create(subscriber -> {
            // A null request is reported through onError instead of throwing, so the failure
            // reaches the subscriber's error handler.
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            request.getinfo(new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    // Each callback checks isDisposed first, so a response that arrives after the
                    // subscriber has gone is dropped.
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (rapsResult instanceof GetinfoResponseData) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onNext((GetinfoResponseData) rapsResult);
                        }
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        // The server's numeric error code is wrapped in a RapsException built with
                        // the application context, so callers must unwrap the code from the
                        // exception.
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            });
        });
    }

    /**
     * @param request
     * @param session 指定されている場合、auth実行せずsessionを復帰する
     * @param username
     * @param password
     * @param clientId
     * @param clientSecret
     * @return
     */
    public static Observable<SimpleResponseData> auth(
        final RapsRequest request,
        final String session,
        final String username,
        final String password,
        final String clientId,
        final String clientSecret) {
        // Emits a single SimpleResponseData and never completes; callers take the first item.
        return Observable.create(subscriber -> {
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            Timber.d("clientId : " + clientId);
            Timber.d("auth thread : " + Thread.currentThread().getName());
            // A non-empty session skips the network call and emits a made-up success. For example,
            // session "abc" yields type "auth", session "abc", result 0 with no request made.
            if (session != null && !session.isEmpty()) {
                SimpleResponseData simpleResponseData = new SimpleResponseData();
                simpleResponseData.type = "auth";
                simpleResponseData.session = session;
                simpleResponseData.result = 0;
                subscriber.onNext(simpleResponseData);
                return;
            }
            request.auth(
                username,
                password,
                clientId,
                clientSecret,
                new RapsBaseCallback() {
                    @Override
                    public void callbackError(Throwable e) {
                        // The library may report a null throwable; it is replaced so that onError
                        // always gets a real exception.
                        if (e == null) {
                            e = new NullPointerException();
                        }
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                        if (!subscriber.isDisposed()) {
                            // The cast is unchecked; a result of any other type throws
                            // ClassCastException inside the callback instead of reaching onError.
                            subscriber.onNext((SimpleResponseData) rapsResult);
                        }
                    }

                    @Override
                    public void callbackRapsError(int errorCode) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                        }
                    }
                });
        });
    }

    /**
     * ログアウトOKの場合、trueを返す
     * @param request null チェック無し
     * @param session
     * @return
     */
    public static Observable<Boolean> logout(
        final RapsRequest request,
        final String session) {
        // Unlike the other factories there is no null check on request, and disconnect is called
        // synchronously on the subscribing thread, so it should be subscribed off the main thread.
        return Observable.create(subscriber -> {
            SimpleResponseData simpleResponseData = request.disconnect(session);
            if (!subscriber.isDisposed()) {
                // Only result 0 counts as a successful logout; any other code emits false rather
                // than an error.
                if (simpleResponseData.result == 0) {
                    subscriber.onNext(true);
                } else {
                    subscriber.onNext(false);
                }
                // This is one of the few streams here that completes, so blockingFirst and other
                // terminal operators return normally.
                subscriber.onComplete();
            }
        });
    }

    public static Observable<GetsharelistResponseData> getShareList(
        final RapsRequest request,
        final String session) {
        // The share list is requested once; checkConnection and checkReadOnly both build on this
        // stream.
        return Observable.create(subscriber -> {
            Timber.d("getsharelist thread : " +
                Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            request.getsharelist(session, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext((GetsharelistResponseData) rapsResult);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            });
        });
    }

    public static Observable<GetdirResponseData> getDir(
        final RapsRequest request,
        final String session,
        final String path) {
        // Uses the default mtime and size options and the paged loader, keeping only the
        // GetdirResponseData pages and dropping the leading Disposable tag.
        return getDirWithTag(request, session, path)
            .filter(tag -> tag instanceof GetdirResponseData)
            .map(tag -> (GetdirResponseData) tag);
    }

    public static Observable<Object> getDirWithTag(
        final RapsRequest request,
        final String session,
        final String path) {
        // A fresh OptionData is built on each call, so the paging in getDirWithTag2 changes only
        // this private copy.
        OptionData optionData = new OptionData();
        optionData.addItem(new ItemData("mtime"));
        optionData.addItem(new ItemData("size"));
        // Despite its name this overload goes to the paged getDirWithTag2, not to the
        // single-request four-argument getDirWithTag.
        return getDirWithTag2(request, session, path, optionData);
    }

    public static Observable<GetdirResponseData> getDir(
        final RapsRequest request,
        final String session,
        final String path,
        final OptionData optionData) {
        // The caller's optionData is handed to the pager, which overwrites its index and maxnum;
        // reuse the object only after the stream has ended.
        return getDirWithTag2(request, session, path, optionData)
            .filter(tag -> tag instanceof GetdirResponseData)
            .map(tag -> (GetdirResponseData) tag);
    }

    public static Observable<Object> getDirWithTag(
        final RapsRequest request,
        final String session,
        final String path,
        final OptionData optionData) {
        // A single getdir request, with no paging: the value that getdir returns is emitted first
        // as the tag, and then the response from the callback.
        return Observable.create(subscriber -> {
            Timber.d("getdir thread : " +
                Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            // The value getdir returns is passed straight to onNext; the typed getDir overloads
            // remove it with their instanceof filter.
            subscriber.onNext(request.getdir(session, path, optionData, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        // The raw result is forwarded without a type check, so subscribers must
                        // test it themselves.
                        subscriber.onNext(rapsResult);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            }));

        });
    }

    public static Observable<Object> getDirWithTag2(
        final RapsRequest request,
        final String session,
        final String path,
        final OptionData optionData) {
        // Fetches a listing page by page. A BehaviorProcessor holds the page number; each page's
        // callback pushes the next number until the reported total is covered. The subscription's
        // Disposable is emitted first so the caller can cancel the chain.
        return Observable.create(subscriber -> {
            Timber.d("getdir thread : " + Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }

            // The page size; every request asks for at most this many entries.
            final long max_index = 1000;
            // The starting index the caller set; every page offset is measured from it.
            long org_index = optionData.index;

            // 大前提としてmaxnumは0 or 1~
            if (optionData.maxnum == 0) {
                // Converts the "all" value 0 into a page size before the first request, though
                // each page sets maxnum to the page size again below.
                optionData.maxnum = max_index;
            }
            // Starts at page 0, so the first request goes out as soon as the processor is
            // subscribed.
            BehaviorProcessor<Integer> onRequest = BehaviorProcessor.createDefault(0);

            // Subscribing returns a Disposable, which is emitted as the tag. Requests run on
            // Schedulers.io, and onBackpressureBuffer keeps page numbers pushed from callbacks
            // from being lost.
            subscriber.onNext(onRequest.onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .doOnCancel(() -> {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new OperationCanceledException("canceled."));
                    }
                })
                .subscribe(requestTime -> {

                    // 1000以上でリクエストされる場合はさらにmaxnum分リクエストし'total'間でリクエストを続ける
                    optionData.maxnum = max_index;
                    // Page offset is org_index plus requestTime times 1000; the two branches say
                    // the same thing. With org_index 0, page 0 reads from 0, page 1 from 1000 and
                    // page 2 from 2000.
                    if (requestTime == 0) {
                        optionData.index = org_index;
                    }
                    if (requestTime != 0) {
                        optionData.index = org_index + max_index + ((requestTime - 1) * max_index);
                    }
                    // The same OptionData object is mutated and reused for every page, so the
                    // request must read index and maxnum before the next page number is pushed.
                    request.getdir(session, path, optionData, new RapsBaseCallback() {

                        @Override
                        public void callbackError(Throwable e) {
                            if(!subscriber.isDisposed()) {
                                subscriber.onError(e);
                            }
                        }

                        @Override
                        public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {

                            // リクエスト成功した場合
                            if(rapsResult instanceof GetdirResponseData)   {
                                // Results that are not a GetdirResponseData are ignored here and
                                // neither advance nor end the paging.
                                GetdirResponseData res = (GetdirResponseData) rapsResult;
                                if(!subscriber.isDisposed()){
                                    subscriber.onNext(rapsResult);
                                    // Stops once the total is below (requestTime + 1) × 1000. For
                                    // total 2500: page 0 checks 2500 < 1000, page 1 checks 2500 <
                                    // 2000 and page 2 checks 2500 < 3000, which completes after
                                    // three pages. The check does not take org_index into account.
                                    if (res.filelist.total < (max_index + (requestTime * max_index))) {
                                        subscriber.onComplete();
                                    } else {
                                        // Pushing the next page number into the processor starts
                                        // the next request on the io scheduler.
                                        onRequest.onNext(requestTime + 1);
                                    }
                                }
                            }
                        }

                        @Override
                        public void callbackRapsError(int errorCode) {
                            if(!subscriber.isDisposed()){
                                subscriber.onError(new RapsException(
                                        RLFApplication.getInstance().getApplicationContext(), errorCode));
                            }
                        }
                    });
                }));
        });
    }

    public static Observable<GetdirResponseData> getDirSingle(String path) {
        // A null or blank path yields an empty Observable that completes at once, so sync on it
        // throws instead of blocking.
        if(StringUtils.nullOrBlank(path)) {
            return Observable.empty();
        }

        //folder末尾のスラッシャ消す
        if (path.endsWith("/")) {
            // Only one trailing slash is removed: "/share/dir/" becomes "/share/dir".
            path = path.substring(0, path.length() - 1);
        }

        Timber.d("getDirSingle path:" + path);

        final String dirPath = path;
        // The lookup runs synchronously on the subscribing thread, using the current session and
        // endpoint from StateUtils at subscribe time rather than at creation time.
        return Observable.create(emitter -> {
            GetdirResponseData getdirResponseData
                = new CommunicateCommand(RLFApplication.getInstance().getApplicationContext())
                    .getFileData(StateUtils.getSession(),
                        StateUtils.getConnectingLandiskData().getEndPoint(),
                        dirPath);
            // A null response emits nothing and raises no error, and the stream never completes,
            // so a blocking read without a timeout would wait forever.
            if(getdirResponseData != null) {
                emitter.onNext(getdirResponseData);
            }
        });
    }

    public static Observable<GetdirResponseData> getDirForFolderCheck(
        final RapsRequest request,
        final String session,
        final String path) {
        return Observable.create(subscriber -> {
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            OptionData optionData = new OptionData();
            // maxnum 0 is sent to the server as it is, unlike getDirWithTag2, which turns 0 into
            // the 1000-entry page size.
            optionData.maxnum = 0;
            request.getdir(session, path, optionData, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext((GetdirResponseData) rapsResult);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            });
        });
    }

    public static Observable<Bitmap> getMmInfo(
        final RapsRequest request,
        final String session,
        final String path) {
        // Keeps only the finished Bitmap and drops the leading tag returned by getmminfo.
        return getMmInfoWithTag(request, session, path)
            .filter(tag -> tag instanceof Bitmap)
            .map(tag -> ((Bitmap)tag));
    }

    public static Observable<Object> getMmInfoWithTag(
        final RapsRequest request,
        final String session,
        final String path) {
        return Observable.create(subscriber -> {
            Timber.d("getmminfo thread : " +
                Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            // The value getmminfo returns is emitted first as the tag; the image follows later
            // from the Realm handler thread.
            subscriber.onNext(request.getmminfo(session, path,
                RLFApplication.getInstance().getApplicationContext(), new GetmminfoCallback() {
                @Override
                public void callbackError(Throwable e) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackGetmminfoComplete(ResultGetmminfoData resultGetmminfoData) {

                    // A completion without a bitmap is treated as failure and reported as a
                    // RapsException with code 1.
                    if (resultGetmminfoData.getBitmap() == null) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(
                                new RapsException(RLFApplication.getInstance().getApplicationContext(),
                                    1));
                        }
                        return;
                    }

                    Timber.i("mminfo bytes:" + String.valueOf(resultGetmminfoData.getBitmap().getByteCount()));
                    Timber.d("mminfo addlen:" + resultGetmminfoData.getGetmminfoResponseData().addlen);
                    Timber.d("mminfo size:" + resultGetmminfoData.getGetmminfoResponseData().file.mminfo.thumbnail.size);
                    Timber.d("mminfo width:" + String.valueOf(resultGetmminfoData.getBitmap().getWidth()));
                    Timber.d("mminfo height:" + String.valueOf(resultGetmminfoData.getBitmap().getHeight()));

                    // The EXIF data is read here, but it is stored and used only inside the
                    // handler post below.
                    final ExifData exifData = resultGetmminfoData.getGetmminfoResponseData().file.mminfo.exif;
                    // Storing EXIF and rotating run on the Realm handler thread, since Realm
                    // writes must happen there; the image is therefore emitted from that thread,
                    // not from the callback thread.
                    RealmUtils.getRealmHandler().post(() -> {
                        Bitmap mmInfoImage = resultGetmminfoData.getBitmap();
                        if(exifData != null) {
                            // EXIF is saved under the file's path for later lookups, whether or
                            // not it contains an orientation.
                            RealmUtils.insertExifDataRealm(exifData, path);
                        }
                        if (exifData != null && exifData.orientation != null) {
                            // A non-numeric orientation falls back to 1 and only logs a warning;
                            // "6", for example, is parsed to 6 and passed on for rotation.
                            int orientationExifData = 1;
                            try {
                                orientationExifData = Integer.valueOf(exifData.orientation);
                            } catch (NumberFormatException e) {
                                Timber.w(e);
                            }
                            // The rotated bitmap replaces the original for emission; with no EXIF
                            // or no orientation, the bitmap is emitted unchanged.
                            mmInfoImage = DisplayUtils.OrientationBitmapByExifData(mmInfoImage, orientationExifData);
                        }
                        if(!subscriber.isDisposed()) {
                            subscriber.onNext(mmInfoImage);
                        }
                    });

                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(),
                                errorCode));
                    }
                }
            }));

        });
    }

    /**
     *
     * Rapsから指定ファイルの画像リサイズをリクエストし、Bitmapを取得して呼び元に受け渡す
     *
     * @param request   RapsRequest
     * @param session   string
     * @param filePath  path
     * @return          tag付きBitmap、処理中or成功=(Bitmap) or (Item enum), 失敗=(Item.ERROR)
     */
    public static Observable<Object> getResizedImageWithTag(
        final RapsRequest request,
        final String session,
        final String filePath) {
        // The server is asked for an image no larger than 1080 by 1080.
        int maxWidth = 1080;
        int maxHeight = 1080;

        return Observable.create(subscriber ->  {
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }

            // Request failures are emitted as Item.ERROR values instead of onError, so this stream
            // errors only for a null request. Subscribers must test each item for Bitmap or Item.
            subscriber.onNext(request.getresizedimage(session, filePath,
                maxWidth, maxHeight,
                RLFApplication.getInstance().getApplicationContext(),
                new GetmminfoCallback() {
                @Override
                public void callbackError(Throwable e) {
                    // A transport failure is turned into an Item.ERROR value instead of an error
                    // signal.
                    subscriber.onNext(Item.ERROR);
                }

                @Override
                public void callbackGetmminfoComplete(ResultGetmminfoData resultGetmminfoData) {
                    if(resultGetmminfoData != null && resultGetmminfoData.getBitmap() != null) {
                        Timber.d("resized bytes:" + String.valueOf(resultGetmminfoData.getBitmap().getByteCount()));
                        Timber.d("resized addlen" + resultGetmminfoData.getGetmminfoResponseData().addlen);
                        Timber.d("resized w:" + String.valueOf(resultGetmminfoData.getBitmap().getWidth()) +
                            ", h:" + String.valueOf(resultGetmminfoData.getBitmap().getHeight()));

                        // The bitmap is handed over on the Realm handler thread, so subscribers
                        // get it there.
                        RealmUtils.getRealmHandler().post(() -> {
                            Bitmap largeImage = resultGetmminfoData.getBitmap();

                            if (!subscriber.isDisposed()) {
                                subscriber.onNext(largeImage == null ? Item.EMPTY : largeImage);
                            }
                        });
                    } else {
                        // A null result or missing bitmap is reported as Item.ERROR in the same
                        // way as a transport failure.
                        subscriber.onNext(Item.ERROR);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode){
                    if(!subscriber.isDisposed()) {
                        // Server error codes are not passed on; every one of them becomes the same
                        // Item.ERROR value.
                        subscriber.onNext(Item.ERROR);
                    }
                }
            }));
        });
    }

    public static Observable<String> getUrl(
        final RapsRequest request,
        final String session,
        final String path) {
        // Default use: expiry 0, which becomes one day, over https, so the Realm cache may answer
        // without a request.
        return getUrlWithTag(request, session, path)
            .filter(tag -> tag instanceof String)
            .map(tag -> ((String)tag));
    }

    public static Observable<String> getUrl(
        final RapsRequest request,
        final String session,
        final String path,
        final int time) {
        // Always uses https, so the cache is consulted; a URL is written to the cache only when
        // time is 0.
        return getUrlWithTag(request, session, path, time, false)
            .filter(tag -> tag instanceof String)
            .map(tag -> ((String)tag));
    }

    public static Observable<String> getUrl(
        final RapsRequest request,
        final String session,
        final String path,
        final int time,
        final boolean isHttp) {
        return getUrlWithTag(request, session, path, time, isHttp)
            .filter(tag -> tag instanceof String)
            .map(tag -> ((String)tag));
    }

    public static Observable<Object> getUrlWithTag(
        final RapsRequest request,
        final String session,
        final String path) {
        // Expiry 0 and https is the only combination that both reads and writes the Realm URL
        // cache.
        return getUrlWithTag(request, session, path, 0, false);
    }

    /**
     *
     * @param request
     * @param session
     * @param path
     * @param time
     * @param isHttp false=Https
     * @return tag付きの(string)
     */
    public static Observable<Object> getUrlWithTag(
        final RapsRequest request,
        final String session,
        final String path,
        final int time,
        final boolean isHttp) {

        // An anonymous source is used so that the Realm lookup lambda can store into pathRealm and
        // tempUrl. These fields belong to this Observable instance and are shared by all of its
        // subscriptions.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            // Set on the Realm thread by the lookup; it is needed later to write a new URL into
            // the cache.
            PathRealm pathRealm;
            // The cached URL; it stays null for http requests, because the cache is read only for
            // https.
            String tempUrl;

            @Override
            public void subscribe(ObservableEmitter<Object> subscriber) throws Exception {
                if (request == null) {
                    subscriber.onError(new NullPointerException());
                    return;
                } else {
                    Timber.d("geturl thread : " +
                        Thread.currentThread().getName());
                    if (!isHttp) {
                        // Realmスレッド上でキャッシュ済みのURLを取得する
                        final CountDownLatch latch = new CountDownLatch(1);
                        // Realm objects may be used only on the thread that opened them, so the
                        // lookup runs as a Runnable on the Realm thread and releases the latch on
                        // both the miss and the hit path.
                        Runnable run = () -> {
                            Timber.d(path);
                            pathRealm = RealmUtils.getPath(path);
                            if (pathRealm == null) {
                                latch.countDown();
                                return;
                            }
                            tempUrl = pathRealm.getTempUrl();
                            latch.countDown();
                        };
                        // When the caller is already on the Realm thread, the Runnable runs
                        // inline; posting it there and then awaiting the latch would block that
                        // thread forever.
                        if (Thread.currentThread().getName().equals(RealmUtils.getRealmThread().getName())) {
                            run.run();
                        } else {
                            RealmUtils.getRealmHandler().post(run);
                        }
                        // An interrupt is only logged; execution then goes on with whatever
                        // tempUrl holds, possibly nothing.
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Timber.w(e);
                        }
                        // A cached URL is reused only if a live HTTP request to it succeeds;
                        // otherwise it is dropped and a new URL is requested. This is a blocking
                        // network call on the subscribing thread.
                        if (tempUrl != null && !isEnableUrl(tempUrl)) {
                            tempUrl = null;
                        }
                    }
                }
                // On a cache hit only the cached URL is emitted, with no tag and no server
                // request.
                if (!StringUtils.nullOrBlank(tempUrl) && !subscriber.isDisposed()) {
                    subscriber.onNext(tempUrl);
                } else {
                    jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData optionData =
                        new jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData();
                    // Expiry is sent as a string of seconds; 0 means the default of 86400, which
                    // is one day.
                    if (time == 0) {
                        optionData.expire = String.valueOf(86400);
                    } else {
                        optionData.expire = String.valueOf(time);
                    }
                    String endPoint = null;
                    // Protocol and endpoint are chosen together, so the returned URL is rebuilt on
                    // the host that matches the protocol asked for.
                    if (!isHttp) {
                        optionData.protocol = "https";
                        endPoint = StateUtils.getConnectingLandiskData().getHttpsEndPoint();
                    } else {
                        optionData.protocol = "http";
                        endPoint = StateUtils.getConnectingLandiskData().getHttpEndPoint();
                    }

                    // With the default expiry over https but no PathRealm for the path, the URL is
                    // still requested but is not cached.
                    if (pathRealm == null && time == 0 && !isHttp) {
                        Timber.e("PathRealm is null !!!!!!!!!!!!!!!!!!!!!!!");
                    }
                    final String finalEndPoint = endPoint;
                    // The value geturl returns is kept so it can be emitted as the tag after the
                    // call.
                    Object result = request.geturl(session, path, optionData, new RapsBaseCallback() {
                        @Override
                        public void callbackError(Throwable e) {
                            if (!subscriber.isDisposed()) {
                                subscriber.onError(e);
                            }
                        }

                        @Override
                        public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {

                            // The cast is unchecked; another result type would throw inside the
                            // callback.
                            GeturlResponseData geturlResponseData = (GeturlResponseData) rapsResult;
                            FileData fileData = geturlResponseData.file;
                            if (!subscriber.isDisposed()) {
                                // A response without a file or with a blank URL is reported as a
                                // RapsException with code 1.
                                if (fileData == null || StringUtils.nullOrBlank(fileData.url)) {
                                    subscriber.onError(new RapsException(
                                        RLFApplication.getInstance().getApplicationContext(), 1));
                                } else {
                                    final String url = finalEndPoint + fileData.url.
                                        substring(fileData.url.indexOf("/raps/share/") + 1);
                                    Timber.d("url :" + url);
                                    if (!StringUtils.nullOrBlank(url)) {
                                        // Only default-expiry https URLs are cached, and only when
                                        // the path already has a PathRealm; other URLs are
                                        // returned without being stored.
                                        if (time == 0 && !isHttp && pathRealm != null) {
                                            // pathRealm belongs to the Realm thread, so the new
                                            // URL is written through that thread's handler.
                                            RealmUtils.getRealmHandler().post(() -> {
                                                if (url != null) {
                                                    pathRealm.setTempUrl(url);
                                                }
                                            });
                                        }
                                    }
                                    // The URL is emitted whether or not it was cached.
                                    subscriber.onNext(url);
                                }
                            }
                        }

                        @Override
                        public void callbackRapsError(int errorCode) {
                            if (!subscriber.isDisposed()) {
                                subscriber.onError(new
                                    RapsException(RLFApplication.getInstance().getApplicationContext(),
                                        errorCode));
                            }
                        }
                    });
                    // A non-null return value from geturl is also emitted; the typed getUrl
                    // overloads drop it unless it is a String.
                    if(result != null) {
                        subscriber.onNext(result);
                    }
                }
            }
        });
    }

    /**
     * @param request
     * @param session
     * @param path
     * @param time
     * @param isHttp false=Https
     * @return
     */
    public static Observable<String> getUrlNoTag(
        final RapsRequest request,
        final String session,
        final String path,
        final int time,
        final boolean isHttp) {
        // The same URL request as getUrlWithTag, but with no Realm cache lookup or write and no
        // tag emission, so each subscription asks the server.
        return Observable.create(subscriber -> {
            if (request == null) {
                subscriber.onError(new NullPointerException());
            } else {
                jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData optionData =
                    new jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData();
                // As in getUrlWithTag, 0 becomes one day (86400 seconds); any other value is sent
                // as given.
                if (time == 0) {
                    optionData.expire = String.valueOf(86400);
                } else {
                    optionData.expire = String.valueOf(time);
                }
                String endPoint = null;
                if (!isHttp) {
                    optionData.protocol = "https";
                    endPoint = StateUtils.getConnectingLandiskData().getHttpsEndPoint();
                } else {
                    optionData.protocol = "http";
                    endPoint = StateUtils.getConnectingLandiskData().getHttpEndPoint();
                }
                final String finalEndPoint = endPoint;
                request.geturl(session, path, optionData, new RapsBaseCallback() {
                    @Override
                    public void callbackError(Throwable e) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {

                        GeturlResponseData geturlResponseData = (GeturlResponseData) rapsResult;
                        FileData fileData = geturlResponseData.file;
                        if (!subscriber.isDisposed()) {
                            if (fileData == null || StringUtils.nullOrBlank(fileData.url)) {
                                subscriber.onError(new RapsException(
                                    RLFApplication.getInstance().getApplicationContext(), 1));
                            } else {
                                // Same rebuilding as the cached path: the part from "raps/share/"
                                // onward is joined onto the endpoint chosen for the protocol.
                                final String url = finalEndPoint + fileData.url.
                                    substring(fileData.url.indexOf("/raps/share/") + 1);
                                Timber.d("url :" + url);
                                subscriber.onNext(url);
                            }
                        }
                    }

                    @Override
                    public void callbackRapsError(int errorCode) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(
                                new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                        }
                    }
                });
            }
        });

    }

    public static Observable<SimpleResponseData> mkdir(
        final RapsRequest request,
        final String session,
        final String path) {

        // Emits the server's SimpleResponseData without looking at its result field, so callers
        // must check it.
        return Observable.create(subscriber ->{
            Timber.d("mkdir thread : " + Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            // Failures are logged here as well as passed on to onError.
            request.mkdir(session, path, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    Timber.w(e);
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext((SimpleResponseData) rapsResult);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(
                            new RapsException(RLFApplication.getInstance().getApplicationContext(),
                            errorCode));
                    }
                }
            });
        });
    }

    public static Observable<SimpleResponseData> rename(
        final RapsRequest request,
        final String session,
        final String src,
        final String dest) {
        // Rename is done with the server's move command from src to dest.
        return Observable.create(subscriber ->{
            Timber.d("rename thread : " + Thread.currentThread().getName());
            Timber.d("rename src:" + src + ", dest:" + dest);
            if (request == null) {
                if (!subscriber.isDisposed()) {
                    subscriber.onError(new NullPointerException());
                }
                return;
            }
            // The raw SimpleResponseData is emitted, so a non-zero result still arrives through
            // onNext.
            request.move(session, src, dest, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    Timber.w(e);
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext((SimpleResponseData) rapsResult);
                    }
                }

                @Override
                public void callbackRapsError(int error) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new RapsException(RLFApplication.getInstance().getApplicationContext(), error));
                    }
                }
            });
        });
    }

    public static Observable<Boolean> delete(
        final RapsRequest request,
        final String session,
        final String path) {

        // Emits true once the delete callback reports completion; errors arrive through onError,
        // not as false.
        return Observable.create(subscriber ->  {
            Timber.d("delete thread : " + Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            // A null or blank path emits false without any request, so a blank path cannot reach
            // the server's delete.
            if(StringUtils.nullOrBlank(path)) {
                subscriber.onNext(false);
                return;
            }
            request.delete(session, path, new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    Timber.w(e);
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    // The response content is not examined; any completion counts as success.
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext(true);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            });
        });

    }

    /**
     * @param mode 2 = copy, 3 = move
     */
    public static Observable<Boolean> copyOrMove(
        final int mode,
        final RapsRequest request,
        final String session,
        final String srcPath,
        final String dstPath) {
        // One callback serves both copy and move, so both report success as true and failures the
        // same way.
        return Observable.create(subscriber -> {
            Timber.d("copyormove thread : " + Thread.currentThread().getName());
            if (request == null) {
                subscriber.onError(new NullPointerException());
                return;
            }
            RapsBaseCallback callback = new RapsBaseCallback() {
                @Override
                public void callbackError(Throwable e) {
                    Timber.w(e);
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void callbackRapsComplete(RapsConsts.RequestType rapsCommand, Object rapsResult) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext(true);
                    }
                }

                @Override
                public void callbackRapsError(int errorCode) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new RapsException(RLFApplication.getInstance().getApplicationContext(), errorCode));
                    }
                }
            };
            // Only modes 2 and 3 reach the server; any other mode fails at once with RapsException
            // code 1.
            if (mode == 2) {
                request.copy(session, srcPath, dstPath, callback);
            } else if (mode == 3) {
                request.move(session, srcPath, dstPath, callback);
            } else {
                if (!subscriber.isDisposed()) {
                    subscriber.onError(new RapsException(RLFApplication.getInstance().getApplicationContext(), 1));
                }
            }
        });
    }

    public static Observable<Boolean> move(
        final RapsRequest request,
        final String session,
        final String srcPath,
        final String dstPath) {
        // A move is mode 3 of copyOrMove.
        return copyOrMove(3, request, session, srcPath, dstPath);
    }

    public static Observable<Boolean> copy(
        final RapsRequest request,
        final String session,
        final String srcPath,
        final String dstPath) {
        // A copy is mode 2 of copyOrMove.
        return copyOrMove(2, request, session, srcPath, dstPath);
    }

    /**
     *
     * @param rapsPath
     * @return Observable<Integer>
     *          0 = 存在しない
     *          1 = ファイル
     *          2 = フォルダ
     */
    public static Observable<Integer> isAlreadyExist(final String rapsPath) {
        // Emits exactly one of 0, 1 or 2 and never completes or errors; lookup failures show up as
        // 0.
        return Observable.create(emitter -> {
            Timber.d("exist thread : " + Thread.currentThread().getName());
            // A blank path is reported as missing without a request.
            if(StringUtils.nullOrBlank(rapsPath)) {
                emitter.onNext(0);
                return;
            }
            // getFileData blocks on the network, so the check is wrapped in a Runnable that can be
            // moved off the main thread.
            Runnable run = () -> {
                GetdirResponseData getdirResponseData
                    = new CommunicateCommand(RLFApplication.getInstance().getApplicationContext())
                        .getFileData(StateUtils.getSession(),
                            StateUtils.getConnectingLandiskData().getEndPoint(),
                            rapsPath);
                if (!emitter.isDisposed()) {
                    // Only a successful result with exactly one entry counts as existing; for
                    // example, total 0 or a non-zero result gives 0.
                    if (getdirResponseData != null
                        && getdirResponseData.result == 0
                        && getdirResponseData.filelist.total == 1) {
                        // The single entry's isdir flag decides between 2 for a folder and 1 for a
                        // file.
                        if(getdirResponseData.filelist.file.get(0).isdir) {
                            emitter.onNext(2);
                        } else {
                            emitter.onNext(1);
                        }
                    } else {
                        emitter.onNext(0);
                    }
                }
            };
            // When subscribed on the main thread, the check runs on a new plain Thread and emits
            // from it. On any other thread it runs inline.
            if(Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                Timber.e("Observable [isAlreadyExistName] should subscribe on worker thread.");
                new Thread(run).start();
            } else {
                run.run();
            }
        });
    }

    public static Observable<Boolean> checkConnection(final String session) {
        // With no connection-check client or a blank endpoint, false is returned at once, without
        // a request.
        if (RLFApplication.getInstance().getConnectChkHttpClient() == null ||
            StringUtils.nullOrBlank(StateUtils.getConnectingLandiskData().getEndPoint())) {
            Timber.d("checkConnection error !!!");
            return Observable.just(false);
        }

        RapsRequest request;
        // A RapsRequest constructor that rejects its arguments also gives false instead of an
        // error.
        try {
            request = new RapsRequest(RLFApplication.getInstance().getConnectChkHttpClient(),
                StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (IllegalArgumentException | NullPointerException e) {
            Timber.w(e);
            return Observable.just(false);
        }

        // Any share-list response maps to true; a failed request arrives as onError, not as false,
        // so callers must handle both.
        return getShareList(
            request,
            session)
            .map(data -> {return true;});
    }

    public static Observable<Boolean> checkReadOnly(final String rapsPath) {
        // A blank path, a missing client or a blank endpoint counts as not read-only.
        if(StringUtils.nullOrBlank(rapsPath)
            || RLFApplication.getInstance().getConnectChkHttpClient() == null
            || StringUtils.nullOrBlank(StateUtils.getConnectingLandiskData().getEndPoint())) {
            return Observable.just(false);
        }

        RapsRequest request;
        try {
            request = new RapsRequest(RLFApplication.getInstance().getConnectChkHttpClient(),
                StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
            return Observable.just(false);
        }
        // Uses the stored session from StateUtils rather than taking one as a parameter.
        return getShareList(request, StateUtils.getSession())
            .map(data -> {
                // The first share whose "/name/" prefixes the path decides the result.
                for (SharelistData shareitem : data.sharelist) {
                    // "/photos/trip/a.jpg" matches share "photos", but "/photos" alone does not,
                    // because of the trailing slash, and so gives false.
                    if (rapsPath.startsWith("/" + shareitem.name + "/")) {
                        return shareitem.readonly;
                    }
                }
                return false;
            });
    }

    /**
     * blockingFirst returns the first item, which for WithTag streams is the tag, not the
     * response; an empty completed stream throws NoSuchElementException.
     */
    public static <E> E sync(Observable<E> observable) throws Exception {
        // The null literal can only match the Scheduler overload, since int cannot be null.
        return sync(observable, null);
    }

    public static <E> E sync(Observable<E> observable, int seconds) throws Exception {
        // No scheduler means the stream is subscribed on the calling thread.
        return sync(observable, null, seconds);
    }

    public static <E> E sync(Observable<E> observable, Scheduler scheduler) throws Exception {
        // Without a scheduler the source runs on the calling thread and blockingFirst waits with
        // no time limit, possibly forever on streams that never emit.
        if(scheduler == null) {
            return observable.blockingFirst();
        }
        return observable.subscribeOn(scheduler).blockingFirst();
    }

    /**
     * timeout ends the stream with a TimeoutException if no item arrives within the given seconds,
     * and blockingFirst raises that error in the caller.
     */
    public static <E> E sync(Observable<E> observable, Scheduler scheduler, int seconds) throws Exception {
        if(scheduler == null) {
            // Without a scheduler the source still runs on the calling thread, and the timeout
            // applies to waiting for its first item.
            return observable
                .timeout(seconds, TimeUnit.SECONDS)
                .blockingFirst();
        }
        return observable
            .subscribeOn(scheduler)
            .timeout(seconds, TimeUnit.SECONDS)
            .blockingFirst();
    }

    /**
     * URLのアクセス情報を返す
     * アクセスに成功すれば true
     * @param urlString
     * @return
     */
    public static boolean isEnableUrl(final String urlString) {
        // Blocks on a network call, so on Android it must not run on the main thread.
        OkHttpClient httpClient = RLFApplication.getInstance().getOkHttpClient();
        // A one-off client built from the app client's socket factory together with the trust
        // manager and hostname verifier from SslUtils, so cached https URLs on the device are
        // checked with those settings; 1000 is passed to the builder as given.
        final OkHttpClient client = RLFApplication
            .getOkHttpSslBuilder
                (httpClient.sslSocketFactory(),
                    SslUtils.getTrustManager(),
                    SslUtils.getHostnameVerifier(), 1000)
            .build();

        // A plain GET is sent to the URL.
        final Request request = new Request.Builder()
            .url(urlString)
            .build();

        try {
            // try-with-resources closes the response, which frees its connection even though the
            // body is never read.
            try (Response response = client.newCall(request).execute()) {
                // Any 2xx status counts as a usable URL; redirects or errors make the caller
                // request a new one.
                return response.isSuccessful();
            }
        } catch (IOException e) {
            // Network failures count as an unusable URL, never as an exception.
            Timber.w(e);
            return false;
        }
    }
}
