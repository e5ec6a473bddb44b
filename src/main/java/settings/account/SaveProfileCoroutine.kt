/*
 * Sends the account screen's current input to the server and updates analytics user properties. It
 * is a suspend extension on AccountSettingsFragment, started by ValidateInputsClickListener only
 * after all three inputs pass.
 */
package settings.account

import app.analytics.AnalyticsDispatcher
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.Sex
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal suspend fun AccountSettingsFragment.saveProfileCoroutine() {
  binding.i.text.toString()
    .let { newPassword ->
      val newEmail = binding.d.text.toString()
      val newCity = binding.h.text.toString()

      // A blank password becomes null, and that includes the eight spaces the validator lets
      // through, since eight spaces count as blank.
      ModelPostProfile(newCity,
          profile.residence?.id,
          birthdate = profile.birthdate?.let { ModelPostProfile.Birthday(it.year, it.monthValue, it.dayOfMonth) },
          gender = profile.gender,
          email = newEmail,
          password = if (newPassword.isBlank()) null else newPassword)
    }.also { pendingUpdate ->
      updateSettings(pendingUpdate)
    }

  // Sex.both is reported as undefined; every other value is reported under its own name.
  val trackSex = when (profile.sex) {
    Sex.both -> Sex.undefined.name
    else -> profile.sex.name
  }
  AnalyticsDispatcher.setUserProperty("gender", trackSex)
  // Age counts whole years, so a birthdate one day short of 30 years ago gives 29; with no
  // birthdate, no age property is set.
  profile.birthdate?.let { birthdate ->
    val age = ChronoUnit.YEARS.between(birthdate, LocalDate.now()).toString()
    AnalyticsDispatcher.setUserProperty("age", age)
  }
}
