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
) {
    /** A row by its 1-based display index; value is the url or licence asset name, arrow marks a section's last row. */
    constructor(title: String, index: Int, value: String? = null, header: Boolean = false, opt_out: Boolean = false,
                opt_out_is_active: Boolean = false, show_divider: Boolean = false, arrow: Boolean = false) :
        this(title, SettingsItemKind.values()[index - 1], value, header, arrow, opt_out, opt_out_is_active, show_divider)
}
