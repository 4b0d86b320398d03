/*
 * Maps a file element of a URL reply to its required url child.
 */
package jp.wellavio.rapscommunicatelib.response.data.geturl;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class FileData {

    @Element
    public String url;
}
