/*
 * Progress overlay with two faces: an indeterminate spinner while waiting, and a circular
 * percentage ring with a cancel button once progress is known. setProgressPercent picks the face
 * by whether the value is above zero, and hiding the view resets it to the spinner. Updates are
 * wrapped in Utils.runOnUiThread.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.utils.Utils;

public class WholeProgressView extends RelativeLayout {
    private ProgressBar progressWait;
    private CircularProgressBar progressPercent;
    private TextView btnCancel;

    private OnCancelListener mListener = null;

    @Override
    protected void onDetachedFromWindow() {
        setOnCancelListener(null);
        super.onDetachedFromWindow();
    }

    public WholeProgressView(Context context) {
        this(context, null);
    }

    public WholeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WholeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topView = inflater.inflate(R.layout.widget_whole_progress_view, this);
        progressWait = topView.findViewById(R.id.progress_wait);
        progressPercent = topView.findViewById(R.id.progress_percent);
        btnCancel = topView.findViewById(R.id.btn_cancel);

        // Cancel is reported only while a listener is set; detaching clears it.
        btnCancel.setOnClickListener((view) -> {
            if (mListener != null && getContext() != null) {
                mListener.onCancel();
            }
        });
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mListener = listener;
    }

    public void setProgressWait() {
        setProgressPercent(0f);
    }

    /**
     * Updates only once the ring is showing, so it never switches the view away from the spinner.
     * For example, after setProgressWait, setProgressPercentIfNeeded(40) does nothing, while
     * setProgressPercent(40) shows the ring animating to 40 over 300 ms.
     */
    public void setProgressPercentIfNeeded(float percentValue) {
        Utils.runOnUiThread(() -> {
            if (progressPercent.getVisibility() == View.VISIBLE) {
                setProgressPercent(percentValue);
            }
        });
    }

    public void setProgressPercent(float percentValue) {
        Utils.runOnUiThread(() -> {
            // Zero or negative values mean waiting: the spinner is shown, the ring and cancel
            // button are hidden, and the ring is reset to 0.
            if (percentValue > 0f) {
                progressWait.setVisibility(View.INVISIBLE);
                progressPercent.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                progressPercent.setProgressWithAnimation(percentValue, 300L);
            } else {
                progressWait.setVisibility(View.VISIBLE);
                progressPercent.setVisibility(View.INVISIBLE);
                btnCancel.setVisibility(View.INVISIBLE);
                progressPercent.setProgress(0);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding resets the view to the spinner, so the next time it is shown it does not display
        // old progress.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            setProgressWait();
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
