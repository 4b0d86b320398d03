/*
 * Simple XML mapping for a getmminfo response, with required type and result attributes, optional
 * session and addlen attributes, and an optional file child. When addlen is absent the long field
 * keeps its default of 0, and ResultGetmminfoData pairs this object with a bitmap.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import jp.wellavio.rapscommunicatelib.response.data.getmminfo.FileData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetmminfoResponseData {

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

    /** [file]要素。 */
    @Element(required = false)
    public FileData file;
}
