/*
 * Maps the <option> element of a getdir request: paging (index, maxnum), a regex filter, sort
 * order, a reverse flag and an optional list of <item> entries. The paging and reverse fields are
 * primitives, so they cannot be null and hold 0 or false until set. Items are added through
 * addItem, which builds the list on first use.
 */
package jp.wellavio.rapscommunicatelib.request.data.getdir;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * オプションデータ
 */
@Root(name = "option", strict = false)
public class OptionData {
    /** <option>タグ属性:index */
    @Attribute(required = false)
    public long index;
    /** <option>タグ属性:maxnum */
    @Attribute(required = false)
    public long maxnum;
    /** <option>タグ属性:regex */
    @Attribute(required = false)
    public String regex;
    /** <option>タグ属性:sort */
    @Attribute(required = false)
    public String sort;
    /** <option>タグ属性:reverse */
    @Attribute(required = false)
    public boolean reverse;
    /** <statitemlist>タグ */
    @ElementList(required = false)
    public ArrayList<ItemData> statitemlist;

    public OptionData(){}

    /**
     * Creates statitemlist on the first call, so it stays null until an item is added. Items keep
     * insertion order, and duplicates or null items are appended as given; this is returned for
     * chaining.
     */
    public OptionData addItem(ItemData item) {
        if (this.statitemlist == null) {
            this.statitemlist = new ArrayList<>();
        }
        this.statitemlist.add(item);
        return this;
    }
}
