/*
 * Builds a FragmentProfileBinding by hand from an already inflated profile layout root. Each
 * listed ID is looked up among the root's descendants and must be present, including IDs whose
 * view is never stored. The first absent ID stops the binding with a NullPointerException that
 * names its resource. The root itself must be a ScrollView. It fills the binding's root slot and
 * is passed a second time as one of its view fields. Only the views that are kept are handed to
 * the binding constructor, in the order that constructor declares.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentProfileBinding
import de.tallator.bibflirt.ui.common.CursorBlinkEditText

internal object ProfileBinder : (View) -> FragmentProfileBinding {
    override fun invoke(view: View): FragmentProfileBinding {
        // Looks up a child of the root and fails with the resource name of a missing one
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        // Lookups run in alphabetical ID order, so when several views are missing, the one
        // reported is the first in this sequence.
        val aboutEt = requireView<CursorBlinkEditText>(R.id.aboutEt)
        // A result that is not stored still makes the ID mandatory in the layout. Deleting such a
        // line only drops that presence check and leaves the binding unchanged.
        requireView<TextView>(R.id.aboutTv)
        val bodyartsBtn = requireView<TextView>(R.id.bodyartsBtn)
        requireView<ImageView>(R.id.camera)
        requireView<TextView>(R.id.cityTitle)
        val cityTv = requireView<TextView>(R.id.cityTv)
        val count = requireView<TextView>(R.id.count)
        val deletePicture0 = requireView<ImageView>(R.id.deletePicture0)
        val deletePicture1 = requireView<ImageView>(R.id.deletePicture1)
        val deletePicture2 = requireView<ImageView>(R.id.deletePicture2)
        val deletePicture3 = requireView<ImageView>(R.id.deletePicture3)
        val deletePicture4 = requireView<ImageView>(R.id.deletePicture4)
        val eyesBtn = requireView<TextView>(R.id.eyesBtn)
        requireView<TextView>(R.id.eyesTv)
        val genderFemaleBtn = requireView<MaterialButton>(R.id.genderFemaleBtn)
        val genderMaleBtn = requireView<MaterialButton>(R.id.genderMaleBtn)
        requireView<TextView>(R.id.genderTv)
        requireView<Guideline>(R.id.guidelineEnd)
        requireView<Space>(R.id.guidelineH1)
        requireView<Space>(R.id.guidelineH2)
        requireView<Guideline>(R.id.guidelineStart)
        requireView<Space>(R.id.guidelineV1)
        requireView<Space>(R.id.guidelineV2)
        val hairBtn = requireView<TextView>(R.id.hairBtn)
        requireView<TextView>(R.id.hairTv)
        val heightBtn = requireView<TextView>(R.id.heightBtn)
        requireView<TextView>(R.id.heightTv)
        val helpTV = requireView<TextView>(R.id.helpTV)
        requireView<TextView>(R.id.missingHint)
        requireView<TextView>(R.id.otherTv)
        val picture0Iv = requireView<ShapeableImageView>(R.id.picture0Iv)
        val picture1Iv = requireView<ShapeableImageView>(R.id.picture1Iv)
        val picture2Iv = requireView<ShapeableImageView>(R.id.picture2Iv)
        val picture3Iv = requireView<ShapeableImageView>(R.id.picture3Iv)
        val picture4Iv = requireView<ShapeableImageView>(R.id.picture4Iv)
        val pictureMainIv = requireView<ShapeableImageView>(R.id.pictureMainIv)
        val progressIndicator = requireView<LinearProgressIndicator>(R.id.progressIndicator)
        val saveBtn = requireView<Button>(R.id.saveBtn)
        // The cast comes after every child lookup, so a missing child is reported before a wrong
        // root type. A root that is not a ScrollView throws ClassCastException here.
        val scrollView = view as ScrollView
        requireView<Space>(R.id.square)
        requireView<TextView>(R.id.subtitle)
        // Arguments are positional and must follow the constructor's parameter order. scrollView
        // appears first as the root and again in the last position.
        return FragmentProfileBinding(
            scrollView, aboutEt, bodyartsBtn, cityTv,
            count, deletePicture0, deletePicture1, deletePicture2, deletePicture3,
            deletePicture4, eyesBtn, genderFemaleBtn, genderMaleBtn, hairBtn,
            heightBtn, helpTV, picture0Iv, picture1Iv, picture2Iv,
            picture3Iv, picture4Iv, pictureMainIv, progressIndicator,
            saveBtn, scrollView
        )
    }
}
