/*
 * Slides the attached child down out of its place and back, reacting to two kinds of sibling: a
 * snackbar and an app bar. CoordinatorLayout uses layoutDependsOn to pick those siblings, then
 * calls onDependentViewChanged each time one of them moves. Snackbar moves set or animate
 * translationY directly. App bar moves hide or show the child when the app bar's direction of
 * travel changes. The fields topOfAppBar, snackbarHegiht and prevDiff carry state between
 * callbacks, and the child's tag holds the running animator so that each new animation cancels the
 * previous one.
 */
package jp.wellavio.remotelinkfiles.common.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import timber.log.Timber;

public class BottomViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private int topOfAppBar = 0;
    private int snackbarHegiht = 0;
    private int prevDiff = 0;

    public BottomViewBehavior() {
        super();
    }

    public BottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dep) {
        return dep instanceof Snackbar.SnackbarLayout || dep instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dep) {
        if (dep instanceof Snackbar.SnackbarLayout) {
            Timber.d("snack height:" + dep.getHeight());
            // A nonzero height marks a visible snackbar and blocks the app bar branch below until
            // onDependentViewRemoved sets it back to 0.
            snackbarHegiht = dep.getHeight();
            final float targetBottomY = getTranslationYForSnackbar(parent, child, (Snackbar.SnackbarLayout) dep);
            // Zero means there is no overlap, or the snackbar sits fully below, so the child
            // animates back to rest. Any other value makes the child follow the snackbar frame by
            // frame, without animation.
            if (targetBottomY == 0) {
                animateTranslationY(child, true);
            } else {
                ViewCompat.setTranslationY(child, targetBottomY);
            }
            return false;
        } else {
            int diff = 0;
            if (dep instanceof AppBarLayout) {
                // Positive when the app bar's top went up: a top moving from 0 to -10 gives diff
                // 10, and moving back from -10 to 0 gives -10.
                diff = (topOfAppBar - dep.getTop());
                topOfAppBar = dep.getTop();
            }
            // Hide when the app bar moves up, show when it moves down, unless a snackbar is shown
            if (snackbarHegiht == 0) {
                // Animations fire only when the direction flips. With tops 0, -10, -20 the diffs
                // are 10 then 10, so only the first step hides. A move that leaves the top
                // unchanged gives diff 0, which resets prevDiff and lets the next move in either
                // direction trigger.
                if (diff > 0 && prevDiff <= 0) {
                    animateTranslationY(child, false);
                } else if (diff < 0 && prevDiff >= 0) {
                    animateTranslationY(child, true);
                }
            }
            prevDiff = diff;
        }

        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            animateTranslationY(child, true);
            snackbarHegiht = 0;
        }
    }

    private void animateTranslationY(View child, boolean show) {
        // The child's tag is reserved for the running ViewAnimator; any other object stored there
        // would fail this cast.
        ViewAnimator va = (ViewAnimator) child.getTag();
        if (va != null) {
            va.cancel();
        }
        if (show) {
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), 0f).decelerate().duration(300);
            child.setTag(va);
        } else {
            // Hiding moves the child down by its own height, starting from its current
            // translation, over 300 ms with deceleration.
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), child.getHeight()).decelerate().duration(300);
            child.setTag(va);
        }
        va.start();
    }

    private float getTranslationYForSnackbar(CoordinatorLayout parent, View child, Snackbar.SnackbarLayout snackbar) {
        if (parent.doViewsOverlap(child, snackbar)) {
            // Example: a 144 px snackbar fully shown at translationY 0 gives -144, lifting the
            // child by the snackbar's height. Halfway through sliding in, at translationY 48, it
            // gives -96. Math.min keeps the result at or below 0, so this never pushes the child
            // down.
            return Math.min(0, ViewCompat.getTranslationY(snackbar) - snackbar.getHeight());
        }
        return 0f;
    }
}
