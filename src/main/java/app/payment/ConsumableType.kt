/*
 * Each constant carries a key that package identifiers are matched against.
 */
package app.payment

enum class ConsumableType(val key: String) {
    ADDITIONAL_MESSAGES("additional_message"),
    AREA_REVEAL("area_reveal")

}
