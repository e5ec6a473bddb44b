/*
 * Holds typed references to the views of a form whose root is a ScrollView, so callers can reach
 * its text inputs, toggle buttons and done button without repeated lookups. The static bind method
 * looks up each required child ID in a fixed order and stops at the first one that resolves to
 * null. Otherwise it passes every found view to the constructor, which stores the exposed views in
 * public final fields. getRoot returns the ScrollView the binding was made from, and no field
 * changes after construction, so a binding stays tied to one view tree.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.R;
import viewutil.ViewFinder;

public final class BirthdayFormBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, kept as the ScrollView it was cast to; getRoot hands
   * back this instance on every call.
   */
  @NonNull
  public final ScrollView root;

  /**
   * Wrapper layout around birthdayTv; habitationTil plays the same role for habitationTv.
   */
  @NonNull
  public final TextInputLayout birthdayTil;

  @NonNull
  public final TextInputEditText birthdayTv;

  @NonNull
  public final Button doneBtn;

  @NonNull
  public final TextInputEditText firstnameEt;

  @NonNull
  public final Button genderFemaleBtn;

  @NonNull
  public final Button genderMaleBtn;

  @NonNull
  public final TextInputLayout habitationTil;

  @NonNull
  public final TextInputEditText habitationTv;

  @NonNull
  public final Button interestedInBothBtn;

  @NonNull
  public final Button interestedInMenBtn;

  @NonNull
  public final Button interestedInWomenBtn;

  public BirthdayFormBinding(@NonNull ScrollView root, @NonNull TextInputLayout birthdayTil,
      @NonNull TextInputEditText birthdayTv, @NonNull ConstraintLayout constraintLayout,
      @NonNull Button doneBtn, @NonNull TextInputEditText firstnameEt,
      @NonNull TextInputLayout firstnameTil, @NonNull MaterialButtonToggleGroup genderBtnGroup,
      @NonNull Button genderFemaleBtn, @NonNull Button genderMaleBtn, @NonNull TextView genderTv,
      @NonNull TextInputLayout habitationTil, @NonNull TextInputEditText habitationTv,
      @NonNull Button interestedInBothBtn,
      @NonNull MaterialButtonToggleGroup interestedInBtnGroup, @NonNull Button interestedInMenBtn,
      @NonNull TextView interestedInTv, @NonNull Button interestedInWomenBtn,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.root = root;
    this.birthdayTil = birthdayTil;
    this.birthdayTv = birthdayTv;
    this.doneBtn = doneBtn;
    this.firstnameEt = firstnameEt;
    this.genderFemaleBtn = genderFemaleBtn;
    this.genderMaleBtn = genderMaleBtn;
    this.habitationTil = habitationTil;
    this.habitationTv = habitationTv;
    this.interestedInBothBtn = interestedInBothBtn;
    this.interestedInMenBtn = interestedInMenBtn;
    this.interestedInWomenBtn = interestedInWomenBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  /**
   * rootView must be the inflated form itself, not a parent of it. It is cast to ScrollView only
   * after all nineteen child lookups succeed, so a wrong root type fails with ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public static BirthdayFormBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below it; reaching
    // the return inside the block means all nineteen views were found.
    missingId: {
      // id is set before each lookup so that after a break it still names the view that failed.
      // For example, if doneBtn is absent, id holds R.id.doneBtn when control reaches the throw.
      // If both doneBtn and genderTv are absent, only doneBtn is reported, because it is checked
      // fourth and genderTv tenth.
      id = R.id.birthdayTil;
      TextInputLayout birthdayTil = ViewFinder.findView(rootView, id);
      if (birthdayTil == null) {
        break missingId;
      }

      id = R.id.birthdayTv;
      TextInputEditText birthdayTv = ViewFinder.findView(rootView, id);
      if (birthdayTv == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewFinder.findView(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.doneBtn;
      Button doneBtn = ViewFinder.findView(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.firstnameEt;
      TextInputEditText firstnameEt = ViewFinder.findView(rootView, id);
      if (firstnameEt == null) {
        break missingId;
      }

      id = R.id.firstnameTil;
      TextInputLayout firstnameTil = ViewFinder.findView(rootView, id);
      if (firstnameTil == null) {
        break missingId;
      }

      id = R.id.genderBtnGroup;
      MaterialButtonToggleGroup genderBtnGroup = ViewFinder.findView(rootView, id);
      if (genderBtnGroup == null) {
        break missingId;
      }

      id = R.id.genderFemaleBtn;
      Button genderFemaleBtn = ViewFinder.findView(rootView, id);
      if (genderFemaleBtn == null) {
        break missingId;
      }

      id = R.id.genderMaleBtn;
      Button genderMaleBtn = ViewFinder.findView(rootView, id);
      if (genderMaleBtn == null) {
        break missingId;
      }

      id = R.id.genderTv;
      TextView genderTv = ViewFinder.findView(rootView, id);
      if (genderTv == null) {
        break missingId;
      }

      id = R.id.habitationTil;
      TextInputLayout habitationTil = ViewFinder.findView(rootView, id);
      if (habitationTil == null) {
        break missingId;
      }

      id = R.id.habitationTv;
      TextInputEditText habitationTv = ViewFinder.findView(rootView, id);
      if (habitationTv == null) {
        break missingId;
      }

      id = R.id.interestedInBothBtn;
      Button interestedInBothBtn = ViewFinder.findView(rootView, id);
      if (interestedInBothBtn == null) {
        break missingId;
      }

      id = R.id.interestedInBtnGroup;
      MaterialButtonToggleGroup interestedInBtnGroup = ViewFinder.findView(rootView, id);
      if (interestedInBtnGroup == null) {
        break missingId;
      }

      id = R.id.interestedInMenBtn;
      Button interestedInMenBtn = ViewFinder.findView(rootView, id);
      if (interestedInMenBtn == null) {
        break missingId;
      }

      id = R.id.interestedInTv;
      TextView interestedInTv = ViewFinder.findView(rootView, id);
      if (interestedInTv == null) {
        break missingId;
      }

      id = R.id.interestedInWomenBtn;
      Button interestedInWomenBtn = ViewFinder.findView(rootView, id);
      if (interestedInWomenBtn == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewFinder.findView(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewFinder.findView(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // The constructor receives the root first and then the found views in its declared parameter
      // order, which matches the lookup order above.
      return new BirthdayFormBinding((ScrollView) rootView, birthdayTil, birthdayTv,
          constraintLayout, doneBtn, firstnameEt, firstnameTil, genderBtnGroup, genderFemaleBtn,
          genderMaleBtn, genderTv, habitationTil, habitationTv, interestedInBothBtn,
          interestedInBtnGroup, interestedInMenBtn, interestedInTv, interestedInWomenBtn, textView,
          textView2);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, so the message points at the exact view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a partly filled binding, so a binding's fields are never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
