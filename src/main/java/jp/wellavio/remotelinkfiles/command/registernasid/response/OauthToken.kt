/*
 * Gson-decoded reply to registerToken, carrying a message and a numeric code.
 */
package jp.wellavio.remotelinkfiles.command.registernasid.response

import com.google.gson.annotations.SerializedName

data class OauthToken(
    @SerializedName("message")
    var message: String,
    @SerializedName("code")
    var code: Int,
)
