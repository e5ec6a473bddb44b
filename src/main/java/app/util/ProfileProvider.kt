/*
 * Declares one method that implementers provide to return a ModelProfile.
 */
package app.util

import de.tallator.bibflirt.models.ModelProfile

interface ProfileProvider {
    fun getProfile(): ModelProfile
}
