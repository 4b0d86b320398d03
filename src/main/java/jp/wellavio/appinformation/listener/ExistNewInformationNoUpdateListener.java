package jp.wellavio.appinformation.listener;

/** Whether there is new information, and its page URL (null when it could not be fetched). */
public interface ExistNewInformationNoUpdateListener {
    void onResult(boolean isNew, String url);
}
