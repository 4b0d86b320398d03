/*
 * A FrameLayout that caps the size its parent offers at maxWidth and maxHeight, read in pixels
 * from XML attributes. A cap of 0 means no limit on that axis. Both caps are saved with the view
 * state and restored from it, wrapped around the parent's state.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.wellavio.remotelinkfiles.R;

public class LimitedSizeFrameLayout
        extends FrameLayout {

    Context  cn;
    /**
     * コンテンツサイズ(幅)上限値
     */
    private int maxWidth;
    /**
     * コンテンツサイズ(高さ)上限値
     */
    private int maxHeight;

    public LimitedSizeFrameLayout(final Context context) {
        this(context, null);
    }

    public LimitedSizeFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedSizeFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.cn = context;

        // Without attributes, both caps stay 0, so no limit applies.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.LimitedSizeFrameLayout, defStyle, 0);
            this.maxWidth = a.getDimensionPixelSize(R.styleable.LimitedSizeFrameLayout_maxWidth, 0);
            this.maxHeight = a.getDimensionPixelSize(R.styleable.LimitedSizeFrameLayout_maxHeight, 0);
            a.recycle();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under "superState", so onRestoreInstanceState can unwrap
        // it.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("maxWidth", this.maxWidth);
        bundle.putInt("maxHeight", this.maxHeight);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.maxWidth = bundle.getInt("maxWidth", 0);
            this.maxHeight = bundle.getInt("maxHeight", 0);
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
        } else {
            // A state that is not a Bundle is handed to FrameLayout unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // For example, if the parent offers 1080 pixels and maxWidth is 600, width becomes 600. If
        // maxWidth is 0 or 1200, width stays 1080.
        if (0 < this.maxWidth && this.maxWidth < width) {
            width = this.maxWidth;
        }
        if (0 < this.maxHeight && this.maxHeight < height) {
            height = this.maxHeight;
        }

        // The parent's mode is kept, so EXACTLY becomes exactly the capped size and AT_MOST allows
        // up to it.
        int widthSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));

        this.setMeasuredDimension(widthSpec, heightSpec);

        // Measures the children against the capped specs; the size FrameLayout records here is the
        // final one.
        super.onMeasure(widthSpec, heightSpec);
    }
}
