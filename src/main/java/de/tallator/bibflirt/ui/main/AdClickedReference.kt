/*
 * Handles a click on any part of a spotted-ad row. It reads the ad bound to the view holder, turns
 * the clicked view into a location code, launches adClickedCoroutine with that code, and opens the
 * ad's URL in an ACTION_VIEW intent.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.async.ExceptionHandlers
import de.tallator.bibflirt.R
import kotlinx.coroutines.launch
import logging.AppLog

class AdClickedReference(private val holder: DejavuAdapter.SpottedAdViewHolder) : (View) -> Unit {

    override fun invoke(view: View) {
        // A holder with no ad bound ignores the click.
        if(holder.spottedAd==null){
            AppLog.debug("No advertisement? ¯\\_(ツ)_/¯")
            return
        }
        // which part of the ad was clicked, handed on with the click
        val locationInGrid=when(view.id){
            R.id.adCta -> 1
            R.id.header -> 2
            R.id.adImage, R.id.adVideo -> 3
            else -> 4
        }
        // Only the call-to-action button opens button_url; every other view opens target_url.
        val url:String=if(view.id==R.id.adCta) holder.spottedAd!!.button_url else holder.spottedAd!!.target_url
        // Launched before startActivity; failures go to reportingHandler.
        holder.adapter.activity.lifecycleScope.launch(ExceptionHandlers.reportingHandler) { adClickedCoroutine(holder, locationInGrid) }

        holder.adapter.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

}
