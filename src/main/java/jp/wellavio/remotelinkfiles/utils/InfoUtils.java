/*
 * Checks whether new app notices or new terms of use exist, and opens a page showing both.
 * InfoCheck subscribes to the observables built by isExistNewAppInfo and isExistNewTermInfo, pairs
 * their latest results and hands them to an InfoCheckListener on the main thread. Each observable
 * wraps a library callback and pushes its boolean through onNext. InfoPage separately builds the
 * terms and app information items and presents them on the given activity.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wellavio.appinformation.AppInformation;
import jp.wellavio.appinformation.InfoPages;
import jp.wellavio.appinformation.InformationBase;
import jp.wellavio.appinformation.TermsInformation;
import jp.wellavio.appinformation.TermsInformationOptInOut;
import jp.wellavio.appinformation.listener.ExistNewInformationListener;

import timber.log.Timber;

public class InfoUtils {

    public static void InfoCheck(AppCompatActivity activity, InfoCheckListener listener) {

        // combineLatest emits only after both sources have emitted at least once, so the listener
        // is never called with just one result; a later emission from either source calls it again
        // with the newest pair.
        Observable.combineLatest(
                // 新着お知らせチェック
                isExistNewAppInfo(activity.getApplicationContext()),
                // 新着利用規約チェック
                isExistNewTermInfo(activity.getApplicationContext()),
                (isNewAppInfo, isNewTermInfo) -> {
                    // Both flags travel in a map, so the keys put here must match the ones read in
                    // the subscriber below.
                    Map<String, Boolean> result = new HashMap<>();
                    result.put("terminfo", isNewTermInfo);
                    result.put("appinfo", isNewAppInfo);
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Boolean isNewAppInfo = result.get("appinfo");
                    Boolean isNewTermInfo = result.get("terminfo");

                    listener.onCheckResult(isNewAppInfo, isNewTermInfo);

                });
    }

    public static void InfoPage(Activity activity) {

        InfoPages info = new InfoPages();
        AppInformation appInfo = new AppInformation(activity.getApplicationContext());
        TermsInformation term = new TermsInformation(activity.getApplicationContext());
        term.mOfflineOnly = true;

        // Terms are added before app information, and presentOn receives them in that order.
        List<InformationBase> informationList = new ArrayList<>();
        informationList.add(term);
        informationList.add(appInfo);
        info.presentOn(activity, informationList);

    }

    public static Observable<Boolean> isExistNewAppInfo(Context context) {
        return Observable.create(subscriber -> {
            Timber.d("isExistNewAppInfo in");
            AppInformation appInfomation = new AppInformation(context);
            appInfomation.isExistNewInformation(new ExistNewInformationListener() {
                @Override
                public void onResult(boolean isNew) {
                    Timber.d("isExistNewAppInfo isNew " + Boolean.toString(isNew));
                    subscriber.onNext(isNew);
                }
            });
        });
    }

    public static Observable<Boolean> isExistNewTermInfo(Context context) {

        return Observable.create(subscriber -> {
            Timber.d("isExistNewTermInfo in");
            // The new-terms check uses TermsInformationOptInOut, while InfoPage presents
            // TermsInformation.
            TermsInformationOptInOut terms = new TermsInformationOptInOut(context);
            terms.isExistNewInformation(new ExistNewInformationListener() {

                @Override
                public void onResult(boolean isNew) {
                    Timber.d("isExistNewTermInfo    isNew " + Boolean.toString(isNew));
                    subscriber.onNext(isNew);
                }
            });
        });
    }

    public interface InfoCheckListener {
        void onCheckResult(boolean isNewAppInfo, boolean isNewTermInfo);
    }
}
