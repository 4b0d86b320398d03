/*
 * Lets ViewSourceClient pass links for an external browser and unresolved SSL errors back to its
 * host activity.
 */
package jp.wellavio.remotelinkfiles.ui.webview.callback;

import android.net.Uri;
import android.webkit.SslErrorHandler;

public interface WebViewCallback {
    void callBrowser(Uri uri);

    void sslError(SslErrorHandler handler);
}
