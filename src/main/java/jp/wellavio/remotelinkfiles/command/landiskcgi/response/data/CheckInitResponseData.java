/*
 * Holds the attributes of the initial-state check response; model and pincode may be absent and
 * then stay null.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="response", strict=false)
public class CheckInitResponseData {
    @Attribute public String result;    // 0 : 成功
    @Attribute (required=false) public String model;    // モデル名
    @Attribute (required=false) public String pincode;  // PINCODE
}
