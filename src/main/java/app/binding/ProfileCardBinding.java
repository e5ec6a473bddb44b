/*
 * Binds an already inflated profile card view rather than inflating one. It gathers the action and
 * like buttons, four like-icon images, the likes, note, note-type and reply-speed texts, a test
 * image, and a nested NewlyMetBinding for the header. bind walks the required IDs in a fixed order
 * and throws with the resource name of the first missing one, so which error appears depends on
 * that order. The header child is found first and handed to NewlyMetBinding.bind before the
 * remaining lookups run. getRoot returns the ConstraintLayout root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.imageview.ShapeableImageView;

import de.tallator.bibflirt.R;

import ui.RootBinding;
import util.ViewUtils;

public final class ProfileCardBinding implements RootBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button actionBtn;

  /**
   * A nested binding built from the child with ID header, not a plain view.
   */
  @NonNull
  public final NewlyMetBinding header;

  @NonNull
  public final Button likeBtn;

  /**
   * likeIcon0, likeIcon1, likeIcon2 and likeIconMe come from the IDs likeIv0, likeIv1, likeIv2 and
   * likeIvMe.
   */
  @NonNull
  public final ShapeableImageView likeIcon0;

  @NonNull
  public final ShapeableImageView likeIcon1;

  @NonNull
  public final ShapeableImageView likeIcon2;

  @NonNull
  public final ShapeableImageView likeIconMe;

  @NonNull
  public final TextView likes;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView noteType;

  @NonNull
  public final TextView replySpeed;

  @NonNull
  public final ImageView testImage;

  public ProfileCardBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionBtn,
      @NonNull NewlyMetBinding header, @NonNull Button likeBtn,
      @NonNull ShapeableImageView likeIcon0, @NonNull ShapeableImageView likeIcon1,
      @NonNull ShapeableImageView likeIcon2, @NonNull ShapeableImageView likeIconMe,
      @NonNull TextView likes, @NonNull TextView note, @NonNull TextView noteType,
      @NonNull TextView replySpeed, @NonNull ImageView testImage) {
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.header = header;
    this.likeBtn = likeBtn;
    this.likeIcon0 = likeIcon0;
    this.likeIcon1 = likeIcon1;
    this.likeIcon2 = likeIcon2;
    this.likeIconMe = likeIconMe;
    this.likes = likes;
    this.note = note;
    this.noteType = noteType;
    this.replySpeed = replySpeed;
    this.testImage = testImage;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last ID tried, so breaking out of this block reports exactly that view;
    // reaching the return means all sixteen IDs were found.
    missingId: {
      id = R.id.actionBtn;
      Button actionBtn = (Button) ViewUtils.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      // Both guidelines must be present for bind to succeed; a missing guideline_end is reported
      // before guideline_start.
      id = R.id.guideline_end;
      Guideline guidelineEnd = (Guideline) ViewUtils.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = (Guideline) ViewUtils.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.header;
      // Looked up without a cast; NewlyMetBinding.bind receives it as a plain View.
      View headerView = ViewUtils.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // This nested bind runs before the like views are checked, so if it throws, that exception
      // surfaces ahead of any missing-ID error for likeBtn onward.
      NewlyMetBinding header = NewlyMetBinding.bind(headerView);

      id = R.id.likeBtn;
      Button likeBtn = (Button) ViewUtils.findChildViewById(rootView, id);
      if (likeBtn == null) {
        break missingId;
      }

      id = R.id.likeIv0;
      ShapeableImageView likeIcon0 = (ShapeableImageView) ViewUtils.findChildViewById(rootView, id);
      if (likeIcon0 == null) {
        break missingId;
      }

      id = R.id.likeIv1;
      ShapeableImageView likeIcon1 = (ShapeableImageView) ViewUtils.findChildViewById(rootView, id);
      if (likeIcon1 == null) {
        break missingId;
      }

      id = R.id.likeIv2;
      ShapeableImageView likeIcon2 = (ShapeableImageView) ViewUtils.findChildViewById(rootView, id);
      if (likeIcon2 == null) {
        break missingId;
      }

      id = R.id.likeIvMe;
      ShapeableImageView likeIconMe = (ShapeableImageView) ViewUtils.findChildViewById(rootView, id);
      if (likeIconMe == null) {
        break missingId;
      }

      id = R.id.likesTv;
      TextView likes = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (likes == null) {
        break missingId;
      }

      id = R.id.noteTv;
      TextView note = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.noteTypeTv;
      TextView noteType = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (noteType == null) {
        break missingId;
      }

      // progress and space must also exist; a layout lacking either fails at that ID.
      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewUtils.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.replySpeedTv;
      TextView replySpeed = (TextView) ViewUtils.findChildViewById(rootView, id);
      if (replySpeed == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = (Space) ViewUtils.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.testIv;
      ImageView testImage = (ImageView) ViewUtils.findChildViewById(rootView, id);
      if (testImage == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout comes last, so a wrong root type surfaces as
      // ClassCastException only after every ID resolved.
      return new ProfileCardBinding((ConstraintLayout) rootView, actionBtn, header, likeBtn,
          likeIcon0, likeIcon1, likeIcon2, likeIconMe, likes, note, noteType, replySpeed,
          testImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
