/*
 * Copies NoteDetailsFragment's four @State fields to and from a Bundle under fixed keys: save
 * writes mapHeight, mapWidth, publicationId and screenHeight, and restore reads them back with the
 * matching int and long getters.
 */
package de.tallator.bibflirt.ui.notes.details

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import java.util.HashMap

class `NoteDetailsFragment$$StateSaver`<T : NoteDetailsFragment> : Injector.Object<T>() {
	 override fun restore(`object`: T, savedState: Bundle) {
		// Each key must match the one written in save.
		`object`.mapHeight = HELPER.getInt(savedState, "MapHeight")
		`object`.mapWidth = HELPER.getInt(savedState, "MapWidth")
		`object`.publicationId = HELPER.getLong(savedState, "PublicationId")
		`object`.screenHeight = HELPER.getInt(savedState, "ScreenHeight")
	}

	 override fun save(`object`: T, toSave: Bundle) {
		HELPER.putInt(toSave, "MapHeight", `object`.mapHeight)
		HELPER.putInt(toSave, "MapWidth", `object`.mapWidth)
		HELPER.putLong(toSave, "PublicationId", `object`.publicationId)
		HELPER.putInt(toSave, "ScreenHeight", `object`.screenHeight)
	}

	companion object {
		/**
		 * No custom bundlers are registered; all four fields go through HELPER's int and long
		 * accessors.
		 */
		private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()
		private val HELPER = InjectionHelper(`NoteDetailsFragment$$StateSaver`::class.java.name, BUNDLERS)
	}
}
