/*
 * Saves a received token, then registers it with the backend.
 */
package app.firebase

object TokenSaveCallback : (String) -> Unit {
    override fun invoke(p1: String) {
        FirebaseUtils.saveToken(token = p1)
        FirebaseUtils.sendRegistration(token = p1)
    }
}
