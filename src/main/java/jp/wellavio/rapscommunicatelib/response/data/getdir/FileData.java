/*
 * Maps one file entry of a directory listing; every field is optional, so an absent one keeps
 * null, false or 0.
 */
package jp.wellavio.rapscommunicatelib.response.data.getdir;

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
    public String name;

    @Attribute(required = false)
    public long size;

    /**
     * Read from a child element, not from an attribute like the other flags.
     */
    @Element(required = false)
    public boolean isSelected;
}
