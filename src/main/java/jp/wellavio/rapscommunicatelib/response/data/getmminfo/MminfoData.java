/*
 * Holds a file's optional thumbnail and EXIF sections; either may be null when the reply omits it.
 */
package jp.wellavio.rapscommunicatelib.response.data.getmminfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mminfo", strict = false)
public class MminfoData {

    @Element(required = false)
    public ThumbnailData thumbnail;

    @Element(required = false)
    public ExifData exif;

}
