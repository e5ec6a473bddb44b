/*
 * Pairs an item type string with its r_2 purchase in one value.
 */
package app.iab

import n3.r_2

data class PurchaseResult(
        val itemType: String,
        val purchase: r_2
)
