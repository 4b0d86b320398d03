/*
 * Declares one GET to the parameter CGI with action listall, which returns the raw body.
 */
package jp.wellavio.remotelink3.cgi

import io.reactivex.Maybe
import okhttp3.ResponseBody
import retrofit2.http.GET

interface CameraCgiServer {
  @GET("/camera-cgi/pnv/param.cgi?action=listall")
  fun getPnvParam(): Maybe<ResponseBody>
}
