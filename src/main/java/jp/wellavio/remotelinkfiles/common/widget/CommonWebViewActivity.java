/*
 * Displays a web page in an embedded WebView, set up from Intent extras that are stored in a
 * ViewModel so they survive activity recreation. onCreate reads the extras, lays the screen out as
 * a dialog (close button, no toolbar) or a full activity (toolbar title and up arrow), then loads
 * the URL by GET or POST. A subclass may supply its own WebViewClient through getWebViewClient.
 * Otherwise DefaultWebViewClient answers Basic auth, can hand links to an external browser,
 * toggles the progress bar and reports load errors. Back first steps through WebView history,
 * through the back dispatcher on API 36+ and through onKeyDown below that.
 */
package jp.wellavio.remotelinkfiles.common.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.EdgeToEdgeHelper;
import jp.wellavio.remotelinkfiles.common.OnBackActionListener;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

/**
 * Activity class for implementing WebView.
 */
public class CommonWebViewActivity extends BaseActivity {
    /** for debug. */
    public static final String TAG = "CommonWebViewActivity";

    /** arguments. */
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_BTN_CAPTION = "KEY_BTN_CAPTION";
    public static final String KEY_MODE_DIALOG = "KEY_MODE_DIALOG";
    public static final String KEY_EX_BROWSER = "KEY_EX_BROWSER";
    public static final String KEY_CAN_ZOOM = "KEY_CAN_ZOOM";
    /**
     * When this extra is present, its string's bytes are sent as a POST body instead of a plain
     * GET.
     */
    public static final String KEY_POST_DATA = "KEY_POST_DATA";
    /**
     * Fallback Basic auth credentials, used only when the WebView has no stored pair for the host
     * and realm.
     */
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";

    /** ViewModel for MVVM. */
    private CommonWebViewViewModel viewModel;

    /** WebView. */
    protected WebView wv;

    /** widgets. */
    private ConstraintLayout layout;
    private Button btnClose;
    private ProgressBar progressBar;

