/*
 * Records one downloaded file as a Realm object: its relative path, its byte size and its
 * modification time. Each value is read and written through the realmGet$/realmSet$ pair that the
 * Realm proxy interface requires.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_wellavio_remotelinkfiles_ui_explorer_data_DownloadFileRealmRealmProxyInterface;

import java.util.Date;

public class DownloadFileRealm extends RealmObject
        implements jp_wellavio_remotelinkfiles_ui_explorer_data_DownloadFileRealmRealmProxyInterface {

    public long size;
    public String relativePath;
    public Date mtime;

    @SuppressWarnings("WeakerAccess")
    public DownloadFileRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Size starts at 0 through the setter rather than the field, so on a Realm proxy subclass
        // the overriding setter performs the write.
        realmSet$size(0L);
    }

    @Override
    public String toString() {
        // Reads go through the getters, not the fields, so a proxy instance reports its stored
        // values.
        return "path:" + realmGet$relativePath() + ", size:" + realmGet$size() + ", date:" + realmGet$mtime();
    }

    /*
     * getter -- setter
     */
    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public String realmGet$relativePath() {
        return relativePath;
    }

    @Override
    public void realmSet$relativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public Date realmGet$mtime() {
        return mtime;
    }

    @Override
    public void realmSet$mtime(Date mtime) {
        this.mtime = mtime;
    }
}
