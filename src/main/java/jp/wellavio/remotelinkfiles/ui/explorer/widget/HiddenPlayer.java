/*
 * Produces a thumbnail bitmap for a media path by playing it muted in an inflated player layout
 * and capturing a frame. getThumbAsync stores the listener, then on the UI thread records the path
 * in tempUrl, builds the HlsPlayerManager on first use and calls setup, which plays tempUrl
 * directly or resolves a playable source first. The manager reports back through the
 * PlayerCallback methods, and start, end and error each call callback. After 200 ms callback hands
 * the captured frame, or null, to the listener and then stops playback. mListener and tempUrl are
 * shared between these steps, and tempUrl survives state save and restore.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.HlsPlayerManager;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.PlayerCallback;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class HiddenPlayer extends FrameLayout implements PlayerCallback {

    public static final String TAG = "HiddenPlayer";

    private AspectRatioFrameLayout playerLayout;

    OnCaptureListener mListener;
    HlsPlayerManager hlsManager;
    private String tempUrl;

    /**
     * Length passed to play for each start, and also the threshold below which onPlayerBuffering
     * restarts tempUrl with 0 in its place.
     */
    private static final long DURATION = 14500;

    public HiddenPlayer(Context context) {
        this(context, null);
    }
    public HiddenPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HiddenPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater inflater = (LayoutInflater) service;
        View view = inflater.inflate(R.layout.widget_hidden_player, this);
        // playerLayout is the surface given to HlsPlayerManager when the manager is first built in
        // getThumbAsync.
        playerLayout = (AspectRatioFrameLayout) view.findViewById(R.id.player);
    }

    // Listener
    public interface OnCaptureListener {
        void onCapture(Bitmap thumbBitmap);
    }

    // Call Method
    public void getThumbAsync(String path, OnCaptureListener listener){
        // Set before the UI-thread hop. A second call replaces the first listener, and a pending
        // delayed result of the earlier request is then dropped.
        mListener = listener;

        // MainThread
        Utils.runOnUiThread(() -> {
            // Because setup(null) runs right after this, a non-empty path is played as is, while a
            // null or empty path sends setup down its lookup branch.
            tempUrl = path;

            // The manager is built once and reused by later requests.
            if(hlsManager == null) {
                hlsManager = new HlsPlayerManager(playerLayout, getContext(), this);
                hlsManager.setPlayerCallback(this);
            }

            setup(null);
        });
    }

    public void finish(){
        // Unlike stop, finish also detaches the player callback, so no further player events reach
        // this view afterwards.
        _stop(true);
    }

    public void stop(){
        _stop(false);
    }

    private void _stop(boolean isFinish) {
        Timber.d("_stop finish:" + isFinish);
        // Clearing the listener makes any task already posted by callback see a different listener
        // and return without delivering.
        if(mListener != null) mListener = null;

        if(hlsManager != null) {
            if(isFinish) hlsManager.removePlayerCallback();
            hlsManager.stop();
        }
    }

    /**
     * path is read only when tempUrl is null or empty, and getThumbAsync passes null.
     */
    private void setup(String path){
        if(tempUrl != null && !tempUrl.isEmpty()){
            Timber.d("setup tempUrl : " + tempUrl);
            play(tempUrl);
            return;
        }

        // Resolves a source: the Realm lookup runs on the Realm thread's looper, a local file
        // wins, and otherwise a URL is requested from the server; the result is stored in tempUrl
        // and played on the main thread.
        Observable.create(subscriber -> {
            //  Device Path Information
            File downloadedFile = RealmUtils.getDownloadedFile(path);
            // Emits an empty string when no file is found, because RxJava 2 rejects null items;
            // the string then fails the File check below.
            subscriber.onNext(downloadedFile != null ? downloadedFile : "");
        })
            .subscribeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
            .observeOn(Schedulers.computation())
            .flatMap(movieFile -> {
                if(movieFile != null && movieFile instanceof File) {
                    return Observable.just(((File) movieFile).getPath());
                }

                // getRapsRequest may return null here when no connection data is available.
                return RapsObservable.getUrl(getRapsRequest(), StateUtils.getSession(), path);
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                path1 -> {
                    tempUrl = path1;
                    play(path1);
                },
                throwable -> {
                    Timber.w(throwable);
                    // Any failure in the lookup or the URL fetch reports a null thumbnail through
                    // the same delayed path.
                    callback(true);
                }
            );
    }

    private void play(String path){
        if(path != null && !path.isEmpty()) {
            if(hlsManager != null) {
                hlsManager.stop();
                // Stopping first lets a new request replace one that is still playing, and muting
                // keeps the hidden playback silent.
                hlsManager.play(path, 1, false, DURATION);
                hlsManager.setMute(true);
            }
        }
    }

    private void callback(boolean occurError) {
        // Snapshot of the listener at scheduling time, so the posted task delivers only if no
        // newer getThumbAsync or stop has replaced it during the 200 ms delay. Example: a second
        // request 100 ms later swaps mListener, so the first task returns early.
        final OnCaptureListener listener = mListener;
        Utils.postToUiThreadDelayed(() -> {
            if(mListener != listener) return;
            if(mListener != null) {
                Bitmap thumb = null;
                // A view with zero width has not been laid out yet, so no frame is captured and
                // null is delivered.
                if (getWidth() > 0) {
                    if (hlsManager != null && !occurError) {
                        thumb = hlsManager.capture();
                    }
                    mListener.onCapture(thumb);
                }else{
                    mListener.onCapture(null);
                }
            }

            // stop keeps the player callback registered, so the same manager serves the next
            // getThumbAsync.
            stop();
        }, 200);
    }

    // PlayerCallback
    @Override
    public void onGetBitrate(int bitrate) { }

    @Override
    public void onGetFps(int fps) { }

    @Override
    public void onPlayerIdle() { Timber.d("HiddenPlayer : idle"); }

    @Override
    public void onPlayerPrepared() {
        Timber.d("HiddenPlayer : prepared");
    }

    @Override
    public void onPlayerBuffering() {
        Timber.d("HiddenPlayer : buffering");

        // hlsManager is non-null here because this view is registered as its callback only after
        // the manager is built. When the reported duration is shorter than DURATION, the same URL
        // is played again with 0 in place of DURATION.
        if(hlsManager.getDuration() < DURATION){
            hlsManager.play(tempUrl, 1, false, 0);
        }
    }

    @Override
    public void onPlayerDisplay() { Timber.d("HiddenPlayer : display"); }

    @Override
    public void onPlayerStart() {
        Timber.d("HiddenPlayer : start");

        // The start of playback triggers the capture, which callback defers by 200 ms.
        callback(false);
    }

    @Override
    public void onPlayerPause() { Timber.d("HiddenPlayer : pause"); }

    @Override
    public void onPlayerStop() { Timber.d("HiddenPlayer : stop"); }

    @Override
    public void onPlayerEnd() {
        Timber.d("HiddenPlayer : end");

        // Reaching the end also triggers a capture attempt, so media that finishes before starting
        // still produces a thumbnail or null.
        callback(false);
    }

    @Override
    public void onPlayerError(int type, int errorCode) {
        Timber.d("HiddenPlayer : error");

        // Errors deliver a null thumbnail instead of a capture.
        callback(true);
    }

    @Override
    public void onRequestSizeChange() { Timber.d("HiddenPlayer : size changed"); }


    // State
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // Only tempUrl is kept; the listener and the manager come back with the next
        // getThumbAsync.
        bundle.putString("tempUrl", tempUrl);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            tempUrl = bundle.getString("tempUrl", null);
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Returns null when the application, its HTTP client or the connecting device data is missing
     * (NullPointerException), or when the RapsRequest constructor rejects the endpoint
     * (IllegalArgumentException).
     */
    private RapsRequest getRapsRequest() {
        RapsRequest request;

        try {
            request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
        } catch (NullPointerException | IllegalArgumentException e) {
            Timber.w(e);
            request = null;
        }

        return request;
    }
}
