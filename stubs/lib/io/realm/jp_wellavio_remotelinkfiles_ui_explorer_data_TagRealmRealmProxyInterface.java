// Stands in for the interface that Realm Java's annotation processor generates for the model
// TagRealm (jp.wellavio.remotelinkfiles.ui.explorer.data): the realmGet$/realmSet$ accessors of its
// stored fields, which the model implements and the app calls.
package io.realm;

public interface jp_wellavio_remotelinkfiles_ui_explorer_data_TagRealmRealmProxyInterface {
    String realmGet$tag();
    void realmSet$tag(String value);
    int realmGet$color();
    void realmSet$color(int value);
    java.util.Date realmGet$updated();
    void realmSet$updated(java.util.Date value);
}
