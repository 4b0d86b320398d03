/*
 * Simple XML mapping for the getinfo response root, with required type and result attributes and
 * an optional serverinfo child. Unlike the other responses it declares no session attribute.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import jp.wellavio.rapscommunicatelib.response.data.getinfo.ServerinfoData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetinfoResponseData {

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;

    /** [serverinfo]要素。 */
    @Element(required = false)
    public ServerinfoData serverinfo;
}
