/*
 * Body for the disableurl command: a request element with type and session attributes and one
 * required url child giving the URL.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class DisableurlRequestData {
    @Attribute
    String type = "disableurl";
    @Attribute
    String session;
    @Element
    String url;

    public DisableurlRequestData(String session, String url){
        this.session = session;
        this.url = url;
    }
}
