/*
 * Holds the registration response; result is required, and pincode stays null when the attribute
 * is absent.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="response", strict=false)
public class RegistNewResponseData {
    @Attribute public String result;    // 0 : 成功
    @Attribute (required=false) public String pincode;  // PINCODE
}
