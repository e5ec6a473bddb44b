/*
 * Provides stateless checks for email, name, password, birthday and changed values, each returning
 * a Boolean.
 */
package app.util

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object Validators {
    val EMAIL_PATTERN = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$".toRegex()
    val NAME_PATTERN = "^[\\p{L} .'-]+$".toRegex()

    fun isValidPassword(passwordText: String): Boolean {
        // Only the length is trimmed for the check: " abc1234 " trims to 7 characters and fails.
        return passwordText.trim().length in 8..100
    }

    fun isValidEmail(email: CharSequence?): Boolean {
        return email?.matches(EMAIL_PATTERN) ?: false
    }

    fun isValidName(name: CharSequence): Boolean {
        return name.trim().let {
            // Length counts trimmed text, and the pattern checks the untrimmed text: " A " trims
            // to "A", which has length 1 and fails.
            it.length >= 2 && name.matches(NAME_PATTERN)
        }
    }

    /**
     * A null birthday gives false. A valid birthday needs a year after 1900, a date before today,
     * and at least 18 full years elapsed.
     */
    fun isAdult(birthday: LocalDate?): Boolean {
        if (birthday == null) return false
        return LocalDate.now().let {
            birthday.year > 1900 && birthday.isBefore(it)
                    && ChronoUnit.YEARS.between(birthday, it) >= 18
        }
    }

    fun isNewValue(newValue: String, initalPassword: String?): Boolean {
        // An empty value gives false. A null initial value makes any non-empty value new.
        return newValue.length > 0 && newValue != initalPassword
    }
}
