package jp.wellavio.appinformation;

import android.content.Context;

/**
 * The terms of use page: its id and URL come from the app's information JSON; a new id means
 * changed terms. The first time it shows the terms from the app's assets.
 */
public class TermsInformation extends InformationBase {
    public TermsInformation(Context context) {
        super(context);
        initialize();
    }

    public TermsInformation(Context context, String AppName) {
        super(context, AppName);
        initialize();
    }

    public TermsInformation() {
        super();
    }

    private void initialize() {
        mPrefKey = "TermsInfo";
        mJsonKeyId = "terms_id";
        mJsonKeyUrl = "terms_url";

        mOnceKey = "terms_once";

        mTitle = "利用規約";
        mNextCaption = "同意する";
        mExitCaption = "同意する";

        mOfflineUrl = "http://127.0.0.1:8055/appinformation/terms.html";
    }
}
