/*
 * Caps the size offered to LinearLayout's measuring at maxWidth and maxHeight, read from the
 * LimitedSizeFrameLayout attributes. The measuring itself stays with LinearLayout, which receives
 * the reduced specs.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.wellavio.remotelinkfiles.R;

/**
 * サイズ上限付きのLinearLayout (maxWidth / maxHeight, as LimitedSizeFrameLayout)
 */
public class LimitedSizeLinearLayout extends LinearLayout {

    private int maxWidth;
    private int maxHeight;

    public LimitedSizeLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A view created from code has no attributes, so both caps stay 0 and measuring is
        // unchanged.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitedSizeFrameLayout, defStyle, 0);
            maxWidth = a.getDimensionPixelSize(R.styleable.LimitedSizeFrameLayout_maxWidth, 0);
            maxHeight = a.getDimensionPixelSize(R.styleable.LimitedSizeFrameLayout_maxHeight, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, maxWidth), limit(heightMeasureSpec, maxHeight));
    }

    private static int limit(int spec, int max) {
        // A cap of 0 means no cap. Otherwise only a larger offered size is cut and its mode is
        // kept: AT_MOST 800 with a max of 600 becomes AT_MOST 600, while 400 stays as it is.
        return 0 < max && max < MeasureSpec.getSize(spec)
                ? MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec)) : spec;
    }
}
