// Stands in for the interface that Realm Java's annotation processor generates for the model
// DownloadFileRealm (jp.wellavio.remotelinkfiles.ui.explorer.data): the realmGet$/realmSet$ accessors of its
// stored fields, which the model implements and the app calls.
package io.realm;

public interface jp_wellavio_remotelinkfiles_ui_explorer_data_DownloadFileRealmRealmProxyInterface {
    long realmGet$size();
    void realmSet$size(long value);
    String realmGet$relativePath();
    void realmSet$relativePath(String value);
    java.util.Date realmGet$mtime();
    void realmSet$mtime(java.util.Date value);
}
