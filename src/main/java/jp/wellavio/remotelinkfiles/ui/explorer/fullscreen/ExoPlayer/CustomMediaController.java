/*
 * A MediaController that stays on screen until forceHide is called, and that closes its host
 * Activity on Back. Its own hide override does nothing, so MediaController's timed hiding and any
 * other hide calls are ignored, and only forceHide reaches the real hide. On API 36 and later,
 * Back is handled by an OnBackInvokedCallback that is registered when the view is attached and
 * removed when it is detached. Below API 36, dispatchKeyEvent catches the Back key release
 * instead.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.window.OnBackInvokedDispatcher;

import jp.wellavio.remotelinkfiles.common.OnBackActionListener;

public class CustomMediaController extends MediaController {

    /**
     * One listener instance is kept for the view's lifetime, so the same callback that attach
     * registers is the one detach removes.
     */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    public CustomMediaController(Context context) {
        super(context);
    }

    public CustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Goes straight to MediaController.hide, because this class's own hide is a no-op.
     */
    public void forceHide() {
        super.hide();
    }

    @Override
    public void hide() {
        // 自動非表示を無効化する。非表示にするには forceHide() を使う
    }

    /**
     * Android 16対応のため, 本 {@link CustomMediaController} の接続時に {@link android.window.OnBackInvokedCallback} を登録
     */
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            OnBackInvokedDispatcher dispatcher = findOnBackInvokedDispatcher();
            // Registration happens only when the context is an Activity, since the callback
            // finishes that Activity.
            if (dispatcher != null && this.getContext() instanceof Activity contextActivity) {
                onBackActionListener.setOnBackListener(dispatcher, contextActivity::finish);
            }
        }
    }

    /**
     * Android 16対応のため, 本 {@link CustomMediaController} の切断時に {@link android.window.OnBackInvokedCallback} を解除
     */
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            OnBackInvokedDispatcher dispatcher = findOnBackInvokedDispatcher();
            if (dispatcher != null) {
                onBackActionListener.removeOnBackListener(dispatcher);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Android 16未満では KEYCODE_BACK の ACTION_UP で Activity を終了し, イベントを消費する.
        if (Build.VERSION.SDK_INT < 36 /* BAKLAVA */ && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
            // The Back release is consumed even when the context is not an Activity, so it then
            // does nothing at all.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
