/*
 * Loads the photos of one album, or the current user's own photos when the album id is null or
 * "0", with a Graph API path request. The photos are shown in a three-column grid through
 * AdapterPickPicture. A transparent progress dialog, not closed by outside touches, appears while
 * loading and again after a pick. The picked URL is then handed, with the context and objects
 * built from this fragment, to an AsyncTask run on the thread pool executor.
 */
package de.tallator.bibflirt.ui.profile.my

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.AccessToken
import com.facebook.GraphRequest

import de.tallator.bibflirt.R
import de.tallator.bibflirt.glide.ImageLoaderHost
import app.base.BaseFragment
import de.tallator.bibflirt.utils.fragmentBinding

class PickPictureFragment: BaseFragment(R.layout.fragment_pick_picture_album), AdapterPickPicture.PicturePickedListener {
    var layoutManager: RecyclerView.LayoutManager? = null
    val binding by fragmentBinding(PickPictureFragmentBinder)
    var albumId: String? = null
    var pictureAdapter: AdapterPickPicture? = null
    var graphRequest: GraphRequest? = null
    var isLoading = false
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be present, as newInstance sets them, or this line throws. A missing key
        // yields "-1".
        albumId = arguments!!.getString("album_id", "-1")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three columns, laid out vertically and not reversed.
        layoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        // The host activity must implement ImageLoaderHost, or this cast throws.
        pictureAdapter = AdapterPickPicture((activity!! as ImageLoaderHost).glide, this)
        binding.recyclerView.adapter = pictureAdapter
        // The dialog is indeterminate. Its content is swapped for a full-size progress bar layout
        // on a transparent window.
        progressDialog = ProgressDialog.show(context!!, null, null, true)
        progressDialog!!.setContentView(R.layout.progress_bar_match_parent)
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.setCanceledOnTouchOutside(false)
        // without a real album id the user's own photos are loaded
        val path: String = if(albumId!=null && albumId!="0") "/${albumId}/photos" else "/me/photos"
        val request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, PictureGraphCallback(this))
        // The fields parameter limits each photo in the response to images and picture.
        request.parameters = bundleOf("fields" to "images,picture")
        request.e()
        binding.recyclerView.h(PictureScrollListener(this))
    }

    override fun onPictureSelected(url: String) {
        // Overwrites progressDialog with a new dialog, so the field then refers only to this
        // second one.
        progressDialog = ProgressDialog.show(context!!, null, null, true)
        progressDialog!!.setContentView(R.layout.progress_bar_match_parent)
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.setCanceledOnTouchOutside(false)
        f.j.d(context, this, PictureBackgroundWork(this, url), PictureResultHandler(this)).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR)
    }

    companion object {
        /**
         * Stores the id under the "album_id" key that onCreate reads back.
         */
        fun newInstance(albumId: String): Fragment {
            val pickPictureFragment = PickPictureFragment()
            val bundle = Bundle()
            bundle.putString("album_id", albumId)
            pickPictureFragment.arguments = bundle
            return pickPictureFragment
        }
    }
}
