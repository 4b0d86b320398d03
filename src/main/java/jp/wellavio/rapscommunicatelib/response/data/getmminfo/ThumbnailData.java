/*
 * Maps a thumbnail element, keeping its required size attribute as text.
 */
package jp.wellavio.rapscommunicatelib.response.data.getmminfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "thumbnail", strict = false)
public class ThumbnailData {

    @Attribute
    public String size;
}
