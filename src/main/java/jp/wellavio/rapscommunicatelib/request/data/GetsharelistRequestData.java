/*
 * Body for getsharelist: a request element carrying only type and session attributes.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GetsharelistRequestData {
    @Attribute
    String type = "getsharelist";
    @Attribute
    String session;

    public GetsharelistRequestData(String session){
        this.session = session;
    }
}
