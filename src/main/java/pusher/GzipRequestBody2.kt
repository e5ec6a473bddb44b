package pusher

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

// Wrap the request body with GZIP; the compressed length is not known ahead
class GzipRequestBody2(val delegate: RequestBody) : RequestBody() {

    override fun contentType(): MediaType?  {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        // -1 marks the length as unknown, because the compressed size exists only after writing.
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        gzipSink.use { delegate.writeTo(it) }
    }
}
