/*
 * Simple XML mapping for a getdir response, with required type and result attributes, an optional
 * session, and optional path and filelist children. Same shape as the find response, but its
 * filelist uses the getdir package's FilelistData.
 */
package jp.wellavio.rapscommunicatelib.response.data;

import jp.wellavio.rapscommunicatelib.response.data.getdir.FilelistData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetdirResponseData {

    /** [session]属性。getinfo(sessionないアクセス)以外の場合に存在する。 */
    @Attribute(required = false)
    public String session;

    /** [type]属性。 */
    @Attribute
    public String type;

    /** [result]属性。 */
    @Attribute
    public int result;

    /** [path]要素。 */
    @Element(required = false)
    public String path;

    /** [filelist]要素。 */
    @Element(required = false)
    public FilelistData filelist;
}
