/*
 * Each call configures a new a8.k_2 with NotesJsonRules, then returns the result of its a().
 */
package de.tallator.bibflirt.ui.main

internal object GsonFactory : Function0<a8.j_2> {
    override fun invoke(): a8.j_2 {
        return a8.k_2().apply {
            c(NotesJsonRules())
            i = true
        }.a()
    }
}
