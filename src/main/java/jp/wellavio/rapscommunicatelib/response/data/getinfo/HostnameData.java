/*
 * Maps a hostname element: its text content becomes text, and an optional fqdn attribute defaults
 * to false.
 */
package jp.wellavio.rapscommunicatelib.response.data.getinfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "hostname", strict = false)
public class HostnameData {

    @Attribute(required = false)
    public boolean fqdn;

    @Text
    public String text;
}
