/*
 * Body for the getdir command: type and session attributes, a required path child, and an optional
 * option child set through setOption.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GetdirRequestData {

    @Attribute
    String type = "getdir";
    @Attribute
    String session;
    @Element
    String path;
    /**
     * Optional; when it is null, Simple XML writes no option element.
     */
    @Element(required = false)
    OptionData option;

    public GetdirRequestData(String session, String path){
        this.session = session;
        this.path = path;
    }

    public void setOption(OptionData option){
        this.option = option;
    }
}
