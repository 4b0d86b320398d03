/*
 * Maps the optional <option> element of an upload request, holding offset, overwrite and mtime as
 * strings. Each setter returns this so calls can be chained.
 */
package jp.wellavio.rapscommunicatelib.request.data.upload;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * optionタグデータ
 */
@Root(name = "option", strict = false)
public class OptionData {
    /** optionタグ属性：offset */
    @Attribute(required = false)
    public String offset;
    /** optionタグ属性：overwrite */
    @Attribute(required = false)
    public String overwrite;
    /** optionタグ属性：mtime */
    @Attribute(required = false)
    public String mtime;

    public OptionData setOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public OptionData setMtime(String mtime) {
        this.mtime = mtime;
        return this;
    }

    /**
     * Always writes the flag: true gives "true" and false gives "false". PathData.setDest, by
     * contrast, never writes a false value.
     */
    public OptionData setOverwrite(boolean ow) {
        this.overwrite = String.valueOf(ow);
        return this;
    }
}
