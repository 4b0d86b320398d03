/*
 * Simple XML mapping for only the common response attributes: required type and result, and an
 * optional session. UploadCallback.onUnitFinish receives one of these for each finished unit.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "reponse", strict = false)
public class SimpleResponseData {

    /** [session]属性。getinfo(sessionないアクセス)以外の場合に存在する。 */
    @Attribute(required = false)
    public String session;

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;
}
