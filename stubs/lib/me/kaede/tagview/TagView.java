// Stands in for me.kaede.tagview.TagView of the app's fork of kaedea's android-tagview (no registry
// serves it): a ViewGroup showing its tags as small coloured chips, in rows that wrap at its width.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {
    private final List<Tag> tags = new ArrayList<>();
    private OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet goes only to ViewGroup, so TagView attributes that the library reads from
     * the layout XML, such as the margins between tags and lines or the text padding, have no
     * effect here; the gap between chips is a fixed 4dp and the chip padding is fixed in
     * createChip.
     */
    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void addTags(List<Tag> list) {
        for (Tag tag : list) {
            if (tag == null) continue;
            tags.add(tag);
            addView(createChip(tag, tags.size() - 1));
        }
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    private View createChip(Tag tag, int position) {
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize,
                getResources().getDisplayMetrics());
        int padV = dp(2);
        View chip;
        if (tag.isSquare) {
            chip = new View(getContext());
            int side = Math.round(textPx) + 2 * padV;
            chip.setLayoutParams(new LayoutParams(side, side));
        } else {
            TextView text = new TextView(getContext());
            text.setText(tag.text);
            text.setTextColor(tag.tagTextColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(6), padV, dp(6), padV);
            text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            chip = text;
        }
        GradientDrawable normal = shape(tag.layoutColor, tag.radius);
        if (tag.isTouchable) {
            StateListDrawable states = new StateListDrawable();
            int c = tag.layoutColor;
            // The pressed shade is worked out here rather than taken from the Tag, which in the
            // library has its own pressed colour (layoutColorPress): each RGB channel is cut to
            // three quarters and alpha is kept, so the default 0xFF888888 gives 0xFF666666.
            int pressed = Color.argb(Color.alpha(c), Color.red(c) * 3 / 4, Color.green(c) * 3 / 4, Color.blue(c) * 3 / 4);
            states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, tag.radius));
            states.addState(new int[0], normal);
            chip.setBackground(states);
        } else {
            chip.setBackground(normal);
        }
        if (tag.isTouchable || tag.isClickable) {
            chip.setOnClickListener(v -> {
                if (tag.isClickable && onTagClickListener != null) {
                    onTagClickListener.onTagClick(position, tag);
                }
            });
        }
        return chip;
    }

    private GradientDrawable shape(int color, float radiusDp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                getResources().getDisplayMetrics()));
        return d;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int inner = maxWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxWidth - getPaddingLeft() - getPaddingRight();
        int gap = dp(4);
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(lp.width, inner), childSpec(lp.height, Integer.MAX_VALUE));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > inner) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            x += gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = mode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private static int childSpec(int size, int available) {
        if (size >= 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (available == Integer.MAX_VALUE) return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int gap = dp(4);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > inner) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
