package jp.wellavio.remotelinkfiles.ui.explorer.data;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;

import java.util.Date;

public class TagRealm extends RealmObject
{
    @Index public String tag;
    public int color;

    /**
     * Not persisted, so it is always 0 on a newly loaded tag.
     */
    @Ignore public int selected;
    public Date updated;

    public TagRealm() { selected = 0; }

    @Override
    public String toString() {
        return tag;
    }
}
