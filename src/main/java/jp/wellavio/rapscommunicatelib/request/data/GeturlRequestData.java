/*
 * Body for the geturl command: type and session attributes, a required path child, and an optional
 * option child set through setOption.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GeturlRequestData {
    @Attribute
    String type = "geturl";
    @Attribute
    String session;
    @Element
    String path;
    /**
     * Uses the geturl OptionData type; null leaves the element out of the XML.
     */
    @Element(required = false)
    OptionData option;

    public GeturlRequestData(String session, String path) {
        this.session = session;
        this.path = path;
    }

    public void setOption(OptionData option) {
        this.option = option;
    }
}
