/*
 * Root of a getinfo reply: a required version attribute plus required connectinfolist and
 * productinfo children, each parsed by its own class.
 */
package jp.wellavio.rapscommunicatelib.response.data.getinfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "serverinfo", strict = false)
public class ServerinfoData {

    @Attribute
    public String version;

    @Element
    public ConnectinfolistData connectinfolist;

    @Element
    public ProductinfoData productinfo;
}
