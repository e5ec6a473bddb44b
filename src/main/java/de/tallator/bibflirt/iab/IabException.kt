/*
 * Exception that carries an IabResult built from a response code and message, plus an optional
 * cause.
 */
package de.tallator.bibflirt.iab

import app.billing.IabResult

class IabException private constructor(@JvmField val result: IabResult, e: Exception?) : Exception(result.message, e) {

    constructor(response: Int, message: String?, e: Exception?) : this(IabResult(response, message), e)
}
