/*
 * Collects information pages and opens InformationActivity for those that should be shown. Each
 * presentOn variant works on a background thread and passes a list of InformationBase items to
 * getScenes. getScenes calls makePages, which handles the items one at a time in list order and
 * waits for each item's asynchronous server check. When getScenes produces JSON, the chosen items
 * go back to the main thread and are passed to the activity as the "pages" extra. reset clears the
 * stored preferences of the three information kinds.
 */
package jp.wellavio.appinformation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wellavio.appinformation.activity.InformationActivity;
import jp.wellavio.appinformation.data.DefaultData;
import jp.wellavio.appinformation.data.PageData;
import jp.wellavio.appinformation.data.ScenesData;

public class InfoPages {
    /**
     * One Gson instance is shared by the background threads and the main-thread posts for all
     * serialization in this class.
     */
    private final Gson gson = new Gson();

    /**
     * インフォーメーションを非同期に実行して表示を行う。
     *
     * @param context コンテキスト
     * @param groups データグループ
     */
    public void presentOn(final Context context, List<InformationBase> groups) {

        // The work runs off the calling thread because getScenes blocks until every item's server
        // check has finished.
        new Thread(() -> {
            ScenesData scenes = getScenes(groups);
            String json = scenes.getJson();
            Handler handler = new Handler(Looper.getMainLooper());

            if (json != null) {
                handler.post(() -> {
                    Intent intent = new Intent(context, InformationActivity.class);
                    // The extra holds the chosen InformationBase items as Gson JSON, not the scene
                    // string built by makeScenes.
                    intent.putExtra("pages", gson.toJson(scenes.getListInformation()));
                    context.startActivity(intent);
                });
            }

        }).start();
    }

    /**
     * Request code passed to startActivityForResult, so the caller's result handler can recognise
     * the information screen.
     */
    public static final int ACTIVITY_REQ =223;
    /**
     * インフォーメーションを非同期に実行して表示を行う。
     *
     * @param activity アクテビティ
     * @param groups データグループ
     */
    public void presentOn(final Activity activity, List<InformationBase> groups) {

            new Thread(() -> {
                ScenesData scenes = getScenes(groups);

                // The activity is started only when getScenes produced scene JSON, that is, when
                // at least one page was chosen.
                if (scenes.getJson() != null) {
                    activity.runOnUiThread(() -> {
                                Intent intent = new Intent(activity, InformationActivity.class);
                                intent.putExtra("pages", gson.toJson(scenes.getListInformation()));
                                activity.startActivityForResult(intent, ACTIVITY_REQ);
                            }
                    );

                }
            }).start();
    }

    /**
     * 全てのインフォメーション情報を自動取得し、表示を行う
     * AppNameの取得は自動
     *
     * @param context コンテキスト
     */
    public void presentOn(final Context context) {
        new Thread(() -> {
            AppInformation appinfo = new AppInformation(context);
            TermsInformation terminfo = new TermsInformation(context);
            // With this flag, makePages shows the offline page on first launch without asking the
            // server. When the server does report something new, the offline page is still used
            // instead of the server URL.
            terminfo.mOfflineOnly = true;
            List<InformationBase> groups = new ArrayList<InformationBase>();
            // Terms come before app information, and the pages appear in this list order.
            groups.add(terminfo);
            groups.add(appinfo);
            presentOn(context, groups);
        }).start();
    }

    /**
     * 全てのインフォメーション情報を自動取得し、表示を行う
     *
     * @param context コンテキスト
     * @param appname アプリ名(nullの場合自動取得)
     */
    public void presentOn(final Context context, final String appname) {
        new Thread(() -> {
            AppInformation appinfo = new AppInformation(context, appname);
            TermsInformation terminfo = new TermsInformation(context, appname);
            terminfo.mOfflineOnly = true;
            List<InformationBase> groups = new ArrayList<InformationBase>();
            groups.add(terminfo);
            groups.add(appinfo);
            presentOn(context,groups);
        }).start();
    }

    /**
     * 利用規約画面をオプトイン/オプトアウト、デバイス共有等の設定付きで表示を行う
     * AppName自動取得
     *
     * @param activity        アクテビティ
     * @param bDevshare       デバイス共有
     * @param strOfflineUrl   プライバシーポリシーUrl
     */
    public void presentOnOptinOut(final Activity activity, final boolean bDevshare, final String strOfflineUrl) {
        new Thread(() -> {
            // The items are built from the application context so they do not hold on to the
            // activity.
            AppInformation appinfo = new AppInformation(activity.getApplicationContext());
            TermsInformationOptInOut terminfo = new TermsInformationOptInOut(activity.getApplicationContext());
            terminfo.mOfflineOnly = true;
            terminfo.mDevShare = bDevshare;
            // The given URL is stored as the privacy URL and passed into each PageData built for
            // this item.
            terminfo.privacyUrl = strOfflineUrl;
            List<InformationBase> groups = new ArrayList<InformationBase>();
            groups.add(terminfo);
            groups.add(appinfo);
            presentOn(activity, groups);
        }).start();
    }

