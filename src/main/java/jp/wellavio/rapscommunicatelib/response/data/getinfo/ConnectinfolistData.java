/*
 * Collects the connectinfo elements placed directly inside connectinfolist, with no wrapping list
 * element.
 */
package jp.wellavio.rapscommunicatelib.response.data.getinfo;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "connectinfolist", strict = false)
public class ConnectinfolistData {

    @ElementList(inline = true)
    public List<ConnectinfoData> connectinfo;
}
