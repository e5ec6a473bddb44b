/*
 * RuntimeException subclass with an empty constructor and one taking a message.
 */
package de.tallator.bibflirt.utils

class FatalException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
