/*
 * One-shot layout listener that fits a file name into a TextView once the view has a width,
 * calling DisplayUtils.setTextSize on the first layout pass.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class TextSizeOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextView textView;
    final String filename;
    final int textSize;
    final int minSize;

    TextSizeOnGlobalLayoutListener(TextView textView,
                                               String filename,
                                               int textSize,
                                               int minSize) {
        this.textView = textView;
        this.filename = filename;
        this.textSize = textSize;
        this.minSize = minSize;
    }

    @Override
    public void onGlobalLayout() {
        DisplayUtils.setTextSize(textView, filename, textSize, minSize);
        // Removed right after sizing: setTextSize changes the text and size, which triggers
        // another layout that would otherwise call this again.
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
