/*
 * Hosts a remote UI page in the WebView and watches the HTML of every loaded page for a pincode
 * element. The page HTML arrives through ViewSourceClient.onPageFinished, which runs script
 * calling window.activity.viewSource, the name this activity registers in onCreate. When the
 * scraped pincode differs from the one stored for the login entry named by the intent extra, the
 * new pincode is saved and the view model is flagged. After that, a key press closes the screen
 * and destruction also disconnects that entry. A logout request is sent on every destroy.
 */
package jp.wellavio.remotelinkfiles.ui.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.landiskcgi.request.LandiskCgiRequest;
import jp.wellavio.remotelinkfiles.common.widget.CommonWebViewActivity;
import jp.wellavio.remotelinkfiles.ui.top.LoginUtils;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.ui.webview.callback.WebViewCallback;
import jp.wellavio.remotelinkfiles.ui.webview.webviewclient.ViewSourceClient;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;

import timber.log.Timber;

public class RemoteUiActivity extends CommonWebViewActivity
        implements WebViewCallback {

    public static final String KEY_PINCODE = "PINCODE";
    /**
     * Intent extra holding the login entry id; onCreate reads it only on a fresh start.
     */
    public static final String KEY_LOGIN_ITEM_DATA_ID = "LOGIN_ITEM_DATA_ID";

    /**
     * Marker text that precedes the pincode in the page; viewSource takes the 32 characters right
     * after it as the pincode.
     */
    private static final String PIN_HEAD = "id=\"rl3_pincode\">";

    private RemoteUiViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        // The view model outlives configuration changes, so after recreation the id set on first
        // launch is still there and the extra is not read again.
        viewModel = new ViewModelProvider(this).get(RemoteUiViewModel.class);
        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra(KEY_LOGIN_ITEM_DATA_ID);
            if (id != null) viewModel.setId(id);
        }
        // The name "activity" must match the window.activity call that ViewSourceClient injects
        // after each page load, or viewSource is never reached.
        wv.addJavascriptInterface(this, "activity");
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
    public void sslError(SslErrorHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_ssl_error);
        // OK lets the WebView continue with the certificate error; Cancel aborts the load.
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> handler.proceed());
        builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The remote UI logout is sent on every destroy, whether or not the pincode changed.
        LandiskCgiRequest request = new LandiskCgiRequest();
        request.remoteui_logout(null);
        // Disconnecting is tied to a pincode change seen in this session; otherwise the connection
        // stays up.
        if (viewModel.isChangePIN()) {
            LoginItemData data = PrefUtils.getLoginItemData(getApplicationContext(), viewModel.getId());
            RLFApplication.getInstance().disconnect(data);
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void viewSource(String docHtml) {
        if (docHtml.contains(PIN_HEAD)) {
            int pos = docHtml.indexOf(PIN_HEAD);
            // Takes exactly 32 characters after the marker; if fewer follow, substring throws
            // StringIndexOutOfBoundsException.
            String pincode = docHtml.substring(pos + PIN_HEAD.length(), pos + PIN_HEAD.length() + 32);
            Timber.d("get pincode");

            if (null == viewModel.getId()) return;
            LoginItemData data = PrefUtils.getLoginItemData(getApplicationContext(), viewModel.getId());
            // Only a differing pincode is written and flagged, so reloading a page that shows the
            // same pincode changes nothing.
            if (data != null && !data.getPincode().contentEquals(pincode)) {
                new LoginUtils(this).updatePincode(data, pincode);
                viewModel.setChangePIN(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ピンコード変更時にRemote UI画面を閉じる
        if (viewModel.isChangePIN()) {
            finish();

            // Once the flag is set, any key, not just back, finishes the screen, and false is
            // returned instead of the default handling.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
