/*
 * Loads one remote picture for full-screen display through a small state machine, stepping from
 * local sources to network ones and sending each result to the caller. Every step method sets
 * `state` and then pushes either a Bitmap or Item.EMPTY into `stateProcessor`. The subscriber
 * built in the constructor switches on `state` to decide whether a result ends the load or which
 * step runs next. The order is: downloaded file, original cache, thumbnail cache or server
 * thumbnail, resized image, then full original download. `request` starts a load and `cancel`
 * detaches it, with `isAttached` shared by every thread involved.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.bumptech.glide.Glide;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.DownloadObservable;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.Item;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.ExistFolderException;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationException;
import jp.wellavio.remotelinkfiles.utils.FileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class PictureRepository {
    /**
     * Also used, joined with the file name, as the throttle key for download progress updates in
     * loadOrg.
     */
    public static final String TAG = "PictureRepository";

    /**
     * Internal steps; each step method assigns its value before emitting, so the subscriber knows
     * which source the incoming object came from.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_READING_FILE = 1;
    private static final int STATE_READING_ORG_CACHE = 2;
    private static final int STATE_READING_RESIZED_CACHE = 3;
    private static final int STATE_READING_THUMB_CACHE = 4;
    private static final int STATE_LOADING_THUMB = 5;
    private static final int STATE_LOADING_RESIZED = 6;
    private static final int STATE_LOADING_ORG = 7;
    private static final int STATE_FINISH = 8;
    private static final int STATE_COMPLETED = 9;

    /**
     * Codes sent as the first element of each Pair on the caller's processor; PIC_STATE_PROGRESS
     * pairs carry a Float from 0.0 to 1.0 instead of a Bitmap.
     */
    public static final int PIC_STATE_THUMB = 0;
    public static final int PIC_STATE_RESIZED = 1;
    public static final int PIC_STATE_ORIGINAL = 2;
    public static final int PIC_STATE_FILE = 3;
    public static final int PIC_STATE_PROGRESS = 9;
    public static final int PIC_STATE_NONE = -1;

    /**
     * Bound handed to Glide, to the cache getters and to FileUtils.getShrunkBitmap; when it is 0
     * the cache getters are called without a size argument.
     */
    private int bmpMaxSize = 0;

    /**
     * Written from the io subscriber, Realm handler posts and Rx computation callbacks alike.
     */
    private int state = STATE_INIT;
    private PathRealm current;
    private RapsRequest request = null;
    /**
     * True from request until cancel; every emission to the caller and every network filter checks
     * it first.
     */
    private boolean isAttached = false;
    private Context cn;

    private PublishProcessor callbackProcessor;
    private PublishProcessor stateProcessor;
    private Disposable disposable;

    /**
     * The array writeDataObservable emits with both elements null; cancelRequest writes 1 into
     * element 0.
     */
    private Integer[] orgCancelFlag;
    /**
     * Non-result items emitted by the RapsObservable calls, kept so cancelRequest can hand them to
     * request.cancel.
     */
    private Object tagGetMMInfo;
    private Object tagGetUrl;
    private Object tagGetResized;

    /**
     * If no connected endpoint is available the NullPointerException or IllegalArgumentException
     * is logged and `request` stays null, which cancelRequest and the downloaded-file branch of
     * loadOrg check for.
     */
    public PictureRepository(int maxsize) {
        cn = RLFApplication.getInstance().getApplicationContext();
        try {
            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
        }
        bmpMaxSize = maxsize;
        stateProcessor = PublishProcessor.create();
        // Emissions arrive from several threads; buffering plus observeOn(io) makes the switch run
        // one emission at a time, and an emission made inside a step is queued rather than handled
        // recursively.
        disposable = stateProcessor.onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe((Object obj) -> {

                    if (!isAttached) {
                        Timber.d("canceled.");//lifecycle end
                        stateProcessor.onComplete();
                    } else {
                        // The error raised here goes to the error handler below, which forwards it
                        // only while attached.
                        if (current == null || callbackProcessor == null) {
                            Timber.d("error.");
                            stateProcessor.onError(new Exception("error test."));
                            return;
                        }

                        Timber.d("state:" + state + ", file:" + current.realmGet$name() + ", bmp:" + obj);
                    }

                    // In each case a Bitmap means the source produced an image and Item.EMPTY
                    // means it did not.
                    switch (state) {
                        case STATE_INIT:
                            readOrgFile(current);
                            break;

                        // A downloaded local file is the best source, so progress 1.0 and the
                        // image are sent and the machine ends.
                        case STATE_READING_FILE:
                            if (obj instanceof Bitmap) {
                                if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                    callbackProcessor.onNext(new Pair<>(PIC_STATE_PROGRESS, 1.0f));
                                    callbackProcessor.onNext(new Pair<>(PictureRepository.PIC_STATE_FILE, obj));
                                }
                                stateProcessor.onComplete();
                            } else {
                                readOrgCache(current);
                            }
                            break;

                        // An original-size cache hit also ends the load; a miss falls back to the
                        // thumbnail cache.
                        case STATE_READING_ORG_CACHE:
                            if (obj instanceof Bitmap) {
                                //画像解像Lv:原寸
                                if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                    callbackProcessor.onNext(new Pair<>(PIC_STATE_PROGRESS, 1.0f));
                                    callbackProcessor.onNext(new Pair<>(PIC_STATE_ORIGINAL, obj));
                                }
                                stateProcessor.onComplete();
                            } else {
                                readThumbCache(current);
                            }
                            break;

                        // A cached thumbnail skips the server thumbnail request and goes straight
                        // on to the resized image.
                        case STATE_READING_THUMB_CACHE:
                            if (obj instanceof Bitmap) {
                                if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                    callbackProcessor.onNext(new Pair<>(PIC_STATE_THUMB, obj));
                                }
                                loadResized(current);
                            } else {
                                loadThumb(current);
                            }
                            break;

                        // Forwarded even when obj is Item.EMPTY after a failed thumbnail request,
                        // so the caller may receive a THUMB pair whose payload is not a Bitmap.
                        case STATE_LOADING_THUMB:
                            if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                callbackProcessor.onNext(new Pair<>(PIC_STATE_THUMB, obj));
                            }
                            loadResized(current);
                            break;

                        // The resized result, or Item.EMPTY when that step is turned off or
                        // failed, is forwarded before the full download starts.
                        case STATE_LOADING_RESIZED:
                            if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                callbackProcessor.onNext(new Pair<>(PIC_STATE_RESIZED, obj));
                            }

                            loadOrg(current);
                            break;

                        // No break: after marking COMPLETED this case falls through to the
                        // STATE_FINISH case and completes the processor.
                        case STATE_LOADING_ORG:
                            //画像解像Lv:原寸
                            if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                                callbackProcessor.onNext(new Pair<>(PIC_STATE_ORIGINAL, obj));
                            }
                            if (obj != null) {
                                state = STATE_COMPLETED;
                            }
                        // Reached directly or by fall-through from STATE_LOADING_ORG.
                        case STATE_FINISH:
                            stateProcessor.onComplete();
                            break;
                    }
                }, error -> {
                    // Errors raised with stateProcessor.onError in the steps reach the caller only
                    // if it is still attached and subscribed.
                    if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                        callbackProcessor.onError((Throwable) error);
                    }
                }, () -> {
                    // Completion marks FINISH unless a full original was delivered, so isCompleted
                    // and isFinish tell a complete load from an ended or cancelled one.
                    if (state != STATE_COMPLETED) {
                        state = STATE_FINISH;
                    }
                });
    }

    public boolean isCompleted() {
        return (state == STATE_COMPLETED);
    }

    public boolean isFinish() {
        return (state == STATE_FINISH);
    }

    /**
     * A load counts as running only while attached and before either terminal state.
     */
    public boolean isRunning() {
        return (isAttached && (state != STATE_FINISH) && (state != STATE_COMPLETED));
    }

    /**
     * OriginalFileから読み込み
     */
    public void request(String path, PublishProcessor<Pair<Integer, Object>> processor) {
        // Looks up a copied PathRealm on the Realm handler thread; if the path is unknown nothing
        // is started and the caller gets no callback.
        RealmUtils.getRealmHandler().post(() -> {
            PathRealm orgFile = RealmUtils.getPathCopied(path);
            if (orgFile != null) {
                request(orgFile, processor);
            }
        });
    }

    /**
     * Resets to STATE_INIT and pushes a placeholder item so the subscriber's first pass runs
     * readOrgFile.
     */
    public void request(PathRealm data, PublishProcessor<Pair<Integer, Object>> processor) {
        Timber.d("request file:" + data.realmGet$name());

        isAttached = true;

        this.current = data;
        this.callbackProcessor = processor;


        state = STATE_INIT;
        stateProcessor.onNext(Item.EMPTY);
    }

    /**
     * Detaching before cancelling makes callbacks already in flight see isAttached false and stop
     * emitting to the caller.
     */
    public void cancel() {
        Timber.d("cancel file:" + (current != null ? current.realmGet$name() : "null"));
        isAttached = false;
        callbackProcessor = null;

        cancelRequest();
    }

    /**
     * Cancels only the requests whose tags have arrived; the filters in the load methods call this
     * again when a tag arrives after detaching.
     */
    private void cancelRequest() {
        if (request != null) {
            if (tagGetMMInfo != null) {
                request.cancel(tagGetMMInfo);
            }
            if (tagGetUrl != null) {
                request.cancel(tagGetUrl);
            }
            if (tagGetResized != null) {
                request.cancel(tagGetResized);
            }
        }
        if (orgCancelFlag != null) {
            orgCancelFlag[0] = 1;
        }
    }

    /**
     * Runs on the Realm handler because the downloaded file is looked up through Realm; Glide's
     * get() blocks until the bitmap is decoded within bmpMaxSize.
     */
    private void readOrgFile(PathRealm data) {
        state = STATE_READING_FILE;
        RealmUtils.getRealmHandler().post(() -> {
            try {
                File file = RealmUtils.getDownloadedFile(data.getPath());
                if (file != null) {
                    Bitmap bmp = Glide.with(cn).asBitmap().load(file).into(bmpMaxSize, bmpMaxSize).get();
                    stateProcessor.onNext((bmp == null) ? Item.EMPTY : bmp);
                    return;
                }
            } catch (InterruptedException | ExecutionException | ExistFolderException e) {
                Timber.w(e);
            }

            // Reached when no downloaded file exists or decoding threw, sending the machine on to
            // the original cache.
            stateProcessor.onNext(Item.EMPTY);
        });
    }

    /**
     * Synchronous: the cache lookup runs on the subscriber's io thread and its result is queued as
     * the next emission.
     */
    private void readOrgCache(PathRealm data) {
        state = STATE_READING_ORG_CACHE;
        Object obj;
        if (bmpMaxSize > 0) {
            obj = data.getOriginalCache(bmpMaxSize);
        } else {
            obj = data.getOriginalCache();
        }
        stateProcessor.onNext((obj == null) ? Item.EMPTY : obj);
    }

    private void readThumbCache(PathRealm data) {
        state = STATE_READING_THUMB_CACHE;
        Object obj;
        if (bmpMaxSize > 0) {
            obj = data.getThumbCache(bmpMaxSize);
        } else {
            obj = data.getThumbCache();
        }
        stateProcessor.onNext((obj == null) ? Item.EMPTY : obj);
    }

    /**
     * The call emits a cancel tag before the Bitmap; the filter stores the tag and passes only
     * Bitmaps downstream.
     */
    private void loadThumb(PathRealm data) {
        state = STATE_LOADING_THUMB;
        RapsObservable.getMmInfoWithTag(request, StateUtils.getSession(), data.getPath())
                .subscribeOn(Schedulers.computation())
                .filter(item -> {
                    if (item instanceof Bitmap) {
                        return true;
                    }
                    tagGetMMInfo = item;
                    if (!isAttached) {
                        cancelRequest();
                    }
                    return false;
                })
                .observeOn(Schedulers.computation())
                .map(item -> (Bitmap) item)
                .subscribe(bmp -> {
                    stateProcessor.onNext((bmp != null) ? bmp : Item.EMPTY);
                    // The server thumbnail is stored in the thumbnail cache after it has been
                    // handed to the state machine.
                    data.putThumbCache(bmp);
                }, error -> {
                    // An IOException whose message starts with "Canceled" completes the processor,
                    // so the onNext that follows has no effect; any other error sends Item.EMPTY
                    // and the machine moves on.
                    if ((error instanceof IOException) && (error.getMessage() != null) && error.getMessage().startsWith("Canceled")) {
                        Timber.d("canceled.");
                        stateProcessor.onComplete();
                    }
                    stateProcessor.onNext(Item.EMPTY);
                });
    }

    @Deprecated
    private void loadResized(PathRealm data) {
        state = STATE_LOADING_RESIZED;
        // With the preference off, Item.EMPTY is emitted at once and the machine goes straight to
        // the full download.
        if (PrefUtils.loadUseGetResizedImage()) {
            RapsObservable.getResizedImageWithTag(request, StateUtils.getSession(), data.getPath())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .filter(item -> {
                        // Item and Bitmap values pass the filter; anything else is the request tag
                        // kept for cancelRequest.
                        if ((item instanceof Item) || (item instanceof Bitmap)) {
                            return true;
                        }
                        tagGetResized = item;
                        if (!isAttached) {
                            cancelRequest();
                        }
                        return false;
                    })
                    .map(item -> (Bitmap) item)
                    .observeOn(Schedulers.computation())
                    .subscribe(bmp -> {
                        stateProcessor.onNext((bmp == null) ? Item.EMPTY : bmp);
                    }, error -> {
                        if ((error instanceof IOException) && (error.getMessage() != null) && error.getMessage().startsWith("Canceled")) {
                            Timber.d("canceled.");
                            stateProcessor.onComplete();
                        }
                        stateProcessor.onNext(Item.EMPTY);
                    });
        } else {
            stateProcessor.onNext(Item.EMPTY);
        }
    }

    /**
     * Sends progress 0.0, then fetches a download URL, streams the file into a temp path that is
     * resumed if partly present, and decodes it once written.
     */
    private void loadOrg(PathRealm data) {
        state = STATE_LOADING_ORG;

        if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
            callbackProcessor.onNext(new Pair<>(PIC_STATE_PROGRESS, 0.0f));
        }

        final String tempPath = getTempFileName(data);
        final DownloadObservable helper = new DownloadObservable();

        RapsObservable.getUrlWithTag(request, StateUtils.getSession(), data.getPath())
                .subscribeOn(Schedulers.computation())
                .filter(item -> {
                    // The first non-String item is the request tag; only the URL string continues.
                    if (item instanceof String) {
                        return true;
                    }
                    tagGetUrl = item;
                    if (!isAttached) {
                        cancelRequest();
                    }
                    return false;
                })
                .map(item -> (String) item)
                .observeOn(Schedulers.computation())
                .flatMap(url -> {
                    // The URL is kept on the entry so it can be disabled on the server after a
                    // successful download.
                    data.realmSet$tempUrl(url);
                    if (!isAttached) {
                        return Observable.empty();
                    }
                    if (isAttached && callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                        callbackProcessor.onNext(new Pair<>(PIC_STATE_PROGRESS, 0.0f));
                    }
                    // The resume offset is the length of any partial temp file, so an earlier
                    // interrupted download continues instead of restarting.
                    return helper.downloadWithUrlObservable(url, getResumeSize(tempPath));
                })
                .subscribeOn(Schedulers.computation())
                .toFlowable(BackpressureStrategy.BUFFER)
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .flatMap(response -> {
                    if (!isAttached) {
                        return Flowable.empty();
                    }
                    // Recomputed from the same file just before writing, so writing starts at the
                    // offset the download was asked to resume from.
                    long startIndex = getResumeSize(tempPath);
                    // 1024 * 15 gives 15360-byte chunks; the entry's size is passed as the
                    // expected total.
                    return helper.writeDataObservable(response.body(), new File(tempPath), startIndex, data.realmGet$size(), 1024 * 15)
                            .toFlowable(BackpressureStrategy.BUFFER);
                })
                .subscribeOn(Schedulers.computation())
                .filter(progress -> {
                    // An array whose first element is -1 is the only item passed on and marks the
                    // end of writing.
                    if ((progress[0] != null) && ((progress[0] == -1))) {
                        return true;
                    }
                    // Both elements null identifies the cancel-flag array; both non-null is a
                    // progress pair of bytes written and total.
                    if ((progress[0] == null) && (progress[1] == null)) {
                        Timber.d("cancelFlag set file:" + data.realmGet$name());
                        orgCancelFlag = progress;
                    } else if ((progress[0] != null) && (progress[1] != null) && isAttached) {
                        if (callbackProcessor != null && callbackProcessor.hasSubscribers()) {
                            // Progress updates are throttled per file name; for example 7680 of
                            // 15360 bytes is sent as 0.5.
                            if (Utils.validateUniqueAction(TAG + current.realmGet$name(), 100)) {
                                callbackProcessor.onNext(new Pair<>(PIC_STATE_PROGRESS, (float) progress[0] / progress[1]));
                            }
                        }
                    }
                    return false;
                })
                .subscribe((Object obj) -> {
                    // EXIF data is recorded from the temp file on the Realm handler thread before
                    // the image is decoded.
                    RealmUtils.getRealmHandler().post(() -> {
                        RealmUtils.insertExifDataRealm(tempPath, data.getPath());
                    });

                    // The downloaded file is decoded shrunk to bmpMaxSize; a failed decode becomes
                    // an OperationException error for the caller.
                    Bitmap bmp = FileUtils.getShrunkBitmap(tempPath, bmpMaxSize);
                    if (bmp != null) {
                        Timber.d("downloaded file:" + data.realmGet$name() + ", bmp:" + bmp);
                        // State is still STATE_LOADING_ORG, so the switch forwards this as
                        // PIC_STATE_ORIGINAL and marks the load COMPLETED.
                        stateProcessor.onNext((bmp != null) ? bmp : Item.EMPTY);

                        data.putOriginalCache(bmp);

                        // A 512-pixel thumbnail is derived from the download only when none is
                        // cached yet.
                        if (!data.hasThumbCache()) {
                            data.putThumbCache(FileUtils.resizeBitmap(bmp, 512));
                        }

                        if (request != null) {
                            request.disableurl(StateUtils.getSession(), data.realmGet$tempUrl(), null);
                        }
                    } else {
                        stateProcessor.onError(new OperationException("\u30a8\u30e9\u30fc"));
                    }
                }, error -> {
                    // A cancelled download completes quietly, leaving state FINISH; other errors
                    // go to the caller through the error handler.
                    if ((error instanceof IOException) && (error.getMessage() != null) && error.getMessage().startsWith("Canceled")) {
                        Timber.d("canceled.");
                        stateProcessor.onComplete();
                        return;
                    }
                    stateProcessor.onError(error);
                });
    }

    /**
     * Builds cacheDir/CACHE_DIR/.<mtime hash>_<size>/<name>; e.g. hash 12345 and size 2048 give
     * directory ".12345_2048", so a changed mtime or size uses a fresh directory instead of
     * resuming a stale partial file.
     */
    private String getTempFileName(PathRealm data) {
        StringBuilder pathBuilder = new StringBuilder(cn.getCacheDir().getPath()).append("/").append(PictureActivity.CACHE_DIR).append("/.").append(data.realmGet$mtime().hashCode()).append("_").append(data.realmGet$size());
        new File(pathBuilder.toString()).mkdirs();
        return pathBuilder.append("/").append(data.realmGet$name()).toString();
    }

    /**
     * Returns the number of bytes already on disk, or 0 when no partial file exists.
     */
    private long getResumeSize(String epath) {
        File file = new File(epath);
        return file.exists() ? file.length() : 0;
    }
}
