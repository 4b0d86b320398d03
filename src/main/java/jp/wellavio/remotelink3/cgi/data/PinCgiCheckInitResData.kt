/*
 * Holds only the required result attribute of a response element.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiCheckInitResData {
    @field:Attribute
    var result: Int? = null
}
