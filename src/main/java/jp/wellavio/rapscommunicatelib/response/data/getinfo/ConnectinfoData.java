/*
 * Maps one connectinfo element: a required protocol attribute, a hostname child parsed by
 * HostnameData and a required integer port.
 */
package jp.wellavio.rapscommunicatelib.response.data.getinfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "connectinfo", strict = false)
public class ConnectinfoData {

    @Attribute
    public String protocol;

    @Element
    public HostnameData hostname;

    @Element
    public int port;
}
