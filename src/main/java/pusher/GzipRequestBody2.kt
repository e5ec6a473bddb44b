package pusher

import d.f_2
import ld.g_2
import ld.r_2
import xc.c0_2
import xc.x_2

// Wrap the request body with GZIP; the compressed length is not known ahead
class GzipRequestBody2(val delegate: c0_2) : c0_2() {

    override fun b(): x_2?  {
        return delegate.b()
    }

    override fun a(): Long {
        // -1 marks the length as unknown, because the compressed size exists only after writing.
        return -1
    }

    override fun c(sink: g_2) {
        val gzipSink = f_2.f(r_2(sink))
        gzipSink.use { delegate.c(it) }
    }
}
