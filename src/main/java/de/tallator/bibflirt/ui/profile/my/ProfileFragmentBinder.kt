/*
 * Turns an inflated profile layout root into a FragmentProfileBinding by looking up each required
 * child view by id, in a fixed order, and stopping at the first one that is absent. The shared
 * BINDER instance is a one-argument function, so callers can pass it wherever a View-to-binding
 * function is expected. Inside invoke, the local id always holds the id of the lookup being tried.
 * When a lookup returns null, control falls out of the nested checks to the single throw at the
 * end, which reports that id. On success, every found view, plus the root cast to ScrollView, goes
 * positionally into the binding constructor.
 */
package de.tallator.bibflirt.ui.profile.my

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.LinearProgressIndicator
import app.binding.FragmentProfileBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.common.CursorBlinkEditText
import kotlin.jvm.internal.FunctionReferenceImpl

/** Binds the profile layout; fails with the resource name of the first missing view. */
class ProfileFragmentBinder : FunctionReferenceImpl(1, FragmentProfileBinding::class.java, "bind", "bind(Landroid/view/View;)Lde/tallator/bibflirt/databinding/FragmentProfileBinding;", 0), Function1<View, FragmentProfileBinding> {
    /**
     * Holds one instance that every caller shares; invoke reads and writes no fields, so repeated
     * or concurrent calls do not affect each other through this object.
     */
    companion object {
        @JvmField
        val BINDER: ProfileFragmentBinder = ProfileFragmentBinder()
    }

