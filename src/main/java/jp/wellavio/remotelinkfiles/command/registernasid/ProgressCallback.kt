/*
 * Callback through which ProgressInterceptor's wrapped request body reports upload progress as an
 * Int.
 */
package jp.wellavio.remotelinkfiles.command.registernasid

interface ProgressCallback {
    fun onProgress(process: Int)
}