    /**
     * 利用規約画面をオプトイン/オプトアウト、デバイス共有等の設定付きで表示を行う
     * 常時はロードしない設定
     *
     * @param activity        アクテビティ
     * @param bDevshare       デバイス共有
     * @param strOfflineUrl   プライバシーポリシーUrl
     * @param appname         AppName
     */
    public void presentOnOptinOut(final Activity activity, final boolean bDevshare, final String strOfflineUrl, final String appname) {
        new Thread(() -> {
            AppInformation appinfo = new AppInformation(activity.getApplicationContext(), appname);
            TermsInformationOptInOut terminfo = new TermsInformationOptInOut(activity.getApplicationContext(), appname);
            terminfo.mOfflineOnly = true;
            terminfo.mDevShare = bDevshare;
            terminfo.privacyUrl = strOfflineUrl;
            List<InformationBase> groups = new ArrayList<InformationBase>();
            groups.add(terminfo);
            groups.add(appinfo);
            presentOn(activity, groups);
        }).start();
    }

    /**
     * Blocks until every item has been checked. Scene JSON is set only when at least one page was
     * chosen.
     */
    public ScenesData getScenes(List<InformationBase> groups) {
        ScenesData scenesData = makePages(groups);

        if (scenesData.getListPageData().size() > 0) {
            scenesData.setJson(makeScenes(scenesData.getListPageData()));
        }
        return scenesData;
    }

    private ScenesData makePages(List<InformationBase> groups) {
        final List<PageData> listPage = new ArrayList<PageData>();
        final List<InformationBase> listInformation = new ArrayList<InformationBase>();

        // The worker is joined right away, so the caller blocks while the items are handled
        // strictly one after another.
        Thread thread = new Thread(()->{
            for(InformationBase data: groups) {
                // Each item gets its own flag, and the loop waits on it before moving to the next
                // item, so pages keep the list order.
                final AtomicBoolean bDone = new AtomicBoolean(false);
                // On first launch an offline-only item gets its offline page without any server
                // request.
                if (data.mOfflineOnly && data.isFirstTimeNoUpdate()){
                    listPage.add(offlinePageData(data));
                    listInformation.add(data);
                    continue;
                }
                data.isExistNewInformationNoUpdate((bNewInformation, strUrl) -> {
                    // When the server reports a new version with a URL, the item shows that URL,
                    // or its offline page if it is offline-only.
                    if (bNewInformation && strUrl != null) {
                        if(data.mOfflineOnly)
                            listPage.add(offlinePageData(data));
                        else
                            listPage.add(new PageData(data.mTitle, data.mNextCaption, data.mExitCaption,
                                strUrl, data.mOfflineUrl,data.mDevShare,data.privacyUrl));
                        listInformation.add(data);
                    }
                    else if(!bNewInformation && strUrl == null && data.isFirstTimeNoUpdate()) {
                        listPage.add(offlinePageData(data));
                        listInformation.add(data);
                    }
                    // The flag is set on every path, including when no page is added, so the
                    // polling loop below can end.
                    bDone.set(true);
                });
                // Polls every 10 ms until the callback runs on the fetch thread.
                while (!bDone.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ScenesData scenesData = new ScenesData();
        scenesData.setListInformation(listInformation);
        scenesData.setListPageData(listPage);
        return scenesData;
    }

    /**
     * Puts the offline URL in the main URL slot and an empty string in the offline slot.
     */
    private PageData offlinePageData(InformationBase data){
        return new PageData(data.mTitle, data.mNextCaption, data.mExitCaption,
                data.mOfflineUrl, "",data.mDevShare,data.privacyUrl);
    }
    /**
     * 表示する順をつけてJSON文字列を取得
     * @param data 取得したページデータ
     * @return JSON文字列
     */
    private String makeScenes(List<PageData> data) {
        // Keys are quoted with single quotes, so whatever reads this string must accept that form.
        DefaultData defaultData = new DefaultData();
        return "{" +
                "'default' : " + gson.toJson(defaultData) + "," +
                "'online' :" + gson.toJson(data) +
                "}";
    }

    /**
     * Each object is built with an automatically derived app name, and only its preference file is
     * cleared.
     */
    public void reset(Context context){
        AppInformation appinfo = new AppInformation(context);
        TermsInformation terminfo = new TermsInformation(context);
        TermsInformationOptInOut optinfo = new TermsInformationOptInOut(context);
        appinfo.reset();
        terminfo.reset();
        optinfo.reset();
    }
}
