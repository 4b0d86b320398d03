/*
 * Body for the delete command: a request element with type and session attributes and one required
 * path child naming the target.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class DeleteRequestData {
    @Attribute
    String type = "delete";
    @Attribute
    String session;
    @Element
    String path;

    public DeleteRequestData(String session, String path){
        this.session = session;
        this.path = path;
    }
}
