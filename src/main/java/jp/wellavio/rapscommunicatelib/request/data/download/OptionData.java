/*
 * Maps the optional <option> element of a download request. Its offset and maxsize are strings,
 * set through setters that each return this so calls can be chained.
 */
package jp.wellavio.rapscommunicatelib.request.data.download;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * オプションデータ
 */
@Root(name = "option", strict = false)
public class OptionData {
    /** optionタグ属性：offset */
    @Attribute(required = false)
    public String offset;
    /** optionタグ属性：maxsize */
    @Attribute(required = false)
    public String maxsize;

    /**
     * Returns this so setters can be chained, e.g. new
     * OptionData().setOffset("0").setMaxsize("1024").
     */
    public OptionData setOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public OptionData setMaxsize(String maxsize) {
        this.maxsize = maxsize;
        return this;
    }
}
