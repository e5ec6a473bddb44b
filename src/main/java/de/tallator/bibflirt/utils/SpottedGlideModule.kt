/*
 * Configures Glide to fetch GlideUrl images through OkHttp with the app's own client, and turns
 * off module discovery from the manifest. Default options are left unchanged.
 */
package de.tallator.bibflirt.utils

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import de.tallator.bibflirt.manager.HttpClients

import java.io.InputStream

class SpottedGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A new client from HttpClients.createClient() is wrapped in OkHttpUrlLoader.Factory and
        // passed to registry.i with the GlideUrl and InputStream classes.
        registry.i(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(HttpClients.createClient()))
    }

    /**
     * Returning false stops Glide from scanning the manifest for other modules, so only this
     * module's setup applies.
     */
    override fun isManifestParsingEnabled() = false
}
