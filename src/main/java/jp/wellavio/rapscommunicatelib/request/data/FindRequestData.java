/*
 * Body for the find command: type and session attributes, a required path child, and an optional
 * option child set through setOption.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class FindRequestData {

    @Attribute
    String type = "find";
    @Attribute
    String session;
    @Element
    String path;
    /**
     * Uses the getdir OptionData type; if left null, it is omitted from the XML.
     */
    @Element(required = false)
    OptionData option;

    public FindRequestData(String session, String path){
        this.session = session;
        this.path = path;
    }

    public void setOption(OptionData option){
        this.option = option;
    }
}
