package jp.wellavio.appinformation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wellavio.appinformation.EdgeToEdgeHelper;
import jp.wellavio.appinformation.InfoPages;
import jp.wellavio.appinformation.InformationBase;
import jp.wellavio.appinformation.data.PageData;
import jp.wellavio.appinformation.data.ScenesData;
import jp.wellavio.appinformation.listener.ExistNewInformationNoUpdateListener;
import jp.wellavio.appinformation.localserver.LocalServer;
import jp.wellavio.notifylib.R;

/**
 * インフォメーションを表に表示するActivity
 */
public class InformationActivity extends AppCompatActivity {

    private WebView webView;

    // ローカルのサーバのURL
    private final String URL = "http://127.0.0.1:8055/appinformation/infopages.html";

    // ローカルのサーバ
    private LocalServer mServer;

    // 現在、何ページ目か
    private int mCurrentPage;

    /**
     * Holds the WebView that onCreateWindow creates for a new-window request; it is destroyed and
     * set back to null once it starts loading a page.
     */
    public WebView mIframeWebView;

    // リンクを２度フェッチしない対応用
    private Date mLinkTapTime;

    // リンクで別画面に移動する際にisDevShareを受取る
    private Boolean isDevShare = null;

    // シーンのデータ
    private ScenesData mScenesData;

    // JSONとして通信用
    private final Gson gson = new Gson();

    // 既読フラグ（未使用）
    private boolean bRead = false;

    // データを読み込み - データクラスのScenesData生成
    private List<InformationBase> convertJsonToInformationList(String jsonData) {
        // Gson needs the TypeToken subclass to keep the generic element type; fromJson returns
        // null for null or empty input, which is turned into an empty list below, and malformed
        // JSON ends in the catch, so callers never get null.
        try {
            // Gson の TypeToken を使用して List<InformationBase> の型情報を取得
            TypeToken<List<InformationBase>> typeToken = new TypeToken<List<InformationBase>>() {};
            // JSON を List<InformationBase> に変換
            List<InformationBase> informationList = gson.fromJson(jsonData, typeToken.getType());
            if (informationList == null) {
                // パースに失敗した場合や、データが null の場合空のリストを返す
                return new ArrayList<>();
            }
            return informationList;

        } catch (Exception e) {
            Log.e("InformationActivity", "Error converting JSON to InformationBase list", e);
            return new ArrayList<>(); // エラーが発生した場合は空のリストを返す
        }
    }

    /// @name Override
    /// @{
    /**
     * 実装：Activity#onCreate(Bundle savedInstanceState)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webView);

        EdgeToEdgeHelper.applySafeAreaForAndroid15OrLater(findViewById(R.id.layout), getWindow(), true);

        // データを保持
        String data = "";
        // 前画面からのデータを受取る
        if (savedInstanceState != null) {
            // After recreation, the list that onSaveInstanceState wrote back to JSON is used, so
            // the Intent extras are not read again.
            data = (String) savedInstanceState.getString("pages");
        } else {
            // On first launch the caller must supply a "pages" String extra; getExtras() returns
            // null when the Intent has no extras at all.
            data = (String) getIntent().getExtras().getString("pages");
        }

        // シーンのデータ
        mScenesData = getScenesData(convertJsonToInformationList(data));

        mServer = new LocalServer(getAssets());

        try {
            mServer.start();
        } catch (IOException e) {
            Log.e("InformationActivity", "Error starting LocalServer", e);
            setResult(RESULT_OK);
            finish();
            return;
        }

        LoadPage(URL);

        mLinkTapTime = new Date();
    }

    /**
     * 実装：Activity#onSaveInstanceState(Bundle savedInstanceState)
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // 対象データの保存
        savedInstanceState.putString("pages", gson.toJson(mScenesData.getListInformation()));
    }

    /**
     * 実装：Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        if (mServer != null) {
            mServer.stop();
        }
        super.onDestroy();
    }

    /**
     * インフォメーション用のデータを生成
     *
     * @param listInformation 表示シーンの対象とするインフォメーションリスト
     */
    private ScenesData getScenesData(List<InformationBase> listInformation) {
        // アプリ側から内部フラグを立てるので
        for (int i = 0; i < listInformation.size(); i++) {
            // Every item receives this activity as its Context before InfoPages.getScenes builds
            // the scenes; an empty list skips the loop.
            listInformation.get(i).setContext(this);
        }
        return (new InfoPages()).getScenes(listInformation);
    }

