package app.ralroro.state

import de.tallator.bibflirt.ui.main.dialogs.models.DuaAuthorizationDataModel

/** What the learn-more screen shows while the Dua authorization data is fetched. */
sealed class RalroRoState {
    /** [enabled] is whether the continue button can be tapped. */
    data class LoadingState(val enabled: Boolean) : RalroRoState()

    /** The fetched authorization data (token and deep link). */
    data class SuccessState(val data: DuaAuthorizationDataModel) : RalroRoState()
}
