/*
 * Maps one share entry: a required name element and an optional readonly attribute that defaults
 * to false.
 */
package jp.wellavio.rapscommunicatelib.response.data.getsharelist;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sharelist", strict = false)
public class SharelistData {

    @Attribute(required = false)
    public boolean readonly;

    @Element
    public String name;
}
