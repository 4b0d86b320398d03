/*
 * An autocomplete text field that tells a listener when delete is pressed while the field is
 * already empty. It wraps the input connection handed to the keyboard. Hardware delete key events
 * and single-character delete requests from soft keyboards both pass through the same empty-text
 * check.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;

import timber.log.Timber;

public class AutoCompleteEditText extends AutoCompleteTextView {

    //BackspaceListener、リスナーをセットするメソッドを用意
    public interface OnBackspaceListener {
        public void onDeleteMore();
    }

    /**
     * Null until setOnBackspaceListener is called, and no callback fires while it is null.
     */
    private OnBackspaceListener mListener;

    public AutoCompleteEditText(Context context) {
        super(context);
    }

    public AutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //Backspaceを検知するため、onCreateInputConnectionを上書きする
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * BackspaceListenerのセットします。
     * @param listener listener
     */
    public void setOnBackspaceListener(OnBackspaceListener listener) {
        mListener = listener;
    }

    //InputConnectionWrapper作成
    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            Timber.d("keycode:" + event.getKeyCode());
            // Only the key-down half of a delete press triggers the check, so one press fires the
            // listener once, and the event is passed on either way.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // getText() is the enclosing view's text, read before the delete is applied, so a
                // press that removes the last character does not fire.
                if (mListener != null && getText().toString().isEmpty()) {
                    //空だった場合に反応する様にします。
                    mListener.onDeleteMore();
                }
            }
            return super.sendKeyEvent(event);
        }

        /**
         * beforeLengthが1でafterLengthが0の場合はBackspaceKeyのイベントとして送ります。
         * @param beforeLength beforeLength
         * @param afterLength afterLength
         * @return ret
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character backward delete request is turned into a down/up key pair so it goes
            // through sendKeyEvent and its empty check. The up event is sent only if the down
            // returned true.
            if (beforeLength == 1 && afterLength == 0) {
                //keydown
                boolean ret1 = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                //keyup
                return ret1 && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }

}
