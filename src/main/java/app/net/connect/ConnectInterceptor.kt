/*
 * Attaches a connection to a call, wraps it in an HTTP/1 or HTTP/2 codec and an Exchange, then
 * hands the request on with that exchange. The call's state is checked, then updated, under its
 * own lock.
 */
package app.net.connect

import ae.ExchangeCodec
import ae.RealInterceptorChain
import be.Http1ExchangeCodec
import ce.Http2ExchangeCodec
import vd.Interceptor
import vd.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

object ConnectInterceptor : Interceptor {
  override fun intercept(chain: RealInterceptorChain): Response {
    val realChain = chain
    val call = realChain.call
    // The call must still accept exchanges and have no open bodies, or check throws
    // IllegalStateException before any connection is sought.
    synchronized(call) {
      check(call.expectMoreExchanges) { "released" }
      check(!call.responseBodyOpen)
      check(!call.requestBodyOpen)
    }
    val exchangeFinder = call.exchangeFinder!!
    val connection = exchangeFinder.find()
    val client = call.client
    val socket = connection.socket!!
    val source = connection.source!!
    val sink = connection.sink!!
    val http2Connection = connection.http2Connection
    // HTTP/2 streams share the connection; HTTP/1 applies the chain's timeouts to the socket and streams.
    val codec: ExchangeCodec = if (http2Connection != null) {
      Http2ExchangeCodec(client, connection, realChain, http2Connection)
    } else {
      socket.soTimeout = realChain.readTimeoutMillis
      source.timeout().timeout(realChain.readTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
      sink.timeout().timeout(realChain.writeTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
      Http1ExchangeCodec(client, connection, source, sink)
    }
    val exchange = Exchange(call, call.eventListener, exchangeFinder, codec)
    call.interceptorScopedExchange = exchange
    call.exchange = exchange
    // Marking both bodies open means a second intercept on this call fails the checks above until
    // they are released.
    synchronized(call) {
      call.requestBodyOpen = true
      call.responseBodyOpen = true
    }
    // The exchange is already stored on the call when this IOException is thrown.
    if (call.canceled) throw IOException("Canceled")
    // Later interceptors receive the exchange through this copied chain.
    val connectedChain = realChain.copy(exchange = exchange)
    return connectedChain.proceed(realChain.request)
  }
}
