/*
 * Application token and name, the same pair getMacAddress sends as query parameters.
 */
package jp.wellavio.remotelinkfiles.command.registernasid.request

data class GetMacAddressRequest (
    val applicationToken:  String?,
    val applicationName :  String?,
        )
