/*
 * Adds OkHttp builder extensions for HTTP digest authentication and for 10-second timeouts. Both
 * change the builder they are called on and return it, so calls can be chained.
 */
package jp.wellavio.remotelink3.cgi.extension

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

fun OkHttpClient.Builder.setDigestAuth(user: String, password: String): OkHttpClient.Builder {
    // One map is shared by the decorator and the interceptor, so a digest challenge answered once
    // is cached and reused on this client's later requests.
    val authCache = ConcurrentHashMap<String, CachingAuthenticator>()

    val digestAuthenticator = DigestAuthenticator(Credentials(user, password))
    this.authenticator(CachingAuthenticatorDecorator(digestAuthenticator, authCache))
    this.addInterceptor(AuthenticationCacheInterceptor(authCache))

    return this
}

fun OkHttpClient.Builder.setTimeout10Sec(): OkHttpClient.Builder {
    this.readTimeout(10, TimeUnit.SECONDS)
    this.connectTimeout(10, TimeUnit.SECONDS)
    this.writeTimeout(10, TimeUnit.SECONDS)

    return this
}
