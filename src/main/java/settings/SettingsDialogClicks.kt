package settings

// Click handlers of the discovery-settings rows (the names SettingsFragment imports); each is the
// first commit's handler in app.profile.settings that opens the row's choice dialog, whose pick
// also refreshes the text shown under the row.

/** People row: whom the people stream shows (interested-in genders). */
typealias PeopleGenderClick = app.profile.settings.ShowDiscoveryGenderClick

/** Love-notes row "from": the genders whose notes are shown. */
typealias LoveNotesGenderFromClick = app.profile.settings.LoveNotesGenderClick

/** Love-notes row "for": the genders the notes are written for. */
typealias LoveNotesGenderForClick = app.profile.settings.PeopleGenderClick

/** Love-notes type row: friends notes, flirt notes or both. */
typealias LoveNotesTypeClick = app.profile.settings.LoveNotesTypeClick
