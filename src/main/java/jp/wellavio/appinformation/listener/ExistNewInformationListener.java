package jp.wellavio.appinformation.listener;

/** Whether there is new information. */
public interface ExistNewInformationListener {
    void onResult(boolean isNew);
}
