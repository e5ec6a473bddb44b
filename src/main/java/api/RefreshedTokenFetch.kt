/*
 * Runs the owning interceptor's fetchPaymentInfo as a suspending task.
 */
package api

class RefreshedTokenFetch(private val owner: HttpClients.RefreshAccessTokenInterceptor) {
    suspend fun run() {
        owner.fetchPaymentInfo()
    }
}
