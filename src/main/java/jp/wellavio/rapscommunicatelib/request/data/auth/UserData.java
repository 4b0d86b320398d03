package jp.wellavio.rapscommunicatelib.request.data.auth;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * ユーザデータ
 */
@Root(name = "user", strict = false)
public class UserData {
    /** userタグ属性：domain */
    @Attribute(required = false)
    public String domain;
    /** nameタグテキスト */
    @Element
    public String name;
    /** passwordタグテキスト */
    @Element
    public String password;
    /** keyタグテキスト */
    @Element
    public String key;
    /** clientidタグテキスト */
    @Element
    public String clientid;
}
