/*
 * A LinearLayout that zooms by measuring itself at its parent's spec size times a zoom factor, and
 * moves by changing its view translation. onTouchEvent sends each event with fewer than three
 * pointers first to dragPicture, then to a ScaleGestureDetector for pinch and a GestureDetector
 * for double tap. dragPicture shifts the translation and decides whether the grandparent may
 * intercept the touch events. Pinch and double tap change _scaleFactor and call requestLayout, so
 * the new size exists only after the next layout pass. For that reason setInsideView, which
 * recenters from the current sizes, either runs directly or is deferred to onLayout through
 * _recenterOnLayout.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import timber.log.Timber;

/**
 * Layout that can be zoomed by pinch or double tap and dragged inside its parent.
 */
public class ZoomLayoutView extends LinearLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private static final String TAG = "ZoomLayoutView";

    private Point WindowSize;
    private GestureDetector _gestureDetector;
    private ScaleGestureDetector _scaleGestureDetector;
    /**
     * Multiplier applied to both measure spec sizes in onMeasure; 1 means the size the parent
     * offers. Pinch, double tap and fitSize change it, and each must call requestLayout for the
     * change to take effect.
     */
    private float _scaleFactor = 1.f;
    private static final float ZOOM_MIN = 1f;
    private static final float ZOOM_MAX = 2.5f;
    /**
     * Lower bound while a pinch is in progress, which lets the layout shrink slightly below the
     * parent's size; onScaleEnd raises anything under ZOOM_MIN back to ZOOM_MIN.
     */
    private static final float ZOOM_MIN_TEMP = 0.9f;
    private static final float ZOOM_DOUBLE_TAP = 2f;
    /**
     * Set when the view should be recentered once the pending layout pass has applied the new size.
     */
    private boolean _recenterOnLayout = false;

    private ScaleGestureDetector.SimpleOnScaleGestureListener _simpleListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            invalidate();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            _scaleFactor *= detector.getScaleFactor();
            invalidate();
            super.onScaleEnd(detector);
            if (_scaleFactor < ZOOM_MIN) {
                _scaleFactor = ZOOM_MIN;
            } else if (_scaleFactor > ZOOM_MAX) {
                _scaleFactor = ZOOM_MAX;
                return;
            }
            requestLayout();
            setInsideView();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous scale event, so multiplying
            // accumulates: two steps of 1.1 starting from 1.0 give 1.21. Reaching ZOOM_MAX returns
            // without requesting a new layout.
            _scaleFactor *= detector.getScaleFactor();
            if (_scaleFactor < ZOOM_MIN_TEMP) {
                _scaleFactor = ZOOM_MIN_TEMP;
            }
            if (_scaleFactor > ZOOM_MAX) {
                _scaleFactor = ZOOM_MAX;
                return true;
            }

            requestLayout();
            setInsideView();
            return true;
        }
    };

    public ZoomLayoutView(Context context) {
        super(context);
        initGesture(context);
    }

    public ZoomLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public ZoomLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    private void initGesture(Context context) {
        if (_scaleGestureDetector == null) {
            _scaleGestureDetector = new ScaleGestureDetector(context, _simpleListener);
        }
        if (_gestureDetector == null) {
            _gestureDetector = new GestureDetector(context, this);
        }
    }

    public void setWindowSize(Point point){
        WindowSize = point;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events with three or more pointers skip dragging and both detectors, but they are still
        // consumed because the method returns true.
        if(ev.getPointerCount() < 3){
            boolean intercept = dragPicture(ev);
            // This needs a grandparent view. Passing true blocks it from intercepting the rest of
            // the gesture; false lets it take over, for example a horizontal swipe at an edge.
            getParent().getParent().requestDisallowInterceptTouchEvent(intercept);
            _scaleGestureDetector.onTouchEvent(ev);
            _gestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each spec mode is kept and only its size is scaled: an EXACTLY width of 1000 at factor 2
        // becomes EXACTLY 2000, which is what makes the content larger than the parent.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = (int) (MeasureSpec.getSize(widthMeasureSpec) * _scaleFactor);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = (int) (MeasureSpec.getSize(heightMeasureSpec) * _scaleFactor);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpecSize,
                        widthSpecMode),
                MeasureSpec.makeMeasureSpec(heightSpecSize,
                        heightSpecMode));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (_recenterOnLayout) {
            _recenterOnLayout = false;
            setInsideView();
        }
    }

    // Centers the view in the parent when it fits or is out of the parent's bounds
    private void setInsideView(){
        View view = ((View) getParent());

        // Recenters on an axis when the view fits inside the parent, or when one of its edges has
        // pulled inside the parent and left a gap. The diff shifts the translation so the view's
        // center meets the parent's: parent 1000, view 2000 and y of −300 give (−1000/2) − (−300)
        // = −200, which moves y to −500.
        if (getHeight() <= view.getHeight() || (0.f < getY()) || (view.getHeight() > getY() + getHeight())) {
            int diff = (int) (((view.getHeight() - getHeight()) / 2) - getY());
            setTranslationY(getTranslationY() + diff);
        }
        if (getWidth() <= view.getWidth() || (0.f < getX()) || (view.getWidth() > getX() + getWidth())) {
            int diff = (int) (((view.getWidth() - getWidth()) / 2) - getX());
            setTranslationX(getTranslationX() + diff);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap toggles the zoom. Any factor other than 1 returns to 1 and recenters after
        // layout; at 1 it zooms to ZOOM_DOUBLE_TAP without recentering.
        if(_scaleFactor != 1f){
            _scaleFactor = 1f;
            requestLayout();
            // setInsideView reads getWidth and getHeight, so it runs from onLayout once the
            // requested layout has applied the new size.
            _recenterOnLayout = true;
        }
        else {
            _scaleFactor = ZOOM_DOUBLE_TAP;
            requestLayout();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * Touch-down positions in this view's own coordinates, with two slots. They are not refreshed
     * on move: the view is translated by the finger's movement, so the finger's local position
     * returns toward the stored point, and the difference stays equal to the movement since the
     * last translation.
     */
    private int[] oldx = new int[] {0,0};
    private int[] oldy = new int[] {0,0};
    /**
     * The view's x position at the first finger down, used to tell whether a drag began with the
     * view already at a horizontal edge.
     */
    private int downX;

    /**
     * Picture drag.
     * Returns whether the parent should be kept from intercepting the touch events.
     **/
    private boolean dragPicture(MotionEvent event) {

        int action = event.getAction();
        // Masking removes the pointer index bits, so ACTION_POINTER_DOWN is recognised for any
        // finger.
        int actionCode = action & MotionEvent.ACTION_MASK;
        int actionIndex = event.getActionIndex();
        if( actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN ){
            if( actionCode == MotionEvent.ACTION_DOWN ){
                actionIndex = 0;
                oldx[actionIndex] = (int) event.getX(actionIndex);
                oldy[actionIndex] = (int) event.getY(actionIndex);
                downX = (int) getX();
            } else {
                oldx[actionIndex] = (int) event.getX(actionIndex);
                oldy[actionIndex] = (int) event.getY(actionIndex);
            }
        }else if( actionCode == MotionEvent.ACTION_MOVE) {
            float aX , aY;
            try {
                // Reading pointer 0 can throw IllegalArgumentException; the event is then logged
                // and dropped, and the parent is still kept from intercepting.
                aX = (int) event.getX(0);
                aY = event.getY(0);
            }catch(IllegalArgumentException ie){
                Timber.w(ie);
                return true;
            }
            float distX = aX - oldx[event.getPointerId(0)];
            float distY = (int) aY - oldy[event.getPointerId(0)];
            float X =  getTranslationX() + distX;
            float Y =  getTranslationY() + distY;

            boolean parentIntercept = true;
            View view = ((View) getParent());
            // Only a view wider than its parent moves horizontally, and any step that would open a
            // gap at the left or right edge is cancelled. If the drag began within 30 px of that
            // edge, the parent may intercept: parent 1000 and view 2000 give a limit of −2000 +
            // 1000 + 30 = −970, and a view at x −1000 is below it.
            if(getWidth()>view.getWidth()){
                if ( 0.f < getX() + distX  ){
                    X = getTranslationX();
                    if(downX > -30) {
                        parentIntercept = false;
                    }
                }
                if ( view.getWidth() > getX() + getWidth() + distX ){
                    X = getTranslationX();
                    if(downX < -getWidth() + view.getWidth() + 30) {
                        parentIntercept = false;
                    }
                }
            } else {
                // A view no wider than its parent never moves horizontally and always leaves the
                // gesture to the parent.
                X = getTranslationX();
                parentIntercept = false;
            }

            // Vertical movement follows the same edge limits, but it never hands the gesture to
            // the parent.
            if(getHeight()>view.getHeight()){
                if ( 0.f < getY() + distY ){
                    Y = getTranslationY();
                }
                else if ( view.getHeight() > getY() + getHeight() + distY ){
                    Y = getTranslationY();
                }
                else {
                    Y =  getTranslationY() + distY;
                }
            }
            else {
                Y = getTranslationY();
            }
            setTranslationX(X);
            setTranslationY(Y);
            return parentIntercept;
        }
        // Down events and all other actions keep the parent from intercepting.
        return true;
    }

    /**
     * Returns to the parent's size. Recentering waits for onLayout, because the current width and
     * height are still the zoomed ones.
     */
    public void fitSize(){
        _scaleFactor = ZOOM_MIN;
        _recenterOnLayout = true;
        requestLayout();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
