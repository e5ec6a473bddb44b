/*
 * Sorts payment packages ascending by payload order, so lower order values come first.
 */
package app.payments

import de.tallator.bibflirt.models.payment.ModelPaymentPackage

class PaymentPackageComparator : Comparator<ModelPaymentPackage> {
    override fun compare(o1: ModelPaymentPackage, o2: ModelPaymentPackage): Int {
        return o1.payload.order.compareTo(o2.payload.order)
    }
}
