/*
 * Holds a balance and a transaction history whose entries sort newest-first by date.
 */
package de.tallator.bibflirt.models.payment

class ModelPaymentTransactions {
    val balance = 0
    val history: MutableList<History> = ArrayList()

    class History : Comparable<History> {
        val amount = 0
        val date = 0
        val target_user = 0
        val image: String? = null
        val target_user_name: String? = null
        val type: String? = null
        override fun compareTo(other: History): Int {
            // Subtracting this date from the other's gives descending order; with dates 5 and 9, 9
            // sorts first.
            return other.date - date
        }
    }
}
