/*
 * Same ascending payload.order ordering; a null package or payload fails the !! check.
 */
package app.payment

import de.tallator.bibflirt.models.payment.ModelPaymentPackage

class PackageOrderComparatorAlt : Comparator<ModelPaymentPackage> {
    override fun compare(p1: ModelPaymentPackage?, p2: ModelPaymentPackage?): Int {
        return compareValues(p1!!.payload!!.order, p2!!.payload!!.order)
    }
}
