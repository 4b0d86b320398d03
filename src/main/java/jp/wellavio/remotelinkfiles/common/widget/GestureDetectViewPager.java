/*
 * A ViewPager that feeds each touch event reaching its onTouchEvent to a GestureDetector, and
 * still pages as usual. When a fling moves right faster than 500 pixels per second, and more
 * horizontally than vertically, it notifies one listener. Detection never consumes the event, and
 * the listener is cleared when the view leaves the window.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

public class GestureDetectViewPager
        extends ViewPager {

    // 右スワイプと判定するX方向の速度の閾値(ピクセル/秒)
    private static final int SWIPE_THRESHOLD_VELOCITY = 500;

    /**
     * ユーザがフリックしたときに通知する。
     */
    public interface OnSwipeRightListener {
        void onSwipeRight();
    }

    /**
     * A single listener; null means nobody is notified.
     */
    private OnSwipeRightListener mListener;

    /**
     * 右スワイプ検出用のジェスチャリスナ
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        /**
         * ジェスチャーの発生を通知します。スクロールとフリックの区別は、蓄積されたスクロールの動きと速度の量に
         * 基づいて行われます。
         * <p/>
         * @param e1 行われる際の最初のイベント MotionEvent
         * @param e2 行われる際にスクロールする最後のイベント MotionEvent
         * @param velocityX X 軸に沿った移動速度(ピクセル/秒)
         * @param velocityY Y 軸に沿った移動速度(ピクセル/秒)
         * @return 一致した場合trueイベント消費
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Timber.d("onFling vx:" + velocityX + ", vy:" + velocityY);
            // A positive velocityX means rightward motion. For example, vx 800 and vy -300 notify
            // the listener, vx 800 and vy 900 do not, and any negative vx never does.
            if (velocityX > SWIPE_THRESHOLD_VELOCITY) {
                try {
                    // スワイプを検出
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        if (mListener != null) {
                            mListener.onSwipeRight();
                        }
                    }
                } catch (Exception e) {
                    Timber.w(e);
                }
            }
            // Returning false leaves the event unclaimed, so paging is unaffected.
            return false;
        }
    };

    /**
     * ジェスチャ検出クラス
     */
    private GestureDetector mGestureDetector;

    public GestureDetectViewPager(final Context context) {
        this(context, null);
    }

    public GestureDetectViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after super(), so mGestureListener is already set here.
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    /**
     * リスナをセットする。
     * @param listener リスナ
     */
    public void setOnSwipeRightListener(OnSwipeRightListener listener) {
        mListener = listener;
    }

    /**
     * リスナを削除する。
     */
    public void removeOnSwipeRightListener() {
        mListener = null;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // このイベントと既に発生したイベントによりジェスチャが実行される状態かどうか検出する
        mGestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * After reattachment, the listener must be set again with setOnSwipeRightListener.
     */
    @Override
    protected void onDetachedFromWindow() {
        // ウィンドウから外れる時にリスナを削除
        removeOnSwipeRightListener();
        super.onDetachedFromWindow();
    }
}
