/*
 * Binds a form laid out in a ScrollView. The bound views are the TextViews birthdayTv and cityTv,
 * the Button doneBtn and the edit field firstnameEt. There are also two groups of MaterialButtons:
 * genderFemaleBtn and genderMaleBtn, and the three interestedIn buttons. bind walks nineteen child
 * ids in a fixed order and fails on the first one that is absent. It then keeps the scroll root
 * and nine of the children. The other ten children must exist for bind to succeed.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import org.jetbrains.annotations.NotNull;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.ui.common.CursorBlinkEditText;
import androidx.viewbinding.ViewBindings;

public final class ProfileDetailsBinding implements ViewBinding {

    @NotNull
    public final ScrollView root;
    @NotNull
    public final TextView birthdayTv;
    @NotNull
    public final TextView cityTv;
    @NotNull
    public final Button doneBtn;
    /**
     * A custom EditText type; bind's cast requires the view under this id to be this class or a
     * subclass.
     */
    @NotNull
    public final CursorBlinkEditText firstnameEt;
    @NotNull
    public final MaterialButton genderFemaleBtn;
    @NotNull
    public final MaterialButton genderMaleBtn;
    @NotNull
    public final MaterialButton interestedInBothBtn;
    @NotNull
    public final MaterialButton interestedInMenBtn;
    @NotNull
    public final MaterialButton interestedInWomenBtn;

    /**
     * Takes the nine children in the same order in which bind passes them.
     */
    public ProfileDetailsBinding(@NotNull ScrollView root, @NotNull TextView birthdayTv,
                                 @NotNull TextView cityTv, @NotNull Button doneBtn,
                                 @NotNull CursorBlinkEditText firstnameEt,
                                 @NotNull MaterialButton genderFemaleBtn,
                                 @NotNull MaterialButton genderMaleBtn,
                                 @NotNull MaterialButton interestedInBothBtn,
                                 @NotNull MaterialButton interestedInMenBtn,
                                 @NotNull MaterialButton interestedInWomenBtn) {
        this.root = root;
        this.birthdayTv = birthdayTv;
        this.cityTv = cityTv;
        this.doneBtn = doneBtn;
        this.firstnameEt = firstnameEt;
        this.genderFemaleBtn = genderFemaleBtn;
        this.genderMaleBtn = genderMaleBtn;
        this.interestedInBothBtn = interestedInBothBtn;
        this.interestedInMenBtn = interestedInMenBtn;
        this.interestedInWomenBtn = interestedInWomenBtn;
    }

    @Override @NotNull
    public View getRoot() {
        return root;
    }

    /**
     * Works on a tree that was inflated elsewhere; rootView must be a ScrollView, or the final
     * cast throws ClassCastException after all lookups pass.
     */
    public static ProfileDetailsBinding bind(@NotNull View rootView) {
        // Every required child is looked up in turn; the first missing one is named in the exception.
        int id;
        missingId: {
            // birthdayTitle, cityTitle, constraintLayout, firstnameTv, genderTv, both guidelines,
            // interestedInTv, subtitle and title are looked up like the kept views, so the layout
            // must contain them even though no field holds them.
            id = R.id.birthdayTitle;
            TextView birthdayTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (birthdayTitle == null) {
                break missingId;
            }

            id = R.id.birthdayTv;
            TextView birthdayTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (birthdayTv == null) {
                break missingId;
            }

            id = R.id.cityTitle;
            TextView cityTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cityTitle == null) {
                break missingId;
            }

            id = R.id.cityTv;
            TextView cityTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cityTv == null) {
                break missingId;
            }

            // Cast to ConstraintLayout: a view of another type under this id fails with
            // ClassCastException, not with the missing-view message.
            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.doneBtn;
            Button doneBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (doneBtn == null) {
                break missingId;
            }

            id = R.id.firstnameEt;
            CursorBlinkEditText firstnameEt = (CursorBlinkEditText) ViewBindings.findChildViewById(rootView, id);
            if (firstnameEt == null) {
                break missingId;
            }

            id = R.id.firstnameTv;
            TextView firstnameTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstnameTv == null) {
                break missingId;
            }

            id = R.id.genderFemaleBtn;
            MaterialButton genderFemaleBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (genderFemaleBtn == null) {
                break missingId;
            }

            id = R.id.genderMaleBtn;
            MaterialButton genderMaleBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (genderMaleBtn == null) {
                break missingId;
            }

            id = R.id.genderTv;
            TextView genderTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (genderTv == null) {
                break missingId;
            }

            // Guidelines are required too; a layout without either one fails bind.
            id = R.id.guidelineEnd;
            Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = R.id.guidelineStart;
            Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = R.id.interestedInBothBtn;
            MaterialButton interestedInBothBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (interestedInBothBtn == null) {
                break missingId;
            }

            id = R.id.interestedInMenBtn;
            MaterialButton interestedInMenBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (interestedInMenBtn == null) {
                break missingId;
            }

            id = R.id.interestedInTv;
            TextView interestedInTv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (interestedInTv == null) {
                break missingId;
            }

            id = R.id.interestedInWomenBtn;
            MaterialButton interestedInWomenBtn = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (interestedInWomenBtn == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // This id is taken from a different R class than the others; the lookup still just
            // matches the integer id among the views below rootView.
            id = com.yalantis.ucrop.R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Only the nine child references the constructor accepts are kept; the other ten
            // looked-up views are left behind as locals.
            return new ProfileDetailsBinding((ScrollView) rootView, birthdayTv, cityTv, doneBtn,
                    firstnameEt, genderFemaleBtn, genderMaleBtn, interestedInBothBtn,
                    interestedInMenBtn, interestedInWomenBtn);
        }
        // Example: if every view up to genderMaleBtn exists but genderTv does not, id is
        // R.id.genderTv here and the message names it; views later in the order, such as the
        // guidelines, are never checked in that run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
