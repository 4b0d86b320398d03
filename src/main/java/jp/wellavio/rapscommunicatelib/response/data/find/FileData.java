/*
 * Maps one file element of a find reply onto public fields with Simple XML; every part is optional
 * and unknown content is ignored.
 */
package jp.wellavio.rapscommunicatelib.response.data.find;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class FileData {

    @Attribute(required = false)
    public String mtime;

    @Attribute(required = false)
    public boolean isdir;

    @Element(required = false)
    public String directory;

    @Element(required = false)
    public String name;
}
