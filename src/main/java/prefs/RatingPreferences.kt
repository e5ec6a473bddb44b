package prefs

import android.content.SharedPreferences
import app.dialogs.AppRaterDialogFragment

/**
 * The "app_rater" preferences handed to AppRaterDialogFragment, which writes the rating prompt's
 * state (first-launch time, show-again flag, launch and event counts) into them.
 */
class RatingPreferences(val sharedPreferences: SharedPreferences) : AppRaterDialogFragment.PreferencesHolder