    /**
     * インフォメーションのHTMLを読み込み
     *
     * @param url ロードするURL
     */
    private void LoadPage(String url) {
        // Configure the WebView
        webView.getSettings().setJavaScriptEnabled(true);
        // With multiple windows enabled, target=_blank links and window.open go to
        // CustomWebChromeClient.onCreateWindow instead of loading in this view.
        webView.getSettings().setSupportMultipleWindows(true);
        // Set a custom WebViewClient
        CustomWebViewClient customWebViewClient = new CustomWebViewClient();
        webView.setWebViewClient(customWebViewClient);
        // Set a custom WebChromeClient
        CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(customWebChromeClient);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // LOAD_NO_CACHE makes each load go to the local server rather than reuse cached copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // サードパーティのクッキーを許可する
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // JSONデータの取得に失敗しているならば仕方なくアプリに戻る
        if (mScenesData.getJson() == null) {
            // The settings above are already applied, but without scene JSON nothing is loaded and
            // the caller gets RESULT_OK.
            setResult(RESULT_OK);
            finish();
            return;
        }

        // ターゲットファイルの表示
        webView.loadUrl(url);
    }

    /**
     * 新着表示とカウントを既読にする
     *
     * @param page 表示ページ
     */
    private void setRead(int page) {
        // 新着を既読にするための処理
        List<InformationBase> listInformation = mScenesData.getListInformation();
        listInformation.get(page).setRead();
        listInformation.get(page).isFirstTime();
    }

