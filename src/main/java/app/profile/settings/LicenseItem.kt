package app.profile.settings

/**
 * LicenseClickHandler saves isChecked as the opt-out value for toggle entries.
 */
data class LicenseItem(
    val title: String,
    val settingsItemEnums: SettingsItemKind,
    val url: String? = null,
    val isHeader: Boolean = false,
    val isBottom: Boolean = false,
    val hasToggle: Boolean = false,
    var isChecked: Boolean = false,
    val showDivider: Boolean = false
)
