/*
 * Checks sign-up input: name, birth date (adult and after 1900) and city.
 */
package app.core

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object InputValidators {
	val emailPattern = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$".toRegex()
	val namePattern = "^[\\p{L} .'-]+\$".toRegex()

	fun isValidName(name: String): Boolean {
		// Length is counted after trimming, but the pattern runs on the raw string: " a " trims to
		// one letter and fails.
		return name.trim().length >= 2 && namePattern.matches(name)
	}

	fun isValidBirthDate(date: LocalDate?): Boolean {
		if(date == null)
			return false
		// Birthday must be after year 1900
		val today = LocalDate.now()
		// YEARS.between counts whole years, so the day before an 18th birthday still fails.
		return date.year > 1900 && date.isBefore(today) && ChronoUnit.YEARS.between(date, today) >= 18
	}

	fun isValidCity(city: String, locatedCity: String?): Boolean {
		// Comparison is exact and case-sensitive; a null locatedCity lets any non-empty city pass.
		return city.isNotEmpty() && city != locatedCity
	}
}
