package app.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import timber.log.Timber

/**
 * base fragment for general functions
 * logs all basic Fragment lifecycle methods and tracks the paused state
 */
abstract class BaseFragment(@LayoutRes layout: Int = 0) : Fragment(layout) {

    /**
     * determines whether this fragment has been paused or not
     */
    var paused = false

    /*
     * Methods related to Fragment lifecycle
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.v("%s onAttach", javaClass.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.v("%s onCreate", javaClass.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.v("%s onViewCreated", javaClass.name)
    }

    override fun onStart() {
        super.onStart()
        Timber.v("%s onStart", javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        // paused changes only after super.onResume and super.onPause return, so code inside those
        // super calls still sees the previous value.
        Timber.v("%s onResume", javaClass.name)
        // set fragment state to unpaused
        paused = false
    }

    override fun onPause() {
        super.onPause()
        // Set after super.onPause, so paused is true from the end of pause until the next
        // onResume.
        Timber.v("%s onPause", javaClass.name)
        // set fragment state to paused
        paused = true
    }

    override fun onStop() {
        super.onStop()
        Timber.v("%s onStop", javaClass.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.v("%s onDestroyView", javaClass.name)
    }

    override fun onDestroy() {
        try {
            // Logged before super.onDestroy so the entry is written even if super throws; any
            // exception is caught here and does not escape onDestroy.
            Timber.v("%s onDestroy", javaClass.name)
            super.onDestroy()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    // detach is called on the fragment destruction process
    final override fun onDetach() {
        // Final, so subclasses cannot add detach logic and must use earlier lifecycle methods.
        super.onDetach()
        Timber.v("%s onDetach", javaClass.name)
    }
}
