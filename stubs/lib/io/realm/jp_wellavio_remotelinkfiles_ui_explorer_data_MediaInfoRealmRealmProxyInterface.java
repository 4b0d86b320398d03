// Stands in for the interface that Realm Java's annotation processor generates for the model
// MediaInfoRealm (jp.wellavio.remotelinkfiles.ui.explorer.data): the realmGet$/realmSet$ accessors of its
// stored fields, which the model implements and the app calls.
package io.realm;

public interface jp_wellavio_remotelinkfiles_ui_explorer_data_MediaInfoRealmRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$mediaId();
    void realmSet$mediaId(String value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$album();
    void realmSet$album(String value);
    String realmGet$artist();
    void realmSet$artist(String value);
    String realmGet$genre();
    void realmSet$genre(String value);
    byte[] realmGet$art();
    void realmSet$art(byte[] value);
    Long realmGet$duration();
    void realmSet$duration(Long value);
    Long realmGet$numTracks();
    void realmSet$numTracks(Long value);
    Long realmGet$trackNumber();
    void realmSet$trackNumber(Long value);
    long realmGet$landisk();
    void realmSet$landisk(long value);
}
