/*
 * Singleton context for location and country lookups. It attaches the Application as its base
 * context on creation, so system services and the fused provider can use it as a Context. The last
 * fix is cached in lastLocation, which is fed by setLastLocation, the fused provider and the
 * LocationManager fallback. countryCode is resolved once and gates the two feature checks together
 * with remote config.
 */
package de.tallator.bibflirt.manager

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContextWrapper
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import de.tallator.bibflirt.models.ModelConfig
import org.koin.core.KoinComponent
import org.koin.core.get
import timber.log.Timber
import java.util.Locale
import kotlin.LazyThreadSafetyMode

object Locations : ContextWrapper(null), KoinComponent {

	private val config by lazy(LazyThreadSafetyMode.NONE) { get<ModelConfig>() }

	// The setter's JVM name differs from setLastLocation() below, which filters the fix.
	@set:JvmName("lastLocationValue")
	var lastLocation: Location? = null

	/**
	 * Computed once per process. It tries the SIM country, then the network country (skipped on
	 * CDMA phones), then the default locale. Only two-letter values are accepted from the
	 * telephony sources, and the result is upper-cased.
	 */
	val countryCode: String by lazy {
		var countryCode: String? = null
		// use telephony infos
		try {
			val telephonyManager = ContextCompat.getSystemService(this, TelephonyManager::class.java)!!
			countryCode = telephonyManager.simCountryIso
			if (countryCode == null || countryCode.length != 2) {
				// use current network location
				if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
					countryCode = telephonyManager.networkCountryIso
				}
			}
		} catch (e: Exception) {
			// dont crash
		}

		// still nothing? use device default
		if (countryCode == null || countryCode.length != 2) {
			countryCode = Locale.getDefault().country
		}

		countryCode!!.uppercase(Locale.US)
	}

	@SuppressLint("MissingPermission")
	fun fetchLastLocation(): Location? {
		Timber.d("getLastLocation1 %s", lastLocation)

		// A cached fix is returned while it is under 20 minutes old (1000 × 60 × 20 = 1,200,000 ms
		// after its own timestamp).
		if (lastLocation != null) {
			val age = lastLocation!!.time
			val now = System.currentTimeMillis()
			if (age + 1000 * 60 * 20 > now)
				return lastLocation
		}

		// first try the new api
		try {
			val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
			// The listener sets lastLocation when the task succeeds, which can be after this
			// method has already checked it. The first call may therefore take the fallback and
			// return an older or null fix.
			fusedLocationClient.lastLocation.addOnSuccessListener { location ->
				lastLocation = location
				Timber.d("getLastLocation2 %s", location)
			}
		} catch (e: Exception) {
			Timber.e(e)
		}


		// older implementation

		if (lastLocation == null) {
			Timber.d("getLastLocationFallback1 %s", lastLocation)
			val locationManager = ContextCompat.getSystemService(this, LocationManager::class.java)!!
			var location: Location? = null
			try {
				// A missing location permission raises SecurityException, which leaves
				// lastLocation unchanged.
				location = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER)
				lastLocation = location
			} catch (e: SecurityException) {
			}

			Timber.d("getLastLocationFallback2 %s", location)
		}

		return lastLocation
	}

	fun isEmailRegistrationAllowed(): Boolean {
		val cc = countryCode
		// Any of the listed countries is enough, and the config flag alone also enables it.
		return cc == "DE" || cc == "AT" || cc == "CH" || cc == "MA" || cc == "LU" || config.email_registration
	}

	fun isAccountKitEnabled(): Boolean {
		val cc = countryCode
		// Unlike the email check, both conditions must hold: a listed country and the config flag.
		return (cc == "DE" || cc == "AT" || cc == "IT" || cc == "CH"
			|| cc == "FR" || cc == "LU" || cc == "US") && config.accountkit_enabled
	}

	init {
		// This must run before anything uses this object as a Context, because ContextWrapper was
		// built with a null base.
		this.attachBaseContext(get<Application>())
	}

	fun setLastLocation(location: Location?) {
		Timber.d("setLastLocation %s", location)
		// Null fixes and fixes with a latitude or longitude of exactly 0.0 are ignored, so the
		// cached fix is kept.
		if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
			lastLocation = location
		}
	}
}
