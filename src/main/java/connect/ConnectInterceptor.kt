/*
 * Turns the chain's call into an exchange and passes it down the chain. It first checks the call's
 * flags under the call's lock, then gets a connection from call.n and builds a codec, which
 * depends on whether connection.k is set. The exchange is stored in call.q and call.v before flags
 * r and s are set, and a set u flag then aborts with an IOException. Otherwise the chain is copied
 * with the exchange via f_2.d and proceeds.
 */
package connect

import connect.c_2
import cd.d_2
import cd.f_2
import dd.b_2
import ed.l_2
import java.io.IOException
import java.util.concurrent.TimeUnit
import xc.d0_2
import xc.w_2

/** Opens a connection to the target server and proceeds to the next interceptor. */
object ConnectInterceptor : w_2 {

    override fun a(chain: w_2.a_2): d0_2 {
        val realChain = chain as f_2
        val call = realChain.a
        synchronized(call) {
            check(call.t) { "released" }
            check(!call.s)
            check(!call.r)
        }
        val exchangeFinder = call.n!!
        val connection = exchangeFinder.a()
        val client = call.f
        val socket = connection.e!!
        val source = connection.h!!
        val sink = connection.i!!
        val http2Connection = connection.k
        val codec: d_2 = if (http2Connection != null) {
            l_2(client, connection, realChain, http2Connection)
        } else {
            // Only this branch applies realChain.g and realChain.h as the socket, source and sink
            // timeouts.
            socket.soTimeout = realChain.g
            source.e().g(realChain.g.toLong(), TimeUnit.MILLISECONDS)
            sink.e().g(realChain.h.toLong(), TimeUnit.MILLISECONDS)
            b_2(client, connection, source, sink)
        }
        val exchange = c_2(call, call.j, exchangeFinder, codec)
        call.q = exchange
        call.v = exchange
        synchronized(call) {
            call.r = true
            call.s = true
        }
        if (call.u) {
            throw IOException("Canceled")
        }
        return f_2.d(realChain, 0, exchange, null, 0, 0, 0, 61).b(realChain.e)
    }
}
