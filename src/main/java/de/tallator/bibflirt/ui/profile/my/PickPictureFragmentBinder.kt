/*
 * Binds a fragment's root view to its generated layout binding for PickPictureFragment's
 * fragmentBinding.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.View

import de.tallator.bibflirt.databinding.FragmentPickPictureAlbumBinding

object PickPictureFragmentBinder: (View) -> FragmentPickPictureAlbumBinding {
    override fun invoke(view: View): FragmentPickPictureAlbumBinding = FragmentPickPictureAlbumBinding.bind(view)
}
