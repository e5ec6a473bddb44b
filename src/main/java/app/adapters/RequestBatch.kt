/*
 * A mutable list of graph requests that also carries a batch id, completion callbacks and an
 * optional handler. Both constructors copy their input into a fresh ArrayList, so later changes to
 * the caller's collection or array do not reach the batch. The overridden reads, writes, inserts,
 * removals and clear all go straight to requests, and AbstractList builds iteration on top of size
 * and get.
 */
package app.adapters

import android.os.Handler
import com.facebook.GraphRequest
import java.util.AbstractList
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class RequestBatch : AbstractList<GraphRequest> {

    constructor(requests: Collection<GraphRequest>) : super() {
        this.requests = ArrayList(requests)
    }

    constructor(vararg requests: GraphRequest) : super() {
        this.requests = ArrayList(requests.asList())
    }

    /**
     * Taken from the process-wide counter as each batch is built, so the first batch gets "1", the
     * next "2", and so on.
     */
    val batchId: String = instanceCounter.incrementAndGet().toString()

    var requests: MutableList<GraphRequest>
    var callbacks: MutableList<Callback> = ArrayList()
    var callbackHandler: Handler? = null

    override val size: Int
        get() = requests.size

    override operator fun get(index: Int): GraphRequest {
        return requests[index]
    }

    fun getRequest(index: Int): GraphRequest {
        return requests[index]
    }

    override fun set(index: Int, element: GraphRequest): GraphRequest {
        return requests.set(index, element)
    }

    override fun add(element: GraphRequest): Boolean {
        return requests.add(element)
    }

    override fun add(index: Int, element: GraphRequest) {
        requests.add(index, element)
    }

    override fun removeAt(index: Int): GraphRequest {
        return requests.removeAt(index)
    }

    override fun clear() {
        requests.clear()
    }

    companion object {
        val instanceCounter = AtomicInteger()
    }

    interface Callback {
        fun onBatchCompleted(batch: RequestBatch)
    }

    /**
     * Extends Callback, so a progress listener must also handle the completion event.
     */
    interface OnProgressCallback : Callback {
        fun onBatchProgress(batch: RequestBatch, current: Long, max: Long)
    }
}
