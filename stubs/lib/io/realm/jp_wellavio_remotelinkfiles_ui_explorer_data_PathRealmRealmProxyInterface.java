// Stands in for the interface that Realm Java's annotation processor generates for the model
// PathRealm (jp.wellavio.remotelinkfiles.ui.explorer.data): the realmGet$/realmSet$ accessors of its
// stored fields, which the model implements and the app calls.
package io.realm;

public interface jp_wellavio_remotelinkfiles_ui_explorer_data_PathRealmRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    long realmGet$landisk();
    void realmSet$landisk(long value);
    String realmGet$parent();
    void realmSet$parent(String value);
    String realmGet$name();
    void realmSet$name(String value);
    boolean realmGet$isDir();
    void realmSet$isDir(boolean value);
    String realmGet$strMtime();
    void realmSet$strMtime(String value);
    java.util.Date realmGet$mtime();
    void realmSet$mtime(java.util.Date value);
    long realmGet$size();
    void realmSet$size(long value);
    int realmGet$valid();
    void realmSet$valid(int value);
    String realmGet$tempUrl();
    void realmSet$tempUrl(String value);
    java.util.Date realmGet$tempUrlTime();
    void realmSet$tempUrlTime(java.util.Date value);
    jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm realmGet$media();
    void realmSet$media(jp.wellavio.remotelinkfiles.ui.explorer.data.MediaInfoRealm value);
    jp.wellavio.remotelinkfiles.ui.explorer.data.DownloadFileRealm realmGet$download();
    void realmSet$download(jp.wellavio.remotelinkfiles.ui.explorer.data.DownloadFileRealm value);
    RealmList<jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm> realmGet$tags();
    void realmSet$tags(RealmList<jp.wellavio.remotelinkfiles.ui.explorer.data.TagRealm> value);
    jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm realmGet$pictureExif();
    void realmSet$pictureExif(jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm value);
}
