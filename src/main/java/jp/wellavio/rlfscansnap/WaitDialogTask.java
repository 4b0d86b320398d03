/*
 * Shows a spinner dialog for the given mode while a background loop polls a termination flag every
 * 100 ms. erase ends the wait: the loop returns its iteration count, or WAIT_TIMEOUT after 300
 * polls, and onPostExecute dismisses the dialog. In WAIT_CANCEL_WITH_BUTTON mode the wait never
 * times out, and the dialog's cancel button sets isCancel and erases, which makes onPostExecute
 * call the callback. The dialog lives in a static field shared by all instances.
 */
package jp.wellavio.rlfscansnap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * ダイアログ表示
 */
public class WaitDialogTask extends AsyncTask<String, Integer, Integer> {
    public static final int WAIT_SEARCH = 0;
    public static final int WAIT_CONNECT = 1;
    public static final int WAIT_CANCEL = 2;
    public static final int WAIT_CANCEL_WITH_BUTTON = 3;
    /**
     * Returned when the polling loop ends without erase having been seen.
     */
    public static final int WAIT_TIMEOUT = -1;

    private Context context;
    private WaitDialogTerminateCallback callback;
    private boolean isTerm = false;
    private boolean isCancel = false;
    /**
     * Static, so setTitleMessages and erase act on the dialog most recently created by any
     * instance.
     */
    private static ProgressDialog waitDialog = null;

    /**
     * A weak reference, so the task does not keep a finished activity alive; the UI callbacks
     * check it before touching the dialog.
     */
    private WeakReference<MainActivity> activityReference;

    private int mode;  // 表示モード(WAIT_SEARCH / WAIT_CONNECT / WAIT_CANCEL / WAIT_CANCEL_WITH_BUTTON)

    /**
     * Guards isTerm, which erase writes and the background loop reads.
     */
    private Object iLock = new Object();

    public WaitDialogTask(MainActivity activity,
                          WaitDialogTerminateCallback call_back, int mode) {
        callback = call_back;
        context = activity;

        this.mode = mode;

        activityReference = new WeakReference<MainActivity>(activity);
    }
    public void erase(){
        synchronized (iLock) {
            // The loop sees this on its next poll, within about 100 ms.
            isTerm = true;
            Button negativeButton = (waitDialog != null)
                    ? waitDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;
            if (negativeButton != null){
                negativeButton.setEnabled(false);
            }
        }
    }

    public static void setTitleMessages(String msg) {
        if (waitDialog != null) waitDialog.setMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        MainActivity activity = activityReference.get();
        // With no live activity no dialog is created, and waitDialog keeps whatever it held
        // before.
        if (activity == null || activity.isFinishing()) return;

        if (mode == WAIT_SEARCH) {   // スキャナー検索中
            waitDialog = new ProgressDialog(activity);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(context.getString(R.string.search_scanner));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.show();
        } else if (mode == WAIT_CONNECT) {  // スキャナー接続中
            waitDialog = new ProgressDialog(activity);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(context.getString(R.string.execute_connect));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.show();
        } else if (mode == WAIT_CANCEL) { // スキャナー接続切断中
            waitDialog = new ProgressDialog(activity);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(context.getString(R.string.execute_cancel));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.show();
        } else if (mode == WAIT_CANCEL_WITH_BUTTON) {
            waitDialog = new ProgressDialog(activity);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(context.getString(R.string.execute_scanner));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Tapping cancel marks the cancel, ends the loop through erase and closes the dialog,
            // so onPostExecute then fires the callback.
            waitDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context
                            .getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            isCancel = true;
                            erase();
                            dialog.cancel();
                        }
                    });
            waitDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int i;
        Integer result = WAIT_TIMEOUT;
        // 300 polls of 100 ms each give the 30-second limit.
        for (i = 0; i < 300; i++) {  // タイムアウトは30秒
            try {
                boolean chkFlag = false;
                synchronized (iLock) {
                    chkFlag = isTerm;
                }
                if (chkFlag) {
                    // Example: erase after 2 s in WAIT_SEARCH mode returns about 20; in
                    // WAIT_CANCEL_WITH_BUTTON mode the count is at most 1 because of the reset
                    // below.
                    result = Integer.valueOf(i);
                    break;
                }
                if (mode == WAIT_CANCEL_WITH_BUTTON) {
                    // Resetting to 0 makes the next i++ give 1, so i never reaches 300 and only
                    // erase or an interrupt ends the loop.
                    i = 0;   // キャンセルボタン付きの場合はタイムアウトなし
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stops polling, and the task returns WAIT_TIMEOUT.
                break;
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // Flags the cancel, stops the polling loop through erase and closes the dialog.
        isCancel = true;
        erase();
        MainActivity activity = activityReference.get();
        if (activity != null && !activity.isFinishing() && waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        MainActivity activity = activityReference.get();
        if (activity != null && !activity.isFinishing()) {
            waitDialog.dismiss();
            // The callback fires only when the cancel button ended the wait in
            // WAIT_CANCEL_WITH_BUTTON mode; a plain erase just closes the dialog.
            if (mode == WAIT_CANCEL_WITH_BUTTON && isCancel) { // キャンセル時のみコールバック
                callback.waitDialogExecCancelButton();
            }
        }
    }
}
