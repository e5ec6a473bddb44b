/*
 * Binds two SquaredImageViews where the first is itself the root, so getRoot returns firstImage
 * and there is no separate container.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import de.tallator.bibflirt.ui.common.SquaredImageView;

/** ViewBinding with two SquaredImageViews, the first being the root. */
public final class SquaredImagePairBinding implements ViewBinding {
  public final SquaredImageView firstImage;

  /**
   * secondImage can be reached only through this field, not through getRoot.
   */
  public final SquaredImageView secondImage;

  public SquaredImagePairBinding(SquaredImageView firstImage,
      SquaredImageView secondImage) {
    this.firstImage = firstImage;
    this.secondImage = secondImage;
  }

  @Override
  public View getRoot() {
    return firstImage;
  }
}
