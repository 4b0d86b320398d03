/*
 * Hides the child by sliding it down its own height while content scrolls or the app bar moves,
 * and slides it back DELAY (1000) ms after movement stops. A visible snackbar instead lifts the
 * child above it. Vertical nested scrolls arrive through onStartNestedScroll, onNestedScroll and
 * onStopNestedScroll, and app bar moves arrive through onDependentViewChanged. Both paths share
 * isScrolling, so the hide starts once per burst of movement. While a snackbar is shown,
 * snackbarHegiht makes animateTranslationY skip non-forced calls, and the child's tag holds the
 * running animator so a new animation cancels the old one.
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

public class BottomViewBehavior2<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final String TAG = "BottomViewBehavior2";
    private static final int DELAY = 1000;
    private boolean isScrolling = false;
    private int topOfAppBar = 0;
    private int snackbarHegiht = 0;

    public BottomViewBehavior2() {
        super();
    }

    public BottomViewBehavior2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dep) {
        return dep instanceof Snackbar.SnackbarLayout || dep instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dep) {
        if (dep instanceof Snackbar.SnackbarLayout) {
            snackbarHegiht = dep.getHeight();
            final float targetBottomY = getTranslationYForSnackbar(parent, child, (Snackbar.SnackbarLayout) dep);
            // Zero means no overlap, so the forced show brings the child to rest even though
            // snackbarHegiht was just set to a nonzero height.
            if (targetBottomY == 0) {
                animateTranslationY(child, true, true);
            } else {
                ViewCompat.setTranslationY(child, targetBottomY);
            }
            return true;

        } else if (dep instanceof AppBarLayout) {
            // Callbacks where the top did not move are ignored, so they neither post a show nor
            // start a hide.
            if (topOfAppBar == dep.getTop()) {
                return false;
            }
            topOfAppBar = dep.getTop();
            // Show again once the app bar has stopped moving for DELAY ms
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                animateTranslationY(child, true);
                isScrolling = false;
            }, DELAY);
            // While isScrolling stays true, further app bar moves only post the show again and do
            // not restart the hide.
            if (!isScrolling) {
                isScrolling = true;
                animateTranslationY(child, false);
                return true;
            }
        }

        return false;
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                       View directTargetChild, View target, int nestedScrollAxes) {

        // Only the exact vertical axis mask is accepted; any other mask goes to super, which
        // declines by default, so no nested scroll callbacks follow.
        if (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (isScrolling) {
            // The flag is cleared before posting so the delayed task can check it: if
            // onNestedScroll set it again within DELAY, the child stays hidden.
            isScrolling = false;
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                if (!isScrolling) {
                    animateTranslationY(child, true);
                }
            }, DELAY);
        }
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Any consumed vertical distance, up or down, hides the child. The flag stops repeat hides
        // until a stop callback or a delayed show clears it.
        if (dyConsumed != 0 && !isScrolling) {
            isScrolling = true;
            animateTranslationY(child, false);
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // The height is reset before animating, because a nonzero snackbarHegiht would make
            // this non-forced show return early.
            snackbarHegiht = 0;
            animateTranslationY(child, true);
        }
    }

    private void animateTranslationY(View child, boolean show) {
        animateTranslationY(child, show, false);
    }

    private void animateTranslationY(View child, boolean show, boolean forcible) {
        ViewAnimator va = (ViewAnimator) child.getTag();
        // The running animation is cancelled before the snackbar check, so a suppressed call still
        // halts the child where it is.
        if (va != null) {
            va.cancel();
        }

        // While a snackbar is shown, only forced animations run
        if (snackbarHegiht > 0 && !forcible) {
            return;
        }
        if (show) {
            // The onStop callback clears the tag, so a finished animator is not kept on the view.
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), 0f).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        } else {
            va = ViewAnimator.animate(child).translationY(child.getTranslationY(), child.getHeight()).decelerate().onStop(() -> child.setTag(null)).duration(300);
            child.setTag(va);
        }
        va.start();
    }

    private float getTranslationYForSnackbar(CoordinatorLayout parent, View child, Snackbar.SnackbarLayout snackbar) {
        if (parent.doViewsOverlap(child, snackbar)) {
            // Example: a 144 px snackbar at translationY 0 that overlaps the child gives -144;
            // Math.min stops the result from rising above 0.
            return Math.min(0, ViewCompat.getTranslationY(snackbar) - snackbar.getHeight());
        }
        return 0f;
    }
}