    /**
     * Each lookup runs only if all earlier ones succeeded, so the order of the checks decides
     * which id is reported when several views are absent. For example, if both cameraIv and
     * saveBtn are missing, the exception names cameraIv, because the chain stops there and never
     * reaches saveBtn.
     */
    override fun invoke(view: View): FragmentProfileBinding {
        // id is assigned before each lookup, not after it, so when a lookup fails it already names
        // the view that was not found. This initial value is the one reported when aboutEt itself
        // is absent.
        var id = R.id.aboutEt
        // findChildViewById searches the children of view and their descendants for this id and
        // returns null when nothing matches; every null result leads to the throw at the end of
        // the method.
        val aboutEt = ViewBindings.findChildViewById<CursorBlinkEditText>(view, R.id.aboutEt)
        if (aboutEt != null) {
            id = R.id.bodyartsBtn
            val bodyartsBtn = ViewBindings.findChildViewById<TextView>(view, R.id.bodyartsBtn)
            if (bodyartsBtn != null) {
                // Ids mix snake_case such as bodyarts_iv with camelCase such as cameraIv; each
                // R.id constant must match the layout's android:id exactly, because the lookup
                // compares generated ids, not spellings.
                id = R.id.bodyarts_iv
                val bodyartsIv = ViewBindings.findChildViewById<ImageView>(view, R.id.bodyarts_iv)
                if (bodyartsIv != null) {
                    id = R.id.cameraIv
                    val cameraIv = ViewBindings.findChildViewById<ImageView>(view, R.id.cameraIv)
                    if (cameraIv != null) {
                        // count is only located here; this binder sets no text or state on it or
                        // on any other view.
                        id = R.id.count
                        val count = ViewBindings.findChildViewById<TextView>(view, R.id.count)
                        if (count != null) {
                            // Each of the five delete icons has its own fixed id and nesting
                            // level. Adding a sixth slot therefore needs a new lookup, one more
                            // nested check and a matching constructor argument in the right
                            // position.
                            id = R.id.deletePicture0
                            val deletePicture0 = ViewBindings.findChildViewById<ImageView>(view, R.id.deletePicture0)
                            if (deletePicture0 != null) {
                                id = R.id.deletePicture1
                                val deletePicture1 = ViewBindings.findChildViewById<ImageView>(view, R.id.deletePicture1)
                                if (deletePicture1 != null) {
                                    id = R.id.deletePicture2
                                    val deletePicture2 = ViewBindings.findChildViewById<ImageView>(view, R.id.deletePicture2)
                                    if (deletePicture2 != null) {
                                        id = R.id.deletePicture3
                                        val deletePicture3 = ViewBindings.findChildViewById<ImageView>(view, R.id.deletePicture3)
                                        if (deletePicture3 != null) {
                                            id = R.id.deletePicture4
                                            val deletePicture4 = ViewBindings.findChildViewById<ImageView>(view, R.id.deletePicture4)
                                            if (deletePicture4 != null) {
                                                // From here each profile attribute is looked up as a
                                                // pair: eyes, habitation, hair and height each have
                                                // a TextView and an ImageView, while gender has an
                                                // ImageView and a Spinner. Both halves of every pair
                                                // are required.
                                                id = R.id.eyesBtn
                                                val eyesBtn = ViewBindings.findChildViewById<TextView>(view, R.id.eyesBtn)
                                                if (eyesBtn != null) {
                                                    id = R.id.eyes_iv
                                                    val eyesIv = ViewBindings.findChildViewById<ImageView>(view, R.id.eyes_iv)
                                                    if (eyesIv != null) {
                                                        id = R.id.genderIv
                                                        val genderIv = ViewBindings.findChildViewById<ImageView>(view, R.id.genderIv)
                                                        if (genderIv != null) {
                                                            // Only the presence of the Spinner is checked here;
                                                            // its adapter and selection are not touched by the
                                                            // binder.
                                                            id = R.id.genderSpinner
                                                            val genderSpinner = ViewBindings.findChildViewById<Spinner>(view, R.id.genderSpinner)
                                                            if (genderSpinner != null) {
                                                                // The two horizontal guides are requested as Space
                                                                // and the two vertical ones as Guideline; these
                                                                // types must match the parameter types in the same
                                                                // constructor positions.
                                                                id = R.id.guidelineH1
                                                                val guidelineH1 = ViewBindings.findChildViewById<Space>(view, R.id.guidelineH1)
                                                                if (guidelineH1 != null) {
                                                                    id = R.id.guidelineH2
                                                                    val guidelineH2 = ViewBindings.findChildViewById<Space>(view, R.id.guidelineH2)
                                                                    if (guidelineH2 != null) {
                                                                        id = R.id.guidelineV1
                                                                        val guidelineV1 = ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineV1)
                                                                        if (guidelineV1 != null) {
                                                                            id = R.id.guidelineV2
                                                                            val guidelineV2 = ViewBindings.findChildViewById<Guideline>(view, R.id.guidelineV2)
                                                                            if (guidelineV2 != null) {
                                                                                id = R.id.habitationBtn
                                                                                val habitationBtn = ViewBindings.findChildViewById<TextView>(view, R.id.habitationBtn)
                                                                                if (habitationBtn != null) {
                                                                                    id = R.id.habitation_iv
                                                                                    val habitationIv = ViewBindings.findChildViewById<ImageView>(view, R.id.habitation_iv)
                                                                                    if (habitationIv != null) {
                                                                                        id = R.id.hairBtn
                                                                                        val hairBtn = ViewBindings.findChildViewById<TextView>(view, R.id.hairBtn)
                                                                                        if (hairBtn != null) {
                                                                                            id = R.id.hairIv
                                                                                            val hairIv = ViewBindings.findChildViewById<ImageView>(view, R.id.hairIv)
                                                                                            if (hairIv != null) {
                                                                                                id = R.id.heightBtn
                                                                                                val heightBtn = ViewBindings.findChildViewById<TextView>(view, R.id.heightBtn)
                                                                                                if (heightBtn != null) {
                                                                                                    id = R.id.height_iv
                                                                                                    val heightIv = ViewBindings.findChildViewById<ImageView>(view, R.id.height_iv)
                                                                                                    if (heightIv != null) {
                                                                                                        // picture0Iv through picture4Iv are checked in index
                                                                                                        // order, so when several picture views are absent
                                                                                                        // the lowest index is reported. If only picture3Iv
                                                                                                        // and picture4Iv are missing, the message names
                                                                                                        // picture3Iv.
                                                                                                        id = R.id.picture0Iv
                                                                                                        val picture0Iv = ViewBindings.findChildViewById<ImageView>(view, R.id.picture0Iv)
                                                                                                        if (picture0Iv != null) {
                                                                                                            id = R.id.picture1Iv
                                                                                                            val picture1Iv = ViewBindings.findChildViewById<ImageView>(view, R.id.picture1Iv)
                                                                                                            if (picture1Iv != null) {
                                                                                                                id = R.id.picture2Iv
                                                                                                                val picture2Iv = ViewBindings.findChildViewById<ImageView>(view, R.id.picture2Iv)
                                                                                                                if (picture2Iv != null) {
                                                                                                                    id = R.id.picture3Iv
                                                                                                                    val picture3Iv = ViewBindings.findChildViewById<ImageView>(view, R.id.picture3Iv)
                                                                                                                    if (picture3Iv != null) {
                                                                                                                        id = R.id.picture4Iv
                                                                                                                        val picture4Iv = ViewBindings.findChildViewById<ImageView>(view, R.id.picture4Iv)
                                                                                                                        if (picture4Iv != null) {
                                                                                                                            // pictureEmptyFl is the only FrameLayout among the
                                                                                                                            // lookups. Visibility plays no part in the search,
                                                                                                                            // so the view must exist in the hierarchy even when
                                                                                                                            // it is hidden.
                                                                                                                            id = R.id.pictureEmptyFl
                                                                                                                            val pictureEmptyFl = ViewBindings.findChildViewById<FrameLayout>(view, R.id.pictureEmptyFl)
                                                                                                                            if (pictureEmptyFl != null) {
                                                                                                                                id = R.id.pictureMainIv
                                                                                                                                val pictureMainIv = ViewBindings.findChildViewById<ImageView>(view, R.id.pictureMainIv)
                                                                                                                                if (pictureMainIv != null) {
                                                                                                                                    id = R.id.progressIndicator
                                                                                                                                    val progressIndicator = ViewBindings.findChildViewById<LinearProgressIndicator>(view, R.id.progressIndicator)
                                                                                                                                    if (progressIndicator != null) {
                                                                                                                                        // saveBtn is the only view requested as Button; the
                                                                                                                                        // other ids ending in Btn are requested as TextView.
                                                                                                                                        // Treating one of them as a Button would mean
                                                                                                                                        // changing both this lookup type and the binding's
                                                                                                                                        // parameter type.
                                                                                                                                        id = R.id.saveBtn
                                                                                                                                        val saveBtn = ViewBindings.findChildViewById<Button>(view, R.id.saveBtn)
                                                                                                                                        if (saveBtn != null) {
                                                                                                                                            // The root is cast only after every earlier view has
                                                                                                                                            // been found. If the root is not a ScrollView, this
                                                                                                                                            // line throws ClassCastException instead of the
                                                                                                                                            // missing-view NullPointerException. The cast result
                                                                                                                                            // is passed to the constructor twice: once as the
                                                                                                                                            // root and once as the scroll view field.
                                                                                                                                            val scrollView = view as ScrollView
                                                                                                                                            // Because it comes after the cast, this lookup and
                                                                                                                                            // the remaining ones run only when the root is a
                                                                                                                                            // ScrollView.
                                                                                                                                            id = R.id.square
                                                                                                                                            val square = ViewBindings.findChildViewById<Space>(view, R.id.square)
                                                                                                                                            if (square != null) {
                                                                                                                                                // tv_about, tv_basics and view are the last three
                                                                                                                                                // lookups. Finding all of them is the only path to
                                                                                                                                                // the return below; every other outcome ends at the
                                                                                                                                                // throw.
                                                                                                                                                id = R.id.tv_about
                                                                                                                                                val tvAbout = ViewBindings.findChildViewById<TextView>(view, R.id.tv_about)
                                                                                                                                                if (tvAbout != null) {
                                                                                                                                                    id = R.id.tv_basics
                                                                                                                                                    val tvBasics = ViewBindings.findChildViewById<TextView>(view, R.id.tv_basics)
                                                                                                                                                    if (tvBasics != null) {
                                                                                                                                                        id = R.id.view
                                                                                                                                                        // The result is named viewElement so that it does
                                                                                                                                                        // not shadow the root parameter view, which this
                                                                                                                                                        // lookup and the constructor call still need.
                                                                                                                                                        val viewElement = ViewBindings.findChildViewById<View>(view, R.id.view)
                                                                                                                                                        if (viewElement != null) {
                                                                                                                                                            // Arguments are positional and must follow the
                                                                                                                                                            // constructor's order: the root first, then the
                                                                                                                                                            // views in lookup order, with scrollView appearing a
                                                                                                                                                            // second time between saveBtn and square. Swapping
                                                                                                                                                            // two arguments of the same type, such as two
                                                                                                                                                            // ImageViews, would still compile but would attach
                                                                                                                                                            // the wrong view to a binding field.
                                                                                                                                                            return FragmentProfileBinding(scrollView, aboutEt, bodyartsBtn, bodyartsIv, cameraIv, count, deletePicture0, deletePicture1, deletePicture2, deletePicture3, deletePicture4, eyesBtn, eyesIv, genderIv, genderSpinner, guidelineH1, guidelineH2, guidelineV1, guidelineV2, habitationBtn, habitationIv, hairBtn, hairIv, heightBtn, heightIv, picture0Iv, picture1Iv, picture2Iv, picture3Iv, picture4Iv, pictureEmptyFl, pictureMainIv, progressIndicator, saveBtn, scrollView, square, tvAbout, tvBasics, viewElement)
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This throw is reached whenever any lookup returns null. getResourceName turns the int id
        // into its full resource name of the form package:id/entry, so if only the save button is
        // absent, the message ends in id/saveBtn. Nothing here catches the exception; it
        // propagates to whoever invoked the binder.
        throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(id)))
    }
}
