/*
 * A seek bar that widens itself when its size is not fixed. If either the width or the height
 * measure mode is EXACTLY, SeekBar measures normally. Otherwise the measured width is the offered
 * width plus 120 pixels, and the height is the offered height taken as is.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MusicSeekBarView extends SeekBar {
    /**
     * 再生位置変更SeekBar新規作成
     * @param context contect
     */
    public MusicSeekBarView(Context context) {
        super(context);
    }

    /**
     * 再生位置変更SeekBar新規作成
     * @param context contect
     * @param attrs attr
     */
    public MusicSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * サイズ変更
     * @param widthMeasureSpec 変更する幅
     * @param heightMeasureSpec 変更する高さ
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // One exact dimension is enough to hand both specs to SeekBar unchanged.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            Point portraitDimension = new Point();
            portraitDimension.y = MeasureSpec.getSize(heightMeasureSpec);
            // For example, AT_MOST 600 by AT_MOST 48 measures as 720 by 48. With UNSPECIFIED specs
            // the sizes may be 0, which gives 120 by 0.
            portraitDimension.x = MeasureSpec.getSize(widthMeasureSpec) + 120;
            setMeasuredDimension(portraitDimension.x, portraitDimension.y);
        }
    }
}
