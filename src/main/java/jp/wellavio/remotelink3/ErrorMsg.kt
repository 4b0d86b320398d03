/*
 * Holds fixed message strings, one for each named error case: pin device setup, admin password
 * initialization, cipher authentication, callback parsing, command checks, connection failures and
 * repeated login.
 */
package jp.wellavio.remotelink3

object ErrorMsg {
  const val ERROR_MSG_INIT_PIN = "init pin device"
  const val ERROR_MSG_INIT_PASSWORD = "nas admin init password"
  const val ERROR_MSG_AUTH = "cipher auth error"
  const val ERROR_MSG_CALLBACK_PARSE_FAIL = "callbackParam parse fail"
  const val ERROR_MSG_COMMAND = "check command error"
  const val ERROR_MSG_PINCODE_CONNECT = "pincode connectError"
  const val ERROR_MSG_TOUCLIENT_INIT = "TouClientLibrary init connectError"
  const val ERROR_MSG_ALREADY_LOGIN = "already login"
  const val ERROR_MSG_CHECK_CURRENT = "pincode is not connect pin"
}
