/*
 * Holds one page of a directory listing: inline file elements, which may be absent and leave the
 * list null, plus required index and total attributes.
 */
package jp.wellavio.rapscommunicatelib.response.data.getdir;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "filelist", strict = false)
public class FilelistData {

    @ElementList(inline = true, entry = "file", required = false)
    public List<FileData> file;

    @Attribute
    public long index;

    @Attribute
    public long total;
}
