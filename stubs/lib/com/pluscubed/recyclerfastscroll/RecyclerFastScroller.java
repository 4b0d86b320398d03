// Stands in for com.pluscubed.recyclerfastscroll.RecyclerFastScroller of the app's fork of pluscubed's
// recycler-fast-scroll 0.3.x (no registry serves the fork): a strip at the list's edge with a handle
// that follows the list's scroll position, shows while the list moves and hides 1.5 s after, and
// when dragged jumps the list to the same share of its items. The handle is the strip's first child
// in the layout (the app gives it the id "handle"), or a plain bar when the layout gives none. The
// fork's additions: setLayoutInfo (row, header and footer heights and columns, from which the
// strip decides whether a list is long enough for a handle), attachAppBarLayout with a bottom inset,
// and FastScrollListener, which an adapter implements to hear a drag start, jump and finish.
package com.pluscubed.recyclerfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class RecyclerFastScroller extends FrameLayout {

    public interface FastScrollListener {
        void onJumpScroll();

        void onFastScroll();

        void onFastScrollFinish();
    }

    private static final int HIDE_DELAY = 1500;

    private View handle;
    private RecyclerView recyclerView;
    private OnTouchListener handleTouchListener;
    private int rowHeight, headerHeight, footerHeight, columns = 1;
    private int bottomInset;
    private AppBarLayout appBar;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private boolean dragging;
    private float grabY;

    private final Runnable hider = () -> {
        if (!dragging && handle != null) handle.setVisibility(INVISIBLE);
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) updateHandle();
            if (dy != 0) show();
        }
    };

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureHandle();
    }

    private void ensureHandle() {
        if (handle != null) return;
        if (getChildCount() > 0) {
            handle = getChildAt(0);
        } else {
            float dp = getResources().getDisplayMetrics().density;
            handle = new View(getContext());
            handle.setBackgroundColor(Color.GRAY);
            addView(handle, new LayoutParams((int) (8 * dp), (int) (48 * dp), Gravity.END | Gravity.TOP));
        }
        handle.setVisibility(INVISIBLE);
        handle.setOnTouchListener(this::onHandleTouch);
    }

    public void setOnHandleTouchListener(OnTouchListener listener) {
        handleTouchListener = listener;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        ensureHandle();
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        post(this::updateHandle);
    }

    /**
     * Heights in pixels; columns per row of the grid (1 for lists).
     */
    public void setLayoutInfo(int rowHeight, int headerHeight, int footerHeight, int columns) {
        this.rowHeight = rowHeight;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
        this.columns = Math.max(columns, 1);
    }

    /**
     * Keeps the handle within the part of the strip on screen: while the app bar is expanded the
     * scrolling content reaches below the screen by the rest of the bar's scroll range, and
     * bottomHeight more is kept clear at the foot (bars over the list).
     */
    public void attachAppBarLayout(CoordinatorLayout coordinator, AppBarLayout appBar, int bottomHeight) {
        this.appBar = appBar;
        offsetListener = (bar, verticalOffset) -> {
            bottomInset = Math.max(0, bar.getTotalScrollRange() + verticalOffset) + bottomHeight;
            if (!dragging) updateHandle();
        };
        appBar.addOnOffsetChangedListener(offsetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (appBar != null) appBar.removeOnOffsetChangedListener(offsetListener);
        removeCallbacks(hider);
        super.onDetachedFromWindow();
    }

    private FastScrollListener fastScrollListener() {
        if (recyclerView != null && recyclerView.getAdapter() instanceof FastScrollListener) {
            return (FastScrollListener) recyclerView.getAdapter();
        }
        return null;
    }

    /** The list is worth a handle when its content is estimated at more than two screens. */
    private boolean isLong() {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) return false;
        int items = recyclerView.getAdapter().getItemCount();
        int content = rowHeight > 0
                ? (items + columns - 1) / columns * rowHeight + headerHeight + footerHeight
                : recyclerView.computeVerticalScrollRange();
        return content > 2 * getHeight();
    }

    private int track() {
        return Math.max(0, getHeight() - bottomInset - handle.getHeight());
    }

    private void updateHandle() {
        if (recyclerView == null || handle == null) return;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0f : Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
        handle.setY(fraction * track());
    }

    private void show() {
        if (handle == null || !isLong()) return;
        handle.setVisibility(VISIBLE);
        removeCallbacks(hider);
        postDelayed(hider, HIDE_DELAY);
    }

    private boolean onHandleTouch(View v, MotionEvent event) {
        if (handleTouchListener != null && handleTouchListener.onTouch(v, event)) return true;
        if (recyclerView == null) return false;
        FastScrollListener listener = fastScrollListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                grabY = event.getY();
                recyclerView.stopScroll();
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(hider);
                handle.setPressed(true);
                if (listener != null) listener.onFastScroll();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = Math.max(0, Math.min(track(), handle.getY() + event.getY() - grabY));
                handle.setY(y);
                if (listener != null) listener.onJumpScroll();
                jumpTo(track() == 0 ? 0f : y / track());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                handle.setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                postDelayed(hider, HIDE_DELAY);
                if (listener != null) listener.onFastScrollFinish();
                return true;
            default:
                return false;
        }
    }

    private void jumpTo(float fraction) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int target = Math.round(fraction * (adapter.getItemCount() - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        } else {
            recyclerView.scrollToPosition(target);
        }
    }
}
