/*
 * Maps one <item> element of a getdir request, with the item name as text and an optional
 * precision attribute set after construction.
 */
package jp.wellavio.rapscommunicatelib.request.data.getdir;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * アイテムデータ
 */
@Root(name = "item", strict = false)
public class ItemData {
    /** itemタグテキスト */
    @Text
    public String text;
    /** itemタグ属性:precision */
    @Attribute(required = false)
    public String precision;

    public ItemData(String text) {
        this.text = text;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }
}
