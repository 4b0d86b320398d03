package jp.wellavio.appinformation;

import android.content.Context;

/**
 * The app's information (news) page: its id and URL come from the app's information JSON; a new id
 * means new information. It has no offline page.
 */
public class AppInformation extends InformationBase {
    public AppInformation(Context context) {
        super(context);
        initialize();
    }

    public AppInformation(Context context, String AppName) {
        super(context, AppName);
        initialize();
    }

    public AppInformation() {
        super();
    }

    private void initialize() {
        mPrefKey = "AppInformationInfo";
        mJsonKeyId = "information_id";
        mJsonKeyUrl = "information_url";

        mTitle = "お知らせ";
        mNextCaption = "次へ";
        mExitCaption = "閉じる";
    }
}
