/*
 * Passes its three constructors straight to RecyclerView and declares ScaleChangeListener, a
 * callback type for scale changes, the end of scaling and column changes.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ピンチ操作を受けるRecyclerView（一覧のタイルの大きさ）
 */
public class PinchableRecyclerView extends RecyclerView {

    /**
     * Only declared here; nothing in this class calls it.
     */
    public interface ScaleChangeListener {
        void onScaleChanged(float scale);

        void onScaleEnd();

        void onColumnChanged(boolean isForce);
    }

    public PinchableRecyclerView(Context context) {
        super(context);
    }

    public PinchableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinchableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
