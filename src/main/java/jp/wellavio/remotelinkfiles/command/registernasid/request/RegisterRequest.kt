/*
 * JSON body for registerToken, which Gson writes using the property names as keys.
 */
package jp.wellavio.remotelinkfiles.command.registernasid.request

data class RegisterRequest (
    val applicationToken:  String?,
    val applicationType :  String?,
    val applicationName :  String?,
    var  deviceIDs      :  List<String?>?,
)
