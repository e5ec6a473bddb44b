package de.tallator.bibflirt.ui.visitors.data.remote.dto

import androidx.annotation.Keep
import j8.b_2

@Keep
data class BriteDorResponse(
    @b_2("pages")
    val pages: Int,
    @b_2("winkers")
    val winkers: List<WinkerDto>
)
