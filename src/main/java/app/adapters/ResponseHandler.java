/*
 * Implements one GraphRequest callback whose body is picked by kind, and each case casts the owner
 * object to a different type. Kind 0 logs debug messages found in the response and then forwards
 * it to a wrapped callback. Kind 1 acts on a list of reports when the server answers with success.
 * Kind 2 inserts a "Photos of Me" album at the top of an album list, and any other kind updates a
 * photo count in a picker fragment. The two fragment cases return early when the fragment's view
 * is not available, so a response that arrives after the view is gone changes nothing.
 */
package app.adapters;

import android.content.Context;
import android.widget.TextView;

import com.facebook.GraphRequest;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelFacebookAlbum;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import photopicker.AlbumAdapter;
import photopicker.AlbumListFragment;
import photopicker.PickPictureTypeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.LocationPermissions;
import app.util.UtilsKt;

public final class ResponseHandler implements GraphRequest.Callback {

    public final Object owner;

    // Selects which of the merged callback bodies runs.
    public final int kind;

    public ResponseHandler(final Object o, final int kind) {
        this.kind = kind;
        this.owner = o;
    }

    @Override
    public final void onCompleted(final y response) {
        switch (this.kind) {
            case 0: {
                final GraphRequest.Callback $finalCallback = (GraphRequest.Callback)this.owner;
                Intrinsics.checkNotNullParameter((Object)response, "response");
                JSONObject optJSONObject;
                // Each step tolerates a missing part. No body in d, no "__debug__" object or no
                // "messages" array all leave jsonArray null and skip straight to forwarding.
                if (response.d == null) {
                    optJSONObject = null;
                }
                else {
                    optJSONObject = response.d.optJSONObject("__debug__");
                }
                JSONArray jsonArray;
                if (optJSONObject == null) {
                    jsonArray = null;
                }
                else {
                    jsonArray = optJSONObject.optJSONArray("messages");
                }
                if (jsonArray != null) {
                    final int length = jsonArray.length();
                    if (length > 0) {
                        // The do-while, guarded by length > 0, visits indexes 0 to length - 1 once
                        // each, with n always one ahead of i.
                        int i = 0;
                        do {
                            final int n = i + 1;
                            final JSONObject optJSONObject2 = jsonArray.optJSONObject(i);
                            String optString;
                            // optJSONObject gives null for an entry that is not a JSON object. For
                            // an object, optString gives an empty string rather than null when a
                            // key is absent, so the null check below skips only non-object
                            // entries.
                            if (optJSONObject2 == null) {
                                optString = null;
                            }
                            else {
                                optString = optJSONObject2.optString("message");
                            }
                            String optString2;
                            if (optJSONObject2 == null) {
                                optString2 = null;
                            }
                            else {
                                optString2 = optJSONObject2.optString("type");
                            }
                            String optString3;
                            if (optJSONObject2 == null) {
                                optString3 = null;
                            }
                            else {
                                optString3 = optJSONObject2.optString("link");
                            }
                            if (optString != null && optString2 != null) {
                                b0_2 level;
                                // Any type other than exactly "warning", including an empty one,
                                // is logged at info level.
                                if (Intrinsics.areEqual(optString2, "warning")) {
                                    level = b0_2.GRAPH_API_DEBUG_WARNING;
                                }
                                else {
                                    level = b0_2.GRAPH_API_DEBUG_INFO;
                                }
                                if (!com.facebook.internal.e0_2.D(optString3)) {
                                    // For an entry with message "m", type "warning" and link "u",
                                    // the logged line is "m Link: u" at warning level, provided
                                    // e0_2.D("u") is false.
                                    optString = optString + " Link: " + optString3;
                                }
                                com.facebook.internal.x_2.e.b(level, "GraphRequest", optString);
                            }
                            if (n >= length) {
                                break;
                            }
                            i = n;
                        } while (true);
                    }
                }
                // Forwarding happens after logging, and a null wrapped callback is allowed.
                if ($finalCallback != null) {
                    $finalCallback.onCompleted(response);
                }
                return;
            }
            case 2: {
                final AlbumListFragment albumListFragment = (AlbumListFragment)this.owner;
                final fc.i_2<Object>[] $$delegatedProperties = AlbumListFragment.propertyRefs;
                Intrinsics.checkNotNullParameter((Object)albumListFragment, "this$0");
                Intrinsics.checkNotNullParameter((Object)response, "response");
                if (!UtilsKt.isViewAvailable(albumListFragment)) {
                    return;
                }
                // The loading and content views are updated before parsing, so they change even
                // when the response holds no photos.
                albumListFragment.getBinding7().loadingView.c();
                albumListFragment.getBinding7().contentView.setVisibility(0);
                final ModelFacebookAlbum.AlbumData.Photos photos = LocationPermissions.instance.getGson()
                        .f(response.c, ModelFacebookAlbum.AlbumData.Photos.class);
                // A null parse result or an empty data list adds no album.
                if (photos == null || photos.getData().isEmpty()) {
                    return;
                }
                final int size = photos.getData().size();
                // The album's count is the number of photos in this single response; the other
                // arguments are passed as they stand.
                final ModelFacebookAlbum.AlbumData albumData = new ModelFacebookAlbum.AlbumData(0L, size, "Photos of Me", null, photos, 9, null);
                final AlbumAdapter adapter = albumListFragment.adapter;
                // Throws if the fragment's adapter is still null when the response arrives.
                Intrinsics.checkNotNull((Object)adapter);
                // The new album goes in at index 0, and the following call passes position 0 and
                // count 1 to adapter.f_4.e.
                adapter.albums.add(0, albumData);
                adapter.f_4.e(0, 1);
                return;
            }
            case 1: {
                final List list = (List)this.owner;
                Intrinsics.checkNotNullParameter((Object)list, "$validReports");
                Intrinsics.checkNotNullParameter((Object)response, "response");
                try {
                    Boolean success = null;
                    // Reports are handled only when response.e is null and response.f holds
                    // "success" equal to true. A missing f leaves success null, and null fails the
                    // comparison.
                    if (response.e == null) {
                        final JSONObject f = response.f;
                        if (f != null) {
                            // getBoolean throws JSONException when the key is absent or is not a
                            // boolean. The catch below swallows the exception, so such a response
                            // passes nothing on for any report.
                            success = f.getBoolean("success");
                        }
                        if (Intrinsics.areEqual(success, true)) {
                            final Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                // Each report's a field is passed to f4.e_2.a, in list order.
                                f4.e_2.a(((f4.b_2)iterator.next()).a);
                            }
                        }
                    }
                }
                catch (JSONException ex) {}
                return;
            }
            default: {
                final PickPictureTypeFragment pickPictureTypeFragment = (PickPictureTypeFragment)this.owner;
                final fc.i_2<Object>[] $$delegatedProperties2 = PickPictureTypeFragment.bindingProperties;
                Intrinsics.checkNotNullParameter((Object)pickPictureTypeFragment, "this$0");
                Intrinsics.checkNotNullParameter((Object)response, "response");
                if (!UtilsKt.isViewAvailable(pickPictureTypeFragment)) {
                    return;
                }
                // The first response only sets fetchingPhotos. The facebook view is made visible
                // from the second response on, because the check reads the flag before it is set.
                if (pickPictureTypeFragment.fetchingPhotos) {
                    pickPictureTypeFragment.getBinding28().facebookView.setVisibility(0);
                }
                pickPictureTypeFragment.fetchingPhotos = true;
                final ModelFacebookAlbum.AlbumData.Photos photos2 = LocationPermissions.instance.getGson()
                        .f(response.c, ModelFacebookAlbum.AlbumData.Photos.class);
                if (photos2 != null) {
                    // photoOffset accumulates across responses: after 25 photos, a response with
                    // 10 more makes it 35. A failed parse leaves the offset unchanged, but the
                    // text below is still refreshed.
                    pickPictureTypeFragment.photoOffset += photos2.getData().size();
                }
                final TextView c3 = pickPictureTypeFragment.getBinding28().countText;
                final int photoOffset = pickPictureTypeFragment.photoOffset;
                final Object[] copy = { photoOffset };
                final Context context = pickPictureTypeFragment.getContext();
                // Throws if the fragment has no Context, for example once it is detached.
                Intrinsics.checkNotNull((Object)context);
                // photoOffset serves both as the quantity that picks the plural form and as the
                // single format argument.
                c3.setText((CharSequence)context.getResources().getQuantityString(R.plurals.activity_pick_picture_count, photoOffset, Arrays.copyOf(copy, copy.length)));
                return;
            }
        }
    }
}
