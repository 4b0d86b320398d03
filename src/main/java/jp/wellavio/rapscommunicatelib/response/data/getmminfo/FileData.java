/*
 * Wraps the required mminfo child of a file element in a media info reply.
 */
package jp.wellavio.rapscommunicatelib.response.data.getmminfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "file", strict = false)
public class FileData {
    @Element
    public MminfoData mminfo;
}