    /**
     * バックキー以外画面遷移しないこととする
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックキーの処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // webviewの中でブラウザバックの対応
            if (webView.canGoBack()) {
                // Back steps through the WebView history when there is any; super.onKeyDown is not
                // called for the back key, and false is returned either way.
                webView.goBack();
            }

            // webviewの後ろにactivityがある場合は、finishを実行するのでtrueを返すが、webview上のactivityがないので、ここでfalse
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /// @}

    /**
     * Webビュー処理
     */
    class CustomWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // The request-based callback also fires for subresources, not only the main frame;
            // both overloads end in offline(), which calls the page's offline() function.
            offline(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            offline(view);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        /**
         * アプリ独自のURL（exit://、read://、link://、page://）を処理する
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (url.contains("isDevShare")) {
                final String[] params = url.split("isDevShare=", -1);
                url = params[0];
                isDevShare = Boolean.parseBoolean(params[1]);
            }

            // リンクなどでそのページから抜ける場合、次の画面に処理を引き渡し
            switch (url) {

                case "exit://":
                    setRead(mCurrentPage);

                    // 少し待ってから結果を返す
                    try {
                        // Blocks the calling thread for 100 ms before the result is set and the
                        // activity finishes.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    // The extra is added only if some earlier URL carried isDevShare, so callers
                    // must treat it as optional.
                    if (isDevShare != null) {
                        intent.putExtra("isDevShare", isDevShare);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                case "read://":
                    // HTMLの表示が既読処理なので、既読処理の記述を追加します
                    setRead(mCurrentPage);
                    return true;
                case "link://":
                    // 既にローンチ処理中に別の画面をロードしようとした場合に２重ローンチしないようにするため、
                    final Date date = new Date();
                    // One-second debounce: with the last tap at 5000 ms, a tap at 5600 ms (600 <
                    // 1000) is dropped without updating the timer, while one at 6200 ms is
                    // accepted and becomes the new reference.
                    if (date.getTime() - mLinkTapTime.getTime() < 1000) {
                        return true;
                    }
                    mLinkTapTime = date;

                    mScenesData.getListInformation().get(mCurrentPage).isExistNewInformationNoUpdate((result, message) -> {
                        if (message == null || !(message.startsWith("http://") || message.startsWith("https://"))) {
                            runOnUiThread(() -> Toast.makeText(InformationActivity.this, R.string.cannot_connect_internet, Toast.LENGTH_SHORT).show());
                        } else {
                            Uri uriMessage = Uri.parse(message);
                            try {
                                Intent intentMessage = new Intent(android.content.Intent.ACTION_VIEW, uriMessage);
                                // Failures from startActivity, such as ActivityNotFoundException
                                // when no app handles the URI, are printed and dropped.
                                startActivity(intentMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    return true;
                default:
                    // ページ送り処理
                    // もし、page:/xxxx と情報が来たら、
                    if (url.contains("page://")) {
                        final String[] split = url.split("/");
                        mCurrentPage = Integer.parseInt(split[split.length - 1]);
                        return true;
                    }
                    // The default returns false, so the WebView loads any other URL itself.
                    return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("isDevShare")) {
                final String[] params = url.split("isDevShare=", -1);
                url = params[0];
                isDevShare = Boolean.parseBoolean(params[1]);
            }

            // リンクなどでそのページから抜ける場合、次の画面に処理を引き渡し
            switch (url) {
                case "exit://":
                    setRead(mCurrentPage);

                    // 少し待ってから結果を返す
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    if (isDevShare != null) {
                        intent.putExtra("isDevShare", isDevShare);
                    }
                    setResult(RESULT_OK, intent);

                    mServer.stop();

                    finish();
                    return true;
                case "read://":
                    // HTMLの表示が既読処理なので、既読処理の記述を追加します
                    setRead(mCurrentPage);
                    return true;
                case "link://":
                    // 既にローンチ処理中に別の画面をロードしようとした場合に２重ローンチしないようにするため、
                    final Date date = new Date();
                    if (date.getTime() - mLinkTapTime.getTime() < 1000) {
                        return true;
                    }
                    mLinkTapTime = date;

                    mScenesData.getListInformation().get(mCurrentPage).isExistNewInformationNoUpdate(new ExistNewInformationNoUpdateListener() {
                        @Override
                        public void onResult(boolean result, String message) {
                            if (message == null || !(message.startsWith("http://") || message.startsWith("https://"))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(InformationActivity.this, R.string.cannot_connect_internet, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                final Uri uriMessage = Uri.parse(message);
                                try {
                                    final Intent intentMessage = new Intent(android.content.Intent.ACTION_VIEW, uriMessage);
                                    startActivity(intentMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    return true;
                default:

                    // ページ送り処理
                    // もし、page:/xxxx と情報が来たら、
                    if (url.contains("page://")) {
                        final String[] split = url.split("/");
                        mCurrentPage = Integer.parseInt(split[split.length - 1]);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * リソース読み込み時にシーンのJSONを渡し、リンクのタップは外部ブラウザで開く
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // ページにシーンのJSONを送る
            webView.evaluateJavascript("scenes = " + mScenesData.getJson(), new ValueCallback<String>() {
                // The result is ignored; the assignment runs for every resource the page loads, so
                // the page's global scenes is set again on each one.
                @Override
                public void onReceiveValue(String s) {
                }
            });

            // Type 7 is WebView.HitTestResult.SRC_ANCHOR_TYPE, a tapped link, so a resource loaded
            // while the last hit was a link is treated as a link tap.
            WebView.HitTestResult hr = view.getHitTestResult();
            if (hr != null && hr.getType() == 7) {
                final Date date = new Date();
                if (date.getTime() - mLinkTapTime.getTime() < 1000) {
                    view.stopLoading();
                    return;
                }
                mLinkTapTime = date;

                // Only URLs that isHtmlUrl accepts are opened in another app; the new thread only
                // posts back, so startActivity runs on the UI thread.
                if (isHtmlUrl(url)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Uri uri = Uri.parse(url);
                                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            });
                        }
                    }).start();
                }
                // Stopped whether or not it was opened elsewhere, so a tapped link never loads
                // inside this WebView.
                view.stopLoading();
            } else {
                // Without a link tap, HTML resources that are neither page data URLs nor the local
                // URL are stopped; scripts, images and other non-HTML resources load.
                if (isHtmlUrl(url) && !isOriginalUrl(url)) {
                    view.stopLoading();
                }
            }
        }

        /**
         * Waits 100 ms on a background thread, then calls the page's offline() on the UI thread,
         * where evaluateJavascript has to run.
         */
        private void offline(WebView view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.evaluateJavascript("offline()", null);
                        }
                    });
                }
            }).start();
        }

        /**
         * HTMLのURLかどうか
         */
        private boolean isHtmlUrl(String url) {
            String str = url.substring(url.lastIndexOf("/") + 1, url.length());
            return str.contentEquals("") || str.endsWith(".html") || str.endsWith(".htm");
        }

        /**
         * 指定のURL（ページデータのURLまたはローカルのURL）かどうか
         */
        private boolean isOriginalUrl(String url) {
            // 末尾の/を除いて比較する
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            boolean isResult = false;
            for (PageData pd : mScenesData.getListPageData()) {

                String u = pd.url;
                if (u.endsWith("/")) {
                    u = u.substring(0, u.length() - 1);
                }
                if (url.contentEquals(u)) {
                    isResult = true;
                    break;
                }
            }
            // The activity's own infopages URL always counts as known, even if no PageData lists
            // it.
            if (url.contentEquals(URL)) {
                isResult = true;
            }

            return isResult;
        }

    }

    /**
     * Handles new-window requests: a throwaway WebView receives the new window, and the first URL
     * it starts loading is sent to another app with ACTION_VIEW.
     */
    class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            mIframeWebView = new WebView(InformationActivity.this);

            mIframeWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Runs on the first page start, so only the first URL of the new window is
                    // opened; loading stops and the view is torn down right away.
                    final Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                    mIframeWebView.stopLoading();

                    // Web Viewが保持しているクライアントを外す
                    mIframeWebView.setWebViewClient(null);
                    mIframeWebView.setWebChromeClient(null);

                    // Web Viewを破棄
                    mIframeWebView.destroy();
                    // Cleared so the field does not keep a destroyed WebView.
                    mIframeWebView = null;
                }
            });

            // 外部とのクッキーのやり取りのため
            CookieManager.getInstance().setAcceptThirdPartyCookies(mIframeWebView, true);

            ((WebView.WebViewTransport) resultMsg.obj).setWebView(mIframeWebView);
            // The transport's target must be set before sendToTarget, which hands mIframeWebView
            // to WebView as the new window.
            resultMsg.sendToTarget();

            // Returning true reports that a window was created, which the transport setup above
            // requires.
            return true;
        }
    }
}
