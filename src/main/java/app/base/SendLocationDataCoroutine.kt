package app.base

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import api.Locations
import app.core.PriceFormatter
import app.core.AppUtils.requestLocationPermissions2 as requestLocationPermissions
import de.tallator.bibflirt.ui.login.AddPictureActivity
import de.tallator.bibflirt.ui.profile.my.PickPictureActivity

/**
 * handles the current location if coarse location permission is granted, otherwise asks for it
 */
suspend fun BaseActivity.sendLocationData() {
    // fetch the current location if location permissions are granted
    if (ContextCompat.checkSelfPermission(
            PriceFormatter.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    ) {
        // Only reached with coarse location permission granted; the location is fetched and
        // handled in the caller's coroutine.
        val location = Locations.getCurrentLocation()
        BaseActivity.handleLocation(this, location)
    } else {
        // no permission request while picking or adding a picture
        if (this !is PickPictureActivity && this !is AddPictureActivity) {
            // Every other activity is asked for the permission each time this runs without it.
            requestLocationPermissions(this, false)
        }
    }
}
