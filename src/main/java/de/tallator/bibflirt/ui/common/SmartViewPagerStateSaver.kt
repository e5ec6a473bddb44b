/*
 * Saves and restores SmartViewPager's horizontal-lock flag through the Evernote state library.
 * save wraps the parent state in a bundle and adds the flag under a fixed key. restore reads the
 * flag back and returns the unwrapped parent state, so both keys must match.
 */
package de.tallator.bibflirt.ui.common

import android.os.Bundle
import android.os.Parcelable
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

open class `SmartViewPager$$StateSaver`<T : SmartViewPager> : Injector.View<T>() {

    override fun restore(target: T, savedInstanceState: Parcelable?): Parcelable? {
        // The incoming state must be the Bundle that save produced, or this cast fails.
        val state = savedInstanceState as Bundle?
        val caller = target

        caller.mIsLockOnHorizontalAxis = HELPER.getBoolean(state, "MIsLockOnHorizontalAxis")
        return HELPER.getParent(state)
    }

    override fun save(target: T, outState: Parcelable?): Parcelable? {
        val caller = target
        val state = HELPER.putParent(outState)

        HELPER.putBoolean(state, "MIsLockOnHorizontalAxis", caller.mIsLockOnHorizontalAxis)

        return state
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.common.SmartViewPager\$\$StateSaver",
                BUNDLERS)
    }

}
