/*
 * A two-face image toggle that flips between a "checked" and an "unchecked" ImageView from
 * widget_flip_image_switch. Each flip shrinks the visible face horizontally to zero, swaps
 * visibility, and grows the other face back. Checked state, colours and timing come from styled
 * attributes and are saved and restored through a Bundle. The state changes through
 * setChecked/toggle, with or without animation. A click on the inner layout toggles the state and
 * then notifies the single OnCheckedChangeListener. The running animator is kept in both image
 * views' tags so that a new flip can cancel it.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.florent37.viewanimator.ViewAnimator;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.DisplayUtils;

public class FlipImageSwitch extends FrameLayout implements Checkable, View.OnClickListener {
    private static final String TAG = "FlipImageSwitch";

    private static final float SCALE_MIN = 0.0f;
    private static final int FLIP_AXIS_HORIZONTAL = 0;
    private static final int FLIP_AXIS_VERTICAL = 1;

    ImageView checked;
    ImageView unchecked;
    FrameLayout layout;

    /**
     * True means the checked image is the face meant to show. It is the default both at
     * construction and on restore.
     */
    private boolean isChecked = true;
    private int flipAxis;
    private int flipDuration;
    private boolean isColorChecked = false;
    private boolean isColorUnchecked = false;
    /**
     * The colour values are meaningful only when the matching isColor* flag is set. The flags let
     * a restore reapply exactly the tints that were in use.
     */
    private int colorChecked;
    private int colorUnchecked;

    /**
     * Called only from onClick. Programmatic setChecked or toggle does not notify. The listener is
     * cleared when the view detaches.
     */
    OnCheckedChangeListener mListener;

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(FlipImageSwitch fis, boolean isChecked);
    }

    public FlipImageSwitch(Context context) {
        this(context, null);
    }

    public FlipImageSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.FlipImageSwitch);
    }

    public FlipImageSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipImageSwitch,
                defStyleAttr, 0);

        int res_checked = a.getResourceId(0, R.drawable.ic_pause_circle);
        int res_unchecked = a.getResourceId(1, R.drawable.ic_play_circle);
        flipAxis = a.getInt(2, FLIP_AXIS_VERTICAL);
        // The configured duration covers the whole flip, so it is halved: one half shrinks a face
        // and the other grows the opposite face. For example, the default 300 gives 150 ms per
        // phase.
        flipDuration = a.getInt(3, 300) / 2;
        int padding = a.getDimensionPixelSize(4,
                (int) DisplayUtils.convertDp2Px(context, 8.0f));
        ColorStateList color_checked = a.getColorStateList(5);
        ColorStateList color_unchecked = a.getColorStateList(6);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_flip_image_switch, this);

        layout = view.findViewById(R.id.layout);
        checked = view.findViewById(R.id.checked);
        unchecked = view.findViewById(R.id.unchecked);

        checked.setImageResource(res_checked);
        unchecked.setImageResource(res_unchecked);
        checked.setPadding(padding, padding, padding, padding);
        unchecked.setPadding(padding, padding, padding, padding);
        // A colour attribute that is present applies a tint through
        // setColorChecked/setColorUnchecked. Only the default colour of the state list is used.
        if (color_checked != null) {
            isColorChecked = true;
            colorChecked = color_checked.getDefaultColor();
        }
        if (color_unchecked != null) {
            isColorUnchecked = true;
            colorUnchecked = color_unchecked.getDefaultColor();
        }
        if (isColorChecked) {
            setColorChecked(colorChecked);
        }
        if (isColorUnchecked) {
            setColorUnchecked(colorUnchecked);
        }

        // The click listener is attached only if the view is clickable at construction. Making it
        // clickable later does not enable toggling by tap.
        if (isClickable()) {
            layout.setOnClickListener(this);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The super state is nested under its own key so that onRestoreInstanceState can unwrap it
        // and pass it back to FrameLayout.
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putBoolean("isChecked", isChecked);
        state.putInt("flipAxis", flipAxis);
        state.putInt("flipDuration", flipDuration);
        state.putBoolean("isColorChecked", isColorChecked);
        state.putBoolean("isColorUnchecked", isColorUnchecked);
        state.putInt("colorChecked", colorChecked);
        state.putInt("colorUnchecked", colorUnchecked);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isChecked = bundle.getBoolean("isChecked", true);
            flipAxis = bundle.getInt("flipAxis", FLIP_AXIS_VERTICAL);
            flipDuration = bundle.getInt("flipDuration", 150);
            isColorChecked = bundle.getBoolean("isColorChecked", false);
            isColorUnchecked = bundle.getBoolean("isColorUnchecked", false);
            colorChecked = bundle.getInt("colorChecked", 0);
            colorUnchecked = bundle.getInt("colorUnchecked", 0);
            // Visibility is set directly rather than animated, so a restored view shows the saved
            // face at once.
            checked.setVisibility(isChecked ? VISIBLE : GONE);
            unchecked.setVisibility(isChecked ? GONE : VISIBLE);
            if (isColorChecked) {
                setColorChecked(colorChecked);
            }
            if (isColorUnchecked) {
                setColorUnchecked(colorUnchecked);
            }
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeOnCheckedChangeListener();
        super.onDetachedFromWindow();
    }

    public void setColor(int color) {
        setColor(color, color);
    }

    public void setColor(int color_checked, int color_unchecked) {
        setColorChecked(color_checked);
        setColorUnchecked(color_unchecked);
    }

    public void setColorChecked(int color) {
        isColorChecked = true;
        colorChecked = color;
        // SRC_IN replaces the colour of every non-transparent pixel of the image with the given
        // colour, keeping its alpha shape.
        checked.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setColorUnchecked(int color) {
        isColorUnchecked = true;
        colorUnchecked = color;
        unchecked.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        toggle(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void removeOnCheckedChangeListener() {
        mListener = null;
    }

    public void toggle(boolean animated) {
        setChecked(!isChecked(), animated);
    }

    /**
     * Setting the current state again is a no-op. With animation, isChecked changes only when flip
     * accepts the view. Without animation, both scales are reset to 1 so that a face left shrunk
     * by a flip is shown full width.
     */
    public void setChecked(boolean checked, boolean animated) {
        if (isChecked == checked) {
            return;
        }
        if (animated) {
            // The face passed to flip is the one to shrink. To become checked, the unchecked face
            // is shrunk and the checked face grows in, and the reverse to become unchecked.
            if (flip(checked ? unchecked : this.checked)) {
                isChecked = checked;
            }
        } else {
            isChecked = checked;
            this.checked.setVisibility(isChecked ? VISIBLE : GONE);
            this.unchecked.setVisibility(isChecked ? GONE : VISIBLE);
            this.checked.setScaleX(1.0f);
            this.unchecked.setScaleX(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // The state is toggled before the listener runs, so the listener receives the new state.
        // Clicks are ignored while the view is disabled.
        if (v.equals(layout) && isEnabled()) {
            toggle(true);
            if (mListener != null) {
                mListener.onCheckedChanged(this, isChecked());
            }
        }
    }

    /**
     * Returns false for any view other than the two faces, and setChecked then leaves the state
     * unchanged. A flip still running is cancelled through the animator in the tag, so a rapid
     * double tap restarts from a known visibility.
     */
    private boolean flip(View view) {
        if (view != null
                && (view.equals(unchecked) || view.equals(checked))) {
            ViewAnimator animator = (ViewAnimator) view.getTag();
            ViewAnimator viewAnimator = null;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (view.equals(checked)) {
                // The shrinking face is made visible and the other hidden before starting. Each
                // phase therefore begins from a consistent state even if a cancelled flip stopped
                // midway.
                this.checked.setVisibility(View.VISIBLE);
                unchecked.setVisibility(View.GONE);
                viewAnimator = ViewAnimator
                        .animate(this.checked)
                        .scaleX(1.0f, SCALE_MIN)
                        .decelerate()
                        .duration(this.flipDuration)
                        .onStop(() -> {
                            // This runs between the two phases. When the first face reaches zero
                            // width it is hidden and the second face, which starts at scale 0, is
                            // shown to grow.
                            checked.setVisibility(View.GONE);
                            unchecked.setVisibility(View.VISIBLE);
                        })
                        .thenAnimate(unchecked)
                        .scaleX(SCALE_MIN, 1.0f)
                        .decelerate()
                        .duration(this.flipDuration)
                        .onStop(() -> {
                            // When the second phase ends, the tags are cleared so that the next
                            // flip finds no animator to cancel.
                            checked.setTag(null);
                            unchecked.setTag(null);
                        });
            } else if (view.equals(unchecked)) {
                this.unchecked.setVisibility(View.VISIBLE);
                checked.setVisibility(View.GONE);
                viewAnimator = ViewAnimator
                        .animate(this.unchecked)
                        .scaleX(1.0f, SCALE_MIN)
                        .decelerate()
                        .duration(this.flipDuration)
                        .onStop(() -> {
                            checked.setVisibility(View.VISIBLE);
                            unchecked.setVisibility(View.GONE);
                        })
                        .thenAnimate(checked)
                        .scaleX(SCALE_MIN, 1.0f)
                        .decelerate()
                        .duration(this.flipDuration)
                        .onStop(() -> {
                            checked.setTag(null);
                            unchecked.setTag(null);
                        });
            }
            if (viewAnimator != null) {
                // Both faces carry the same animator, so a later flip started from either face can
                // cancel it.
                checked.setTag(viewAnimator);
                unchecked.setTag(viewAnimator);
                viewAnimator.start();
            }
            return true;
        }
        return false;
    }
}
