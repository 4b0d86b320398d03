/*
 * Shows shared web content in the WebView through ViewSourceClient, which sends links that leave
 * localhost to an external browser and asks the user about SSL errors. Back closes the activity
 * through one of two paths chosen by SDK level. From API 36 a callback is registered with the
 * OnBackInvokedDispatcher in onCreate and removed in onDestroy. Below 36 onKeyDown finishes on
 * KEYCODE_BACK. All three methods use the same 36 threshold, so exactly one path handles back.
 */
package jp.wellavio.remotelinkfiles.ui.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.ui.webview.callback.WebViewCallback;
import jp.wellavio.remotelinkfiles.ui.webview.webviewclient.ViewSourceClient;

public class WebShareActivity extends CommonWebViewActivity
        implements WebViewCallback {
    /**
     * Holds the back callback so the same listener that was registered can be removed from the
     * dispatcher in onDestroy.
     */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.setOnBackListener(getOnBackInvokedDispatcher(), this::finish);
        }
    }

    @Override
    public WebViewClient getWebViewClient(ProgressBar progressBar) {
        return new ViewSourceClient(this, progressBar);
    }

    @Override
    public void callBrowser(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* Android 16未満ではBackキーで画面を閉じる（16以上はOnBackActionListenerで処理） */
        if (Build.VERSION.SDK_INT < 36) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.finish();
                    // Consumes the back key so the WebView's own history navigation does not run.
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sslError(SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_ssl_error);
        // OK continues loading despite the certificate error; Cancel aborts it.
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> handler.proceed());
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= 36) {
            // Unregisters the callback added in onCreate under the same SDK check.
            onBackActionListener.removeOnBackListener(getOnBackInvokedDispatcher());
        }
    }
}
