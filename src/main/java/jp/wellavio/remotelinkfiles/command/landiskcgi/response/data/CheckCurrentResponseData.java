/*
 * Maps the root response element of the dtset status check onto public string fields. Only result
 * is required, so a body lacking it fails to parse and the analyzer returns null.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="response", strict=false)
public class CheckCurrentResponseData {
    @Attribute public String result;
    @Attribute (required=false) public String model;
    @Attribute (required=false) public String pchk;
    @Attribute (required=false) public String logoffurl;
    @Attribute (required=false) public String tlimiturl;
    @Attribute (required=false) public String setpassurl;
    @Attribute (required=false) public String port_http;
    @Attribute (required=false) public String port_https;
}
