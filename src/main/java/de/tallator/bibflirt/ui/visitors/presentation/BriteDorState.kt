/*
 * Immutable screen snapshot holding a loading flag, the loaded winkers list (nullable) and an
 * optional error message.
 */
package de.tallator.bibflirt.ui.visitors.presentation

import androidx.annotation.Keep
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel

@Keep
data class BriteDorState(
    val isLoading: Boolean = false,
    val winkers: List<BriteDorModel>? = emptyList(),
    val error: String? = null
)
