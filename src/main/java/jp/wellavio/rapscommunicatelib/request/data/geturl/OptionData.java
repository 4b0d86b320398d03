package jp.wellavio.rapscommunicatelib.request.data.geturl;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * オプション
 */
@Root(name = "option", strict = false)
public class OptionData {
    /** protocol属性 */
    @Attribute(required = false)
    public String protocol;
    /** expire属性 */
    @Attribute(required = false)
    public String expire;
}
