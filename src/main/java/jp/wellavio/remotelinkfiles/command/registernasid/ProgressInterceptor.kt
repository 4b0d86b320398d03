/*
 * OkHttp interceptor: a request tagged with a ProgressCallback gets its body wrapped in a
 * ProgressRequestBody, which reports progress to that callback; untagged requests pass through
 * unchanged.
 */
package jp.wellavio.remotelinkfiles.command.registernasid

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * アップロードの進捗率を取得するための下準備。
 */
class ProgressInterceptor: Interceptor {

    override  fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        request.tag(ProgressCallback::class.java)?.let { callback ->
            return chain.proceed(wrapRequest(request, callback))
        }

        return chain.proceed(request)
    }

    private fun wrapRequest(request: Request, progressCallback: ProgressCallback): Request {
        // Rebuilds the request as a POST around the original body, so the tagged request must have
        // a body or the !! throws.
        return request.newBuilder()
            .post(ProgressRequestBody(request.body!!, progressCallback))
            .build()
    }
}
