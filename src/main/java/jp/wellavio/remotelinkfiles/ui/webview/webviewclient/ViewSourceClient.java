/*
 * Handles WebView loading events for the remote UI and web share screens. A progress bar is shown
 * while a page loads, except for logoff URLs, and hidden when loading finishes. After each load,
 * script hands the page HTML to the host's "activity" JavaScript interface. HTTP auth is answered
 * from credentials stored in the WebView. Server certificates are checked against a CA certificate
 * whose file name comes from the connecting entry's pincode, and only failures reach the
 * listener's sslError. Links whose host part lacks "localhost" go to listener.callBrowser instead
 * of loading in the WebView.
 */
package jp.wellavio.remotelinkfiles.ui.webview.webviewclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import jp.wellavio.remotelinkfiles.ui.webview.callback.WebViewCallback;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import timber.log.Timber;

/**
 * WebView onPageFinishedクライアントクラス
 */
public class ViewSourceClient extends WebViewClient {

    /**
     * Host activity; receives external links and certificate errors this client cannot resolve
     * itself.
     */
    private WebViewCallback listener = null;
    private ProgressBar progressBar = null;

    public ViewSourceClient(WebViewCallback listener, ProgressBar progressBar) {
        super();
        this.listener = listener;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon) {
        // logoffのURLではprogressBarを表示しない
        if(!url.contains("logoff")) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Evaluates outerHTML in the page and calls window.activity.viewSource; the host must have
        // registered an object named "activity", as RemoteUiActivity does.
        view.loadUrl("javascript:window.activity.viewSource(document.documentElement.outerHTML);");
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        // Uses the stored username/password pair only when exactly two values come back; otherwise
        // the fixed fallback pair is sent.
        String[] logins = view.getHttpAuthUsernamePassword(host, realm);
        if(logins != null && logins.length == 2) {
            handler.proceed(logins[0], logins[1]);
        } else {
            handler.proceed("user", "user");
        }
    }

    /**
     * サーバー証明書を検証する
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            // The CA certificate file is named after the pincode of the currently connecting entry
            // plus ".crt"; verify succeeds only if that CA's public key signed the server
            // certificate.
            Certificate caCert = SslUtils.getCertificate(StateUtils.getConnectingLandiskData().getLoginItemData()
                    .getPincode() + ".crt");
            Certificate cert = getX509Certificate(error.getCertificate());
            if (cert != null && caCert != null) {
                cert.verify(caCert.getPublicKey());
                // A verified certificate proceeds silently, with no dialog shown.
                handler.proceed();
                return;
            }
        } catch (CertificateException | IOException e) {
            Timber.w(e);
        } catch (NoSuchAlgorithmException | SignatureException | NoSuchProviderException | InvalidKeyException e) {
            Timber.w(e);
        }

        // Reached on a null certificate, any exception, or failed verification, leaving the
        // decision to the user through the host's dialog.
        listener.sslError(handler);
    }

    /**
     * Converts the WebView certificate into a java.security one by reading its encoded bytes from
     * the saved-state bundle; returns null when the bytes are absent or cannot be parsed as X.509.
     */
    private Certificate getX509Certificate(SslCertificate SslCert) {
        Bundle bundle = SslCertificate.saveState(SslCert);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        } else {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                return cert;
            } catch (CertificateException e) {
                return null;
            }
        }
    }

    /**
     * URL読込時に呼び出される
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String[] part = url.split("/");
        if (part == null) {
            return false;
        }

        // URLs with fewer than three parts, such as "about:blank", always load in the WebView.
        if (part.length > 2) {
            if (!part[2].contains("localhost")) {
                Uri uri = Uri.parse(url);
                listener.callBrowser(uri);
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public void viewSource(String docHtml) {
        // Only logs here; page HTML is handled by whatever object the host registers as
        // "activity".
        Timber.d("viewSource");
    }
}
