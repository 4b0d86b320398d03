/*
 * Body for the disconnect command: a request element carrying only type and session attributes.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class DisconnectRequestData {
    @Attribute
    String type = "disconnect";
    @Attribute
    String session;

    public DisconnectRequestData(String session){
        this.session = session;
    }
}
