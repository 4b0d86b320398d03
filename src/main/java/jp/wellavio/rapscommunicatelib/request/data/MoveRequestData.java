/*
 * Body for the move command: a request element with type and session attributes and two path
 * children, with the source first and the destination second.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import java.util.ArrayList;

import jp.wellavio.rapscommunicatelib.request.data.copy.PathData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "request",strict = false)
public class MoveRequestData {
    @Attribute
    String type = "move";
    @Attribute
    String session;
    /**
     * Inline, so both PathData entries appear directly under request in list order.
     */
    @ElementList(inline = true)
    ArrayList<PathData> path;
    public MoveRequestData(String session,String src,String dst){
        this.session = session;

        PathData dataSrc = new PathData(src);
        PathData dataDst = new PathData(dst);
        // Only the second entry is flagged, which marks it as the destination.
        dataDst.setDest(true);

        path = new ArrayList<>();
        path.add(dataSrc);
        path.add(dataDst);
    }
}
