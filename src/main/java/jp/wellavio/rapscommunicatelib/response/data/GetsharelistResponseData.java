/*
 * Simple XML mapping for a getsharelist response, with required type and result attributes, an
 * optional session, and an optional sharelist list of SharelistData entries. If the sharelist
 * element is absent, the field stays null rather than holding an empty list.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import java.util.List;

import jp.wellavio.rapscommunicatelib.response.data.getsharelist.SharelistData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetsharelistResponseData {

    /** [session]属性。getinfo(sessionないアクセス)以外の場合に存在する。 */
    @Attribute(required = false)
    public String session;

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;

    /** [sharelist]要素。 */
    @ElementList(required = false)
    public List<SharelistData> sharelist;
}
