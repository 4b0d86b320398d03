// Stands in for com.github.florent37:viewanimator's ViewAnimator (no registry serves it): the fluent
// builder in the form the app chains it, on android.animation. Each step animates one view's
// properties together with one ObjectAnimator; thenAnimate() adds a step that starts when the one
// before it ends. start() and cancel() on any step act on the whole chain, from its first step.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final View view;
    private final ViewAnimator first;
    private ViewAnimator next;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    private long duration = -1;
    private long startDelay;
    private int repeatCount;
    private int repeatMode = ValueAnimator.RESTART;
    private TimeInterpolator interpolator;
    private Runnable onStart;
    private Runnable onStop;
    private ObjectAnimator running;
    /** Set on the first step: the chain was cancelled, so no further step starts. */
    private boolean cancelled;

    private ViewAnimator(View view, ViewAnimator first) {
        this.view = view;
        this.first = first != null ? first : this;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view, null);
    }

    /** Adds a step on {@code view} that starts when this one ends; the chain goes on from it. */
    public ViewAnimator thenAnimate(View view) {
        next = new ViewAnimator(view, first);
        return next;
    }

    private ViewAnimator property(Property<View, Float> property, float... from) {
        values.add(PropertyValuesHolder.ofFloat(property, from));
        return this;
    }

    public ViewAnimator alpha(float... values) {
        return property(View.ALPHA, values);
    }

    public ViewAnimator translationX(float... values) {
        return property(View.TRANSLATION_X, values);
    }

    public ViewAnimator translationY(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    public ViewAnimator rotation(float... values) {
        return property(View.ROTATION, values);
    }

    public ViewAnimator scaleX(float... values) {
        return property(View.SCALE_X, values);
    }

    /** Scales X and Y together. */
    public ViewAnimator scale(float... values) {
        property(View.SCALE_X, values);
        return property(View.SCALE_Y, values);
    }

    public ViewAnimator duration(long millis) {
        duration = millis;
        return this;
    }

    public ViewAnimator startDelay(long millis) {
        startDelay = millis;
        return this;
    }

    /** ValueAnimator.INFINITE or a count. */
    public ViewAnimator repeatCount(int count) {
        repeatCount = count;
        return this;
    }

    /** ValueAnimator.RESTART or REVERSE. */
    public ViewAnimator repeatMode(int mode) {
        repeatMode = mode;
        return this;
    }

    public ViewAnimator accelerate() {
        return interpolator(new AccelerateInterpolator());
    }

    public ViewAnimator decelerate() {
        return interpolator(new DecelerateInterpolator());
    }

    /** The last interpolator given to a step wins. */
    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** Runs when this step starts. */
    public ViewAnimator onStart(Runnable action) {
        onStart = action;
        return this;
    }

    /** Runs when this step ends, also when it ends by cancel(). */
    public ViewAnimator onStop(Runnable action) {
        onStop = action;
        return this;
    }

    /** Starts the chain from its first step. */
    public ViewAnimator start() {
        first.cancelled = false;
        first.run();
        return this;
    }

    /** Stops the running step of the chain; later steps do not start. */
    public void cancel() {
        first.cancelled = true;
        for (ViewAnimator step = first; step != null; step = step.next) {
            if (step.running != null) {
                step.running.cancel();
            }
        }
    }

    private void run() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                values.toArray(new PropertyValuesHolder[0]));
        if (duration >= 0) animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (onStart != null) onStart.run();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = null;
                if (onStop != null) onStop.run();
                if (next != null && !first.cancelled) next.run();
            }
        });
        running = animator;
        animator.start();
    }
}