    /** OnBackActionListener. */
    private final OnBackActionListener onBackActionListener = new OnBackActionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);

        // setup ViewModel
        this.viewModel = new ViewModelProvider(this).get(CommonWebViewViewModel.class);
        // Extras are read only on first creation. After recreation the ViewModel still holds the
        // values, so re-reading them is not needed.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            this.viewModel.setMUrl(intent.getStringExtra(KEY_URL));
            Timber.d(this.viewModel.getMUrl());
            this.viewModel.setMTitle(intent.getStringExtra(KEY_TITLE));
            this.viewModel.setMBtnCaption(intent.getStringExtra(KEY_BTN_CAPTION));
            this.viewModel.setMDialogMode(intent.getBooleanExtra(KEY_MODE_DIALOG, false));
            this.viewModel.setMUseExBrowser(intent.getBooleanExtra(KEY_EX_BROWSER, false));
            // Zoom defaults to on, while dialog mode and the external browser default to off when
            // the extra is absent.
            this.viewModel.setMCanZoom(intent.getBooleanExtra(KEY_CAN_ZOOM, true));
            this.viewModel.setMUserName(intent.getStringExtra(KEY_USERNAME));
            this.viewModel.setMPassword(intent.getStringExtra(KEY_PASSWORD));
            this.viewModel.setMPostData(intent.getStringExtra(KEY_POST_DATA));
        }

        // setup widgets
        layout = findViewById(R.id.layout);
        btnClose = findViewById(R.id.close_button);
        wv = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar);

        // setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // setup layout
        EdgeToEdgeHelper.INSTANCE.applySafeAreaForAndroid15OrLater(layout, getWindow(), true);

        if (viewModel.getMDialogMode()) {
            // on dialog
            if (viewModel.getMBtnCaption() != null && !viewModel.getMBtnCaption().isEmpty()) {
                btnClose.setText(viewModel.getMBtnCaption());
            }
            btnClose.setOnClickListener(v -> finish());
            actionBar.hide();
        } else {
            // on activity
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // Activity mode clears the layout's margins and hides the close button, since the
            // toolbar's up arrow closes the screen instead.
            mlp.setMargins(0, 0, 0, 0);
            btnClose.setVisibility(View.GONE);
            actionBar.setTitle(viewModel.getMTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setup WebView
        WebViewClient wvc = getWebViewClient(progressBar);
        if (wvc == null) {
            wvc = new DefaultWebViewClient();
        }
        wv.setWebViewClient(wvc);
        wv.setWebChromeClient(new WebChromeClient());
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(this.viewModel.getMCanZoom());
        settings.setDisplayZoomControls(false);
        // With no post data the page is fetched by GET. Otherwise getBytes() encodes the body in
        // the platform default charset.
        if (this.viewModel.getMPostData() == null) {
            wv.loadUrl(this.viewModel.getMUrl());
        } else {
            wv.postUrl(this.viewModel.getMUrl(), this.viewModel.getMPostData().getBytes());
        }

        // setup back navigation
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.setOnBackListener(getOnBackInvokedDispatcher(), () -> {
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                } else {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters through the same dispatcher used in onCreate, so the callback no longer
        // references this activity.
        if (Build.VERSION.SDK_INT >= 36) {
            onBackActionListener.removeOnBackListener(getOnBackInvokedDispatcher());
        }
    }

    @
            Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen outright instead of going back in web history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 36, back goes back one page while history exists. When there is none, the
        // default handling closes the activity.
        if (Build.VERSION.SDK_INT < 36) {
            // below API Level 36
            if (keyCode == KeyEvent.KEYCODE_BACK && wv != null && wv.canGoBack()) {
                wv.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Override method to get WebViewClient.
     *
     * @param progressBar progress bar
     * @return WebViewClient
     */
    public WebViewClient getWebViewClient(ProgressBar progressBar) {
        // Returning null means "use the default client".
        return null;
    }

    /**
     * Default WebViewClient.
     */
    class DefaultWebViewClient extends WebViewClient {
        /**
         * Handle BASIC Auth.
         * @param view The WebView that is initiating the callback.
         * @param handler An HttpAuthHandler used to set the WebView's response.
         * @param host The host to which the credentials apply.
         * @param realm The realm to which the credentials apply.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Timber.d("onReceivedHttpAuthRequest host:" + host + ", realm:" + realm);

            String username = viewModel.getMUserName();
            String password = viewModel.getMPassword();

            // Credentials the WebView has stored override the Intent ones when the handler allows
            // it. The host is cut at ':' to drop any port, so "example.com:8080" is looked up as
            // "example.com".
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] up = view.getHttpAuthUsernamePassword(host.split(":")[0], realm);
                // A stored pair is used only when exactly two values come back. Otherwise the
                // Intent credentials, possibly null, are passed on.
                if (up != null && up.length == 2) {
                    username = up[0];
                    password = up[1];
                }
            }
            handler.proceed(username, password);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps navigation inside the WebView. That happens when the external
            // browser is off, or when the URL is the initial one, so the first load is never sent
            // out.
            if (!viewModel.getMUseExBrowser() || viewModel.getMUrl().equals(url)) {
                return false;
            } else {
                // opened calling external BROWSER
                Uri uri = Uri.parse(url);
                // Any other link opens in an external app through ACTION_VIEW, and loading in the
                // WebView is stopped.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                view.stopLoading();
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar is visible from page start until onPageFinished or onReceivedError
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // INVISIBLE keeps the bar's layout space, so the page does not shift when loading
            // ends.
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.INVISIBLE);
            // On a failed load the toast appears only while the WebView reference is set.
            if (wv != null) {
                Utils.showToast(CommonWebViewActivity.this, "読み込みに失敗しました");
            }
        }
    }
}
