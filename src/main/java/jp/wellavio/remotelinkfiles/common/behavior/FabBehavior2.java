/*
 * Keeps the attached child clear of a snackbar by moving it vertically. While content scrolls or
 * the app bar moves, it slides the child sideways by its own width, then brings it back DELAY ms
 * after movement ends. Snackbar moves go through getTranslationYForSnackbar and
 * animateTranslationY. App bar moves and vertical nested scrolls go through animateTranslationX,
 * sharing isScrolling so the slide-out starts once per burst. Both animation helpers store their
 * animator in the child's tag, so a horizontal animation cancels a running vertical one, and the
 * reverse.
 */
package jp.wellavio.remotelinkfiles.common.behavior;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import jp.wellavio.remotelinkfiles.utils.Utils;

public class FabBehavior2<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final String TAG = "FabBehavior2";
    private static final int DELAY = 1000;
    private boolean isScrolling = false;
    private int topOfAppBar = 0;
    private int snackbarHegiht = 0;

    public FabBehavior2() {
        super();
    }

    public FabBehavior2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dep) {
        return dep instanceof Snackbar.SnackbarLayout || dep instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dep) {
        if (dep instanceof Snackbar.SnackbarLayout) {
            // The snackbar height gates only animateTranslationY; the horizontal slide in
            // animateTranslationX ignores it.
            snackbarHegiht = dep.getHeight();
            final float targetBottomY = getTranslationYForSnackbar(parent, child, (Snackbar.SnackbarLayout) dep);
            // Zero means no overlap, so a forced vertical show returns the child to rest despite
            // the snackbar height just stored.
            if (targetBottomY == 0) {
                animateTranslationY(child, true, true);
            } else {
                ViewCompat.setTranslationY(child, targetBottomY);
            }
            return true;

        } else if (dep instanceof AppBarLayout) {
            // Callbacks where the top did not move are ignored, so they neither post the slide-in
            // nor start a slide-out.
            if (topOfAppBar == dep.getTop()) {
                return false;
            }
            topOfAppBar = dep.getTop();
            // Each real move posts the slide-in, which also clears isScrolling, so the next move
            // after it can slide the child out again.
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                animateTranslationX(child, true);
                isScrolling = false;
            }, DELAY);
            if (!isScrolling) {
                isScrolling = true;
                animateTranslationX(child, false);
                return true;
            }
        }

        return false;
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                       View directTargetChild, View target, int nestedScrollAxes) {

        // Only the exact vertical axis mask is accepted; other masks fall to super, which declines
        // by default.
        if (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (isScrolling) {
            // The flag is cleared before posting, so the delayed slide-in is skipped if a new
            // scroll set it again within DELAY.
            isScrolling = false;
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                if (!isScrolling) {
                    animateTranslationX(child, true);
                }
            }, DELAY);
        }
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Any consumed vertical distance slides the child out horizontally, once per burst while
        // isScrolling stays true.
        if (dyConsumed != 0 && !isScrolling) {
            isScrolling = true;
            animateTranslationX(child, false);
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // The height is reset before animating, because a nonzero height would make this
            // non-forced vertical show return early.
            snackbarHegiht = 0;
            animateTranslationY(child, true);
        }
    }

    private void animateTranslationY(View child, boolean show) {
        animateTranslationY(child, show, false);
    }

    private void animateTranslationY(View child, boolean show, boolean forcible) {
        // Cancelling happens before the snackbar check, so a suppressed call still halts any
        // animation held in the tag, including a horizontal one.
        ViewAnimator va = (ViewAnimator) child.getTag();
        if (va != null) {
            va.cancel();
        }

        if (snackbarHegiht > 0 && !forcible) {
            return;
        }
        if (show) {
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), 0f).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        } else {
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), child.getHeight()).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        }
        va.start();
    }

    private void animateTranslationX(View child, boolean show) {
        ViewAnimator va = (ViewAnimator) child.getTag();
        if (va != null) {
            va.cancel();
        }
        if (show) {
            va = ViewAnimator.animate(child).translationX(child.getTranslationX(), 0f).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        } else {
            // A positive translationX equal to the child's width moves it right by its full width;
            // showing returns it to 0. Both directions take 300 ms.
            va = ViewAnimator.animate(child).translationX(child.getTranslationX(), child.getWidth()).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        }
        va.start();
    }

    private float getTranslationYForSnackbar(CoordinatorLayout parent, View child, Snackbar.SnackbarLayout snackbar) {
        if (parent.doViewsOverlap(child, snackbar)) {
            // Example: an overlapping 144 px snackbar at translationY 48 gives -96, lifting the
            // child 96 px; Math.min keeps the result at or below 0.
            return Math.min(0, ViewCompat.getTranslationY(snackbar) - snackbar.getHeight());
        }
        return 0f;
    }
}
