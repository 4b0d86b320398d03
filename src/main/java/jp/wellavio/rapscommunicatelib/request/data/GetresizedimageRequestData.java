/*
 * Body for getresizedimage: type and session attributes plus required path, width and height
 * children.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GetresizedimageRequestData {
    @Attribute
    String type = "getresizedimage";
    @Attribute
    String session;
    @Element
    String path;
    /**
     * Width and height are written as decimal text, with no range check here.
     */
    @Element
    int width;
    @Element
    int height;

    public GetresizedimageRequestData(String session, String path, int width, int height) {
        this.session = session;
        this.path = path;
        this.width = width;
        this.height = height;
    }
}
