package app.profile.settings

/**
 * The rows of the licences and privacy screen, in display order; LicenseClickHandler tells the
 * rows apart by ordinal (opt-out toggles 1, 2, 16-18, data protection 3, licence texts 5-15).
 */
enum class SettingsItemKind {
    PRIVACY_HEADER,
    FACEBOOK_OPT_OUT,
    FACEBOOK2_OPT_OUT,
    DATA_PROTECTION,
    LICENSES_HEADER,
    KOTLIN,
    FACEBOOK,
    GSON,
    BOLTS,
    COIL,
    LEAKCANARY,
    RETROFIT,
    OKIO,
    ANDROID_STATE,
    SHORTCUT_BADGER,
    EVENTBUS,
    GOOGLE_ANALYTICS_OPT_OUT,
    CRASHLYTICS_OPT_OUT,
    BRANCH_OPT_OUT,
}
