/*
 * The wrapped body writes into a buffered counting sink laid over the real sink. Each chunk that
 * passes down adds to a byte count, and that count becomes a percentage of contentLength.
 */
package jp.wellavio.remotelinkfiles.command.registernasid

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Sends the wrapped body unchanged and reports the share written so far, in percent.
 */
class ProgressRequestBody(
    private val body: RequestBody,
    private val callback: ProgressCallback
) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val counting = object : ForwardingSink(sink) {
            var written = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // An unknown length (-1) or a length of zero reports nothing. For example, 512 of
                // 2048 bytes gives 25, because integer division rounds down.
                if (total > 0) callback.onProgress((written * 100 / total).toInt())
            }
        }.buffer()
        body.writeTo(counting)
        // Pushes the bytes left in the buffer through the counter, so the last chunk is both sent
        // and counted.
        counting.flush()
    }
}
