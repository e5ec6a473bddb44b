/*
 * Inflates the licenses layout and looks up its list, title and toolbar. It returns them as an
 * ActivityLicensesBinding, or throws an exception naming the first view it could not find.
 * LicensesActivity calls it lazily through its binding delegate.
 */
package de.tallator.bibflirt.ui.settings

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityLicensesBinding
import com.google.android.material.appbar.MaterialToolbar
import de.tallator.bibflirt.R
import androidx.viewbinding.ViewBindings
import android.view.View

class LicensesBindingFactory(private val activity: AppCompatActivity) : () -> ActivityLicensesBinding {
    override fun invoke(): ActivityLicensesBinding {
        // No parent is passed; the activity attaches the root itself through setContentView.
        val view = activity.layoutInflater.inflate(R.layout.activity_licenses, null, false)
        // Id of the first required view that is missing, reported in the exception
        var missingId = R.id.list
        val list = ViewBindings.findChildViewById<View>(view, R.id.list) as RecyclerView?
        if (list != null) {
            missingId = R.id.titleTv
            val titleTv = ViewBindings.findChildViewById<View>(view, R.id.titleTv) as TextView?
            if (titleTv != null) {
                missingId = R.id.toolbar
                val toolbar = ViewBindings.findChildViewById<View>(view, R.id.toolbar) as MaterialToolbar?
                if (toolbar != null) {
                    return ActivityLicensesBinding(view as ConstraintLayout, list, titleTv, toolbar)
                }
            }
        }
        // missingId holds the last id tried, so a layout lacking only the toolbar reports the
        // toolbar even though the list and title were found.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
