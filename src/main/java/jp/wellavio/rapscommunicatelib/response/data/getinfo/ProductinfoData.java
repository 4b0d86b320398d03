/*
 * Maps the productinfo element, whose series, name and firmversion child elements are all
 * required.
 */
package jp.wellavio.rapscommunicatelib.response.data.getinfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "productinfo", strict = false)
public class ProductinfoData {

    @Element
    public String series;

    @Element
    public String name;

    @Element
    public String firmversion;
}
