package jp.wellavio.rapscommunicatelib.request.data.getdir;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 取得アイテムデータ
 */
@Root(name = "statitemlist", strict = false)
public class StatitemlistData {
    /** item要素 */
    @Element
    public String item = "size";
}
