package jp.wellavio.appinformation.listener;

/** Result of one information check: whether the id is new, and the page URL (null on failure). */
public interface InformationListener {
    void onResult(boolean bNewInformation, String strUrl);
}
