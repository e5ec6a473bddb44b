/*
 * Sets up the GoogleMap shown on another user's profile once it is ready. The map is handed to
 * OtherProfileFragment, limited to zoom gestures and set to zoom level 15. When the fragment's
 * dejavu record is still valid, its encounters are drawn. Nothing happens if the map fragment is
 * no longer active.
 */
package app.profile.other;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import app.core.CommonExtensionsKt;

import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.ui.profile.other.OtherProfileFragment;

import app.ui.hyper.TransparentTouchMapFragment;

import io.realm.RealmObject;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileMapReadyCallback implements OnMapReadyCallback {
  public final TransparentTouchMapFragment this_apply;
  public final OtherProfileFragment fragment;

  public ProfileMapReadyCallback(TransparentTouchMapFragment apply, OtherProfileFragment fragment) {
    this_apply = apply;
    this.fragment = fragment;
  }

  @Override
  public final void onMapReady(GoogleMap googleMap) {
    OtherProfileFragment fragment = this.fragment;
    TransparentTouchMapFragment mapFragment = this.this_apply;

    kotlin.reflect.KProperty<Object>[] properties = null;
    Intrinsics.checkNotNullParameter(mapFragment, "$this_apply");
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    Intrinsics.checkNotNullParameter(googleMap, "map");

    if (CommonExtensionsKt.isActiveFragment(mapFragment)) {
      fragment.setGoogleMap(googleMap);

      UiSettings uiSettings = googleMap.getUiSettings();
      if (uiSettings != null) {
        // Every gesture is switched off first and zoom switched back on after; the reverse order
        // would leave zoom disabled as well.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
      }

      // The map is read back from the fragment instead of using the parameter, so this relies on
      // setGoogleMap having stored it; checkNotNull throws otherwise.
      GoogleMap currentMap = fragment.getGoogleMap();
      Intrinsics.checkNotNull(currentMap);
      // moveCamera jumps straight to the zoom level with no animation.
      currentMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

      ModelHyperDejavu currentDejavu = fragment.getDejavu();
      // showOnMap runs only for a non-null dejavu for which RealmObject.isValid returns true.
      if ((currentDejavu == null ? false : RealmObject.isValid(currentDejavu))) {
        ModelHyperDejavu dejavu = fragment.getDejavu();
        Intrinsics.checkNotNull(dejavu);

        fragment.renderEncounters(dejavu);
      }
    }
  }
}
