/*
 * Holds a find reply's file list: file elements sit directly under filelist with no wrapper, and
 * the index and total attributes must be present.
 */
package jp.wellavio.rapscommunicatelib.response.data.find;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "filelist", strict = false)
public class FilelistData {

    @ElementList(inline = true, entry = "file")
    public List<FileData> file;

    @Attribute
    public long index;

    @Attribute
    public long total;
}
