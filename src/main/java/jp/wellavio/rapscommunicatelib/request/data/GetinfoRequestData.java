/*
 * Body for getinfo: a request element with only a type attribute.
 */
package jp.wellavio.rapscommunicatelib.request.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class GetinfoRequestData {
    @Attribute
    String type = "getinfo";
}
