/*
 * Gson-decoded reply from getMacAddress. Every field is nullable, so absent keys stay null, and
 * deviceIDs may hold null entries.
 */
package jp.wellavio.remotelinkfiles.command.registernasid.response

import com.google.gson.annotations.SerializedName

data  class GetMacAddressData (
    @SerializedName("message")
    var message: String?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("deviceIDs")
    var deviceIDs: ArrayList<String?>?,
        )
