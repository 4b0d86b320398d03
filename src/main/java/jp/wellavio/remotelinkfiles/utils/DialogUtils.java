/*
 * Pushes progress, message and title updates onto the ProgressDialog held by a DialogFragment.
 * Every change runs on the UI thread through Utils.runOnUiThread. The two shorter overloads fill
 * in defaults and call the eight-argument form, which builds the message text on the calling
 * thread and applies it inside the posted runnable.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.app.ProgressDialog;

import java.text.NumberFormat;

import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;

public class DialogUtils {

    /**
     * Passes progressNumberFormat false, so the dialog shows only a percentage, or no label at all
     * when prevMax is 0.
     */
    public static void updateProgressDialog(final DialogFragment dialog, String title, int prevMax, int currentProgress, String message,  int prevMaxCount, int progressCount) {
        updateProgressDialog(dialog, title, prevMax, currentProgress, message, prevMaxCount, progressCount, false);
    }

    public static void updateProgressDialog(final DialogFragment dialog, String title, int prevMax, int currentProgress, String message, final int prevMaxCount, final int progressCount, final boolean progressNumberFormat) {
        final String updateMessage;
        // A prevMaxCount of 1 means a single item, so no count line is added; e.g. "Copying", 3
        // and 10 give "Copying\n\n3 / 10".
        if (prevMaxCount != 1) {
            updateMessage = message + "\n\n" + String.valueOf(progressCount) + " / " + String.valueOf(prevMaxCount);
        } else {
            updateMessage = message;
        }

        Utils.runOnUiThread(() -> {
            // The null checks run inside the runnable, so a fragment with no dialog at that moment
            // is skipped silently. The cast expects a ProgressDialog and throws for any other
            // dialog type.
            if (dialog == null) { return; }
            ProgressDialog progressDialog = (ProgressDialog) dialog.getDialog();
            if (progressDialog == null) { return; }

            progressDialog.setMax(prevMax);
            progressDialog.setProgress(currentProgress);
            progressDialog.setMessage(updateMessage);
            if (title != null) {
                progressDialog.setTitle(title);
            }
            // With max 0 both the "n/max" and the percent labels are cleared, leaving only the bar
            // and the message.
            if (prevMax == 0) {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(null);
            } else if (progressNumberFormat) {
                progressDialog.setProgressNumberFormat("%1d/%2d");
                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
            } else {
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
            }
        });
    }

    /**
     * Leaves the title unchanged (null), adds no count line (prevMaxCount 1), and shows the
     * numeric "n/max" label whenever prevMax is non-zero.
     */
    public static void updateProgressDialog(final DialogFragment dialog, int prevMax, int currentProgress, String message) {
        updateProgressDialog(dialog, null, prevMax, currentProgress, message, 1, 0, true);
    }
}
