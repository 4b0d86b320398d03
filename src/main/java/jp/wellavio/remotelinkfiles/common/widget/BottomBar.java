/*
 * Bottom navigation bar that inflates a layout resource into itself, taken from the first
 * BottomBar styled attribute or from setLayoutId. Each clickable descendant becomes a menu action
 * that reports its view id to one listener. Clicks are wired only once a listener exists, so a
 * layout must be supplied before setOnActionListener. The listener is dropped on detach, and show
 * and hide slide the bar vertically over 300 ms.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.github.florent37.viewanimator.ViewAnimator;

import jp.wellavio.remotelinkfiles.R;

/**
 * Bottom Navigation Bar based on ActionView style.
 *
 * ViewGroup style should have android:clickable="true"
 */
public class BottomBar extends LinearLayoutCompat implements View.OnClickListener {

	// -----------------------------------------------------------------------------------------
	// Const
	//

	public static final String TAG = "BottomBar";

    // -----------------------------------------------------------------------------------------
	// Interface
	//

	public interface onActionListener {
		/**
		 * @param menuId menuId
		 */
		void onAction(int menuId);
	}


    // -----------------------------------------------------------------------------------------
	// Field
	//

	protected onActionListener mListener = null;

    Context context;
	ViewGroup root;
	private int layoutId;


    // -----------------------------------------------------------------------------------------
	// Override Methods
	//

	@SuppressLint("Recycle")
	public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.BottomBar, defStyleAttr, defStyleAttr);
		// Index 0 is the first attribute in the BottomBar styleable. Without it the id is -1 and
		// nothing is inflated until setLayoutId.
		layoutId = customAttrs.getResourceId(0, -1);
		this.context = context;
		if (layoutId >= 0) {
			inflateLayoutId();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putInt("layoutId", layoutId);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Only the id number comes back here; the views themselves come from the constructor
			// or setLayoutId.
			layoutId = bundle.getInt("layoutId", -1);
			super.onRestoreInstanceState(bundle.getParcelable("superState"));

		} else {
			super.onRestoreInstanceState(state);
		}
	}

	// -----------------------------------------------------------------------------------------
	// Constructor
	//

	public BottomBar(Context context) {
		this(context, null);
    }

	public BottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
    }


	// -----------------------------------------------------------------------------------------
	// New Methods
	//
	private void inflateLayoutId() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a parent given, inflate attaches the views to this bar and returns the bar itself,
        // so root is this view.
        root = (ViewGroup) inflater.inflate(layoutId, this);
		// OnClickを定義しているregionのtouchの下のcontentsのtouchは無効化する
		root.setOnTouchListener((v, event) -> true);
        setChildrenOnClickListener(root);
    }

	private void setChildrenOnClickListener(ViewGroup current){
		// Without a listener nothing is wired, so inflation at construction leaves children
		// unwired until a listener is set.
		if(mListener == null){
			return;
		}
		for (int i = 0; i < current.getChildCount(); i++) {
			View child = current.getChildAt(i);
			if (child.isClickable()) {
				child.setOnClickListener(v -> {
					if (mListener != null) {
						mListener.onAction(child.getId());
					}
				});
			}
            // Recursion reaches nested groups, so clickable views at any depth report their own
            // id.
            if (child instanceof ViewGroup) {
                setChildrenOnClickListener((ViewGroup) child);
			}
		}
	}

    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeOnActionListener();
		super.onDetachedFromWindow();
	}

	public void setLayoutId(int layoutId){
		if (this.layoutId == layoutId) {
			// 同じIDの場合は何もしない
			return;
		}
		this.layoutId = layoutId;
		// root is this bar, so removeAllViews clears every child before the new layout is added.
		if (root != null) {
			root.removeAllViews();
		}
		inflateLayoutId();
	}

	public void setOnActionListener(onActionListener listener) {
		this.mListener = listener;
		// The listener is stored before the root check, so it is kept even when the exception is
		// thrown.
		if(root == null){
			throw new IllegalStateException("call setLayoutId first.");
		}
        setChildrenOnClickListener(root);
    }

	/**
	 * Remove current OnActionListener.<br>
	 * If the OnActionListener is registered from activity onBackPressed or something, <br>
	 * OnActionListener should be removed for avoiding memory leak.
	 */
	public void removeOnActionListener() {
		this.mListener = null;
    }

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onAction(v.getId());
		}
	}

	/**
	 * 明示的にBottomBarを着脱したい場合に使う
	 */
	public void show() {
		animateTranslationY(true);
    }

	/**
	 * 明示的にBottomBarを着脱したい場合に使う
	 */
	@SuppressWarnings("unused")
	public void hide() {
		animateTranslationY(false);
    }

	private void animateTranslationY(boolean isShowing) {
		// Animation中に再度アニメーションが呼ばれた場合は動作をキャンセルする
		ViewAnimator currentAnim = (ViewAnimator) getTag();
		if (currentAnim != null) {
			currentAnim.cancel();
		}

		ViewAnimator newAnim;
		if (isShowing) {
			setAlpha(1.0f);
			// If the bar is visible, e.g. partway through hiding, the slide starts from its
			// current offset; otherwise it starts from its full height below.
			newAnim = ViewAnimator.animate(this)
					.translationY(getVisibility() == View.VISIBLE ? getTranslationY() : getHeight(), 0).decelerate().duration(300)
					.onStart(() -> setVisibility(View.VISIBLE));
			setTag(newAnim);
		} else {
			newAnim = ViewAnimator.animate(this)
					.translationY(getTranslationY(), getHeight()).decelerate().duration(300)
					.onStop(() -> setVisibility(View.GONE));
			setTag(newAnim);
		}
		newAnim.start();
	}

}
