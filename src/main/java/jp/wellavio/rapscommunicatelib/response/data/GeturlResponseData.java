/*
 * Simple XML mapping for a geturl response, with required type and result attributes, an optional
 * session, and an optional file child. That child's FileData comes from the geturl package and is
 * distinct from the getmminfo FileData.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import jp.wellavio.rapscommunicatelib.response.data.geturl.FileData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GeturlResponseData {

    /** [session]属性。getinfo(sessionないアクセス)以外の場合に存在する。 */
    @Attribute(required = false)
    public String session;

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;

    /** [file]要素。 */
    @Element(required = false)
    public FileData file;
}
