/*
 * Body for getmminfo: type and session attributes plus one required path child.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GetmminfoRequestData {
    @Attribute
    String type = "getmminfo";
    @Attribute
    String session;
    @Element
    String path;

    public GetmminfoRequestData(String session, String path) {
        this.session = session;
        this.path = path;
    }
}
