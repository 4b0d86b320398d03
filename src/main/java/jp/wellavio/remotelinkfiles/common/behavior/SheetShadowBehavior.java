/*
 * Ties the child's vertical position to the sibling frame with id R.id.music_bottom_sheet. While
 * the sheet's top is inside the parent, the child is lifted by the same distance. When the sheet's
 * top is at or below the parent's bottom, or the sheet is removed, the child is pushed down by its
 * own height.
 */
package jp.wellavio.remotelinkfiles.common.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import jp.wellavio.remotelinkfiles.R;

/**
 * To follow the music bottom sheet
 */
public class SheetShadowBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final String TAG = "SheetShadowBehavior";

    public SheetShadowBehavior() {
        super();
    }

    public SheetShadowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dep) {
        return (dep instanceof FrameLayout && dep.getId() == R.id.music_bottom_sheet);

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dep) {
        if (dep instanceof FrameLayout) {
            // Example: with a parent height of 1920, a sheet top of 1800 gives -120, so the child
            // moves up 120 px. A sheet top of 1920 gives 0, so the child shifts down by its own
            // height.
            float y = dep.getY() - parent.getHeight();
            if (y >= 0) {
                ViewCompat.setTranslationY(child, child.getHeight());
            } else {
                ViewCompat.setTranslationY(child, y);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof FrameLayout) {
            ViewCompat.setTranslationY(child, child.getHeight());
        }
    }
}
