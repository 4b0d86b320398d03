/*
 * Realm-persisted tag holding an indexed label, a color int and an update date. The `selected`
 * field is ignored by Realm and kept only in memory. The realmGet$/realmSet$ pairs read and write
 * the persisted fields directly, and `toString` returns the label text.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.jp_wellavio_remotelinkfiles_ui_explorer_data_TagRealmRealmProxyInterface;

import java.util.Date;

public class TagRealm extends RealmObject
        implements jp_wellavio_remotelinkfiles_ui_explorer_data_TagRealmRealmProxyInterface
{
    @Index public String tag;
    public int color;

    /**
     * Stored as an int rather than a boolean and starts at 0; it never reaches the database.
     */
    @Ignore public int selected;
    public Date updated;

    public TagRealm() { selected = 0; }

    @Override
    public String toString() {
        return tag;
    }

    /*
     * getter -- setter
     */
    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    @Override
    public int realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$color(int color) {
        this.color = color;
    }

    @Override
    public Date realmGet$updated() {
        return updated;
    }

    /**
     * `updated` is a plain `Date` link with no default, so it is null until it is set.
     */
    @Override
    public void realmSet$updated(Date updated) {
        this.updated = updated;
    }
}
