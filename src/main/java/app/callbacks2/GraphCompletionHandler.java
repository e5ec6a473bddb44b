/*
 * Routes one graph response to one of four handlers picked by variant: 0 deletes a stored
 * instrument report once the server confirms it, 1 hands the response to the device login dialog,
 * 2 prepends a "Photos of Me" album to an album list, and any other value adds a page of photos to
 * a running count. Each branch casts target without checking, so the object given to the
 * constructor must have the type its variant expects or a ClassCastException is thrown.
 */
package app.callbacks2;

import android.content.Context;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentUtility;
import com.facebook.login.DeviceAuthDialog;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelFacebookAlbum;

import app.facebookpicture.AlbumListAdapter;
import app.facebookpicture.PickPictureAlbumFragment;
import app.facebookpicture.PickPictureTypeFragment;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;
import app.core.UtilsKt;

/**
 * Shared graph request callback; {@code variant} selects which target handles the response.
 */
public final class GraphCompletionHandler implements GraphRequest.Callback {
    public final int variant;
    public final Object target;

    public GraphCompletionHandler(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        int kind = this.variant;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    PickPictureTypeFragment pickPictureTypeFragment = (PickPictureTypeFragment) this.target;
                    KProperty<Object>[] delegatedProperties = PickPictureTypeFragment.delegatedProperties;
                    Intrinsics.checkNotNullParameter(pickPictureTypeFragment, "this$0");
                    // Responses that arrive after the fragment is no longer active are dropped
                    // without touching its views.
                    if (UtilsKt.isActiveFragment(pickPictureTypeFragment)) {
                        // The first response after loadingPhotos was false leaves the content
                        // layout as it is; because the flag is set to true right after, every
                        // later response makes it visible.
                        if (pickPictureTypeFragment.loadingPhotos) {
                            pickPictureTypeFragment.getBinding().contentLayout.setVisibility(0);
                        }
                        pickPictureTypeFragment.loadingPhotos = true;
                        ModelFacebookAlbum.AlbumData.Photos photos = (ModelFacebookAlbum.AlbumData.Photos) AppUtils.getJsonParser().fromJson(ModelFacebookAlbum.AlbumData.Photos.class, graphResponse.getRawResponse());
                        if (photos != null) {
                            int previousOffset = pickPictureTypeFragment.photoOffset;
                            // The offset accumulates across pages: with an offset of 25 and a
                            // reply holding 25 photos it becomes 50. A reply that does not parse
                            // leaves it unchanged, but the count text below is still refreshed.
                            pickPictureTypeFragment.photoOffset = photos.getData().size() + previousOffset;
                        }
                        TextView textView = pickPictureTypeFragment.getBinding().countText;
                        int photoCount = pickPictureTypeFragment.photoOffset;
                        Object[] formatArgs = {Integer.valueOf(photoCount)};
                        Context context = pickPictureTypeFragment.getContext();
                        Intrinsics.checkNotNull(context);
                        // photoCount both selects the plural form and is formatted into the text,
                        // so 1 and 50 can read differently; a fragment with no context makes the
                        // check above throw.
                        String quantityString = context.getResources().getQuantityString(R.plurals.activity_pick_picture_count, photoCount, Arrays.copyOf(formatArgs, 1));
                        Intrinsics.checkNotNullExpressionValue(quantityString, "resources.getQuantityStr…d, quantity, *formatArgs)");
                        textView.setText(quantityString);
                        return;
                    }
                    return;
                }
                PickPictureAlbumFragment pickPictureAlbumFragment = (PickPictureAlbumFragment) this.target;
                KProperty<Object>[] delegatedProperties2 = PickPictureAlbumFragment.delegatedProperties;
                Intrinsics.checkNotNullParameter(pickPictureAlbumFragment, "this$0");
                if (UtilsKt.isActiveFragment(pickPictureAlbumFragment)) {
                    // The progress bar is swapped for the list whether or not the reply holds any
                    // photos.
                    pickPictureAlbumFragment.getBinding().progressBar.hide();
                    pickPictureAlbumFragment.getBinding().recyclerView.setVisibility(0);
                    ModelFacebookAlbum.AlbumData.Photos photos2 = (ModelFacebookAlbum.AlbumData.Photos) AppUtils.getJsonParser().fromJson(ModelFacebookAlbum.AlbumData.Photos.class, graphResponse.getRawResponse());
                    if (photos2 != null) {
                        if (!photos2.getData().isEmpty()) {
                            // The album takes its photo count from the parsed page and wraps the
                            // page itself, so the adapter can show it like any other album.
                            ModelFacebookAlbum.AlbumData albumData = new ModelFacebookAlbum.AlbumData(0L, photos2.getData().size(), "Photos of Me", null, photos2, 9, null);
                            AlbumListAdapter albumListAdapter = pickPictureAlbumFragment.albumAdapter;
                            Intrinsics.checkNotNull(albumListAdapter);
                            // Inserting at index 0 and notifying only that position puts the new
                            // album first and leaves the existing rows in place; the adapter must
                            // already exist or the check above throws.
                            albumListAdapter.albums.add(0, albumData);
                            albumListAdapter.notifyItemInserted(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            DeviceAuthDialog.onGraphResponse((DeviceAuthDialog) this.target, graphResponse);
            return;
        }
        InstrumentData instrumentData = (InstrumentData) this.target;
        Intrinsics.checkNotNullParameter(instrumentData, "$instrumentData");
        try {
            // The report file is deleted only when there is no error and the JSON holds a boolean
            // "success" that is true; a missing body gives null, which never equals TRUE.
            if (graphResponse.getError() == null) {
                JSONObject jsonObject = graphResponse.getJsonObject();
                // A missing or non-boolean "success" makes getBoolean throw JSONException, which
                // is swallowed, so the file is kept.
                if (Intrinsics.areEqual(jsonObject == null ? null : Boolean.valueOf(jsonObject.getBoolean("success")), Boolean.TRUE)) {
                    InstrumentUtility.deleteFile(instrumentData.filename);
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
