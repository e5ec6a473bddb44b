package de.tallator.bibflirt.ui.visitors.domain.model

import androidx.annotation.Keep

/**
 * Mirrors BriteDorResponse, but holds BriteDorModel items instead of WinkerDto.
 */
@Keep
data class BriteDorPage(
    val pages: Int,
    val winkers: List<BriteDorModel>
)
