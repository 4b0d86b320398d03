/*
 * Moves and fades the attached child in response to three siblings. It lifts the child above a
 * music bottom sheet frame or a snackbar that rises into the parent, and it shrinks the child to
 * nothing while content scrolls or the app bar moves. Offsets are applied directly in
 * onDependentViewChanged. The shrink and grow animations run through show, which keeps its
 * animator in the child's tag. isScrolling is shared by the app bar branch and the nested scroll
 * callbacks so the shrink starts once per burst, and a task posted through Utils.postDelayedUnique
 * under TAG grows the child back after DELAY ms.
 */
package jp.wellavio.remotelinkfiles.common.behavior;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class FabBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final String TAG = "FabBehavior";
    private static final int DELAY = 1000;
    private boolean isScrolling = false;
    private int topOfAppBar = 0;
    private int bottomBarHeight = 0;

    public FabBehavior() {
        super();
    }

    public FabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dep) {
        // The bottom sheet is matched by its resource id as well as its type, so other FrameLayout
        // siblings are not dependencies.
        return dep instanceof AppBarLayout
                || dep instanceof Snackbar.SnackbarLayout
                || (dep instanceof FrameLayout && dep.getId() == R.id.music_bottom_sheet);

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dep) {
        if (dep instanceof FrameLayout) {
            // Negative once the sheet's top rises into the parent. For example, a parent height of
            // 1920 and a sheet top of 1720 give -200, lifting the child by 200 px. With the top at
            // 1920 or lower, the child rests at 0.
            float y = dep.getY() - parent.getHeight();
            if (y >= 0) {
                ViewCompat.setTranslationY(child, 0f);
            } else {
                ViewCompat.setTranslationY(child, y);
            }
            return true;
        } else if (dep instanceof Snackbar.SnackbarLayout) {
            // Same rule for the snackbar: the child is lifted by however far the snackbar's top is
            // above the parent's bottom edge.
            float y = dep.getY() - parent.getHeight();
            if (y >= 0) {
                ViewCompat.setTranslationY(child, 0f);
            } else {
                ViewCompat.setTranslationY(child, y);
            }
            return true;
        } else if (dep instanceof AppBarLayout) {
            // Callbacks where the top did not move are ignored, so they neither post the grow nor
            // start a shrink.
            if (topOfAppBar == dep.getTop()) {
                return false;
            }
            topOfAppBar = dep.getTop();
            // Each real move posts the grow, which also clears isScrolling, so the child returns
            // DELAY ms after the app bar moves.
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                show(child, true);
                isScrolling = false;
            }, DELAY);
            // While isScrolling stays true, later moves skip the shrink and only post the grow
            // again.
            if (!isScrolling) {
                isScrolling = true;
                show(child, false);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof FrameLayout) {
            // Removing either sibling drops the lift back to 0 at once, without animation.
            ViewCompat.setTranslationY(child, 0f);
        } else if (dependency instanceof Snackbar.SnackbarLayout) {
            ViewCompat.setTranslationY(child, 0f);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                       View directTargetChild, View target, int nestedScrollAxes) {

        // Only the exact vertical axis mask is accepted; any other mask falls to super, which
        // declines by default.
        if (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (isScrolling) {
            // The flag is cleared before posting so the delayed task can tell whether a new scroll
            // began during DELAY.
            isScrolling = false;
            Utils.postDelayedUnique(TAG, new Handler(), () -> {
                if (!isScrolling) {
                    show(child, true);
                }
            }, DELAY);
        }
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        // Any consumed vertical distance, up or down, starts the shrink once per scroll burst.
        if (dyConsumed != 0 && !isScrolling) {
            isScrolling = true;
            show(child, false);
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * Animates scale and alpha together from their current values to 1 when showing or 0 when
     * hiding, over 200 ms. Any animator already held in the child's tag is cancelled first, so a
     * show can interrupt a hide partway.
     */
    private void show(View child, boolean show) {
        ViewAnimator va = (ViewAnimator) child.getTag();
        if (va != null) {
            va.cancel();
        }
        if (show) {
            // Clickability is restored as the grow starts, so the child responds to taps while it
            // is still growing.
            va = ViewAnimator.animate(child)
                    .scale(child.getScaleX(), 1.0f)
                    .alpha(child.getAlpha(), 1.0f)
                    .accelerate()
                    .interpolator(new LinearOutSlowInInterpolator())
                    .onStart(() -> child.setClickable(true))
                    .onStop(() -> child.setTag(null))
                    .duration(200);
            child.setTag(va);
        } else {
            va = ViewAnimator.animate(child)
                    .scale(child.getScaleX(), 0.0f)
                    .alpha(child.getAlpha(), 0.0f)
                    .accelerate()
                    .interpolator(new FastOutLinearInInterpolator())
                    .onStop(() -> {
                        child.setTag(null);
                        // Clickability is removed only when the shrink ends, so the child stays
                        // tappable during the 200 ms fade-out.
                        child.setClickable(false);
                    })
                    .duration(200);
            child.setTag(va);
        }
        va.start();
    }

    private float getTranslationYForSnackbar(CoordinatorLayout parent, View child, Snackbar.SnackbarLayout snackbar) {
        if (parent.doViewsOverlap(child, snackbar)) {
            return Math.min(0, ViewCompat.getTranslationY(snackbar) - snackbar.getHeight());
        }
        return 0f;
    }
}
