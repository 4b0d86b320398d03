/*
 * Simple XML mapping for a getresizedimage response that holds only attributes: required type and
 * result, and optional session and addlen. An absent addlen leaves the field at 0.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetresizedimageResponseData {

    /** [session]属性。getinfo(sessionないアクセス)以外の場合に存在する。 */
    @Attribute(required = false)
    public String session;

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;

    /** [addlen]属性。 */
    @Attribute(required = false)
    public long addlen;

}
