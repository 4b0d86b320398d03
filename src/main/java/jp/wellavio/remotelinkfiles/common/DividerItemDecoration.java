/*
 * Draws the theme's list divider below each visible RecyclerView child and reserves the divider's
 * height beneath every item, so rows do not overlap it. The drawable is read once in the
 * constructor. onDraw delegates to drawVertical, which places the divider using the child's bottom
 * edge and margin, and getItemOffsets supplies the matching space.
 */
package jp.wellavio.remotelinkfiles.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only listDivider is requested, so index 0 of the TypedArray holds it.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        // 区切り線のDrawableを取得する
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();   // Cacheを返却
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, into the gap that getItemOffsets reserves.
        drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // 区切り線の左右位置を取得
        final int left = parent.getPaddingLeft();
        // Example: a width of 1080 with paddings of 16 gives a divider running from x 16 to 1064.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 描画対象となる子のViewを取得
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 上下位置を計算
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            // 区切り線を設定し、描画する
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // アイテムのオフセットとして区切り線の太さを設定
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
