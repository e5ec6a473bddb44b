package pusher

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import java.io.IOException

/**
 * Replays an already compressed body with a fixed length.
 */
internal class GzipRequestBody(
    private val delegate: RequestBody,
    private val buffer: Buffer
) : RequestBody() {
    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return buffer.size
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Each write copies the buffer, so the body can be written more than once.
        sink.write(buffer.snapshot())
    }
}
