/*
 * Handles Graph API responses for four callers, chosen by the kind passed with the captured
 * target. Kind 0 routes on the RequestGraph's own kind: value 10 fills the album list, and any
 * other value updates the picture-type screen with a total photo count, a preview image and a
 * click listener. Kind 1 deletes the captured reports' files, kind 2 passes the response to
 * DeviceAuthDialog, and any other kind shows a page of photos and keeps the request for the next
 * page. The fragment branches change nothing once their fragment is no longer active.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.login.DeviceAuthDialog;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelFacebookAlbum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.UtilsKt;
import app.util.LocationPermissions;
import app.util.ClickThrottle;
import logging.Logger2;
import photopicker.AlbumAdapter;
import photopicker.AlbumListFragment;
import photopicker.OpenPicturesClick;
import photopicker.PhotoAdapter;
import photopicker.PhotoListFragment;
import photopicker.PickPictureTypeFragment;
import reports.ErrorReport;
import requests.RequestGraph;
import storage.ReportFiles;

// Request callback whose behaviour is chosen by kind; target holds the captured object.
public final class RequestCompletionHandler implements GraphRequest.Callback {
    public final int kind;
    public final Object target;

    public RequestCompletionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompleted(StreamLoadedEvent response) {
        switch (this.kind) {
            case 0:
                RequestGraph requestGraph = (RequestGraph) this.target;
                k8.a_2.g(response, "response");
                // With a null RequestGraph this branch does nothing, and the response is never
                // read.
                if (requestGraph != null) {
                    JSONObject jSONObject = response.graphObject;
                    Object obj = requestGraph.target;
                    int i = requestGraph.kind;
                    // This kind is the RequestGraph's field, not this handler's. Value 10 selects
                    // AlbumListFragment, and every other value selects PickPictureTypeFragment.
                    if (i != 10) {
                        PickPictureTypeFragment pickPictureTypeFragment = (PickPictureTypeFragment) obj;
                        fc.i_2<Object>[] properties = PickPictureTypeFragment.bindingProperties;
                        k8.a_2.g(pickPictureTypeFragment, "this$0");
                        FacebookRequestError facebookRequestError = response.error;
                        // Parsing and UI updates need no error, a JSON body and an active
                        // fragment. If any of these is missing, only the error logging further
                        // down can run.
                        if (facebookRequestError == null && jSONObject != null && UtilsKt.isFragmentActive(pickPictureTypeFragment)) {
                            // The album container is only shown from the second response on
                            if (pickPictureTypeFragment.fetchingPhotos) {
                                pickPictureTypeFragment.getBinding().facebookAlbumContainer.setVisibility(0);
                            }
                            // fetchingPhotos is set only inside this success branch, so a failed
                            // response does not count toward showing the container.
                            pickPictureTypeFragment.fetchingPhotos = true;
                            ModelFacebookAlbum modelFacebookAlbum = LocationPermissions.instance.getGson().f(jSONObject.toString(), ModelFacebookAlbum.class);
                            // The later reads of element 0 depend on this non-empty check.
                            if (modelFacebookAlbum != null && (true ^ modelFacebookAlbum.getAlbums().getData().isEmpty())) {
                                Iterator it = modelFacebookAlbum.getAlbums().getData().iterator();
                                // Sums count over all albums; for example, albums with 12 and 30
                                // photos give 42.
                                int i3 = 0;
                                while (it.hasNext()) {
                                    i3 += ((ModelFacebookAlbum.AlbumData) it.next()).getCount();
                                }
                                // The sum is added to photoOffset rather than assigned, so the
                                // total grows with each successful response: 42 after the first,
                                // and 84 if the same albums arrive again.
                                pickPictureTypeFragment.photoOffset = i3 + pickPictureTypeFragment.photoOffset;
                                TextView textView = pickPictureTypeFragment.getBinding().photoCountTv;
                                int i4 = pickPictureTypeFragment.photoOffset;
                                Object[] objArr = {Integer.valueOf(i4)};
                                Context context = pickPictureTypeFragment.getContext();
                                k8.a_2.d(context);
                                // photoOffset picks the plural form and is also the format
                                // argument, so the shown number and its wording always match.
                                String quantityString = context.getResources().getQuantityString(R.plurals.activity_pick_picture_count, i4, Arrays.copyOf(objArr, objArr.length));
                                k8.a_2.e(quantityString, "resources.getQuantityStr\u2026d, quantity, *formatArgs)");
                                textView.setText(quantityString);
                                // The preview comes from the first photo of the first album only.
                                ModelFacebookAlbum.AlbumData.Photos photos = ((ModelFacebookAlbum.AlbumData) modelFacebookAlbum.getAlbums().getData().get(0)).getPhotos();
                                List<ModelFacebookAlbum.AlbumData.Photos.PhotoData> data;
                                ModelFacebookAlbum.AlbumData.Photos.PhotoData photoData;
                                String source;
                                // Image loading is skipped when the first album has no photos
                                // object, no data list, a null first entry or a null source.
                                if (!(photos == null || (data = photos.getData()) == null || (photoData = (ModelFacebookAlbum.AlbumData.Photos.PhotoData) data.get(0)) == null || (source = photoData.getSource()) == null)) {
                                    ImageView imageView = pickPictureTypeFragment.getBinding().facebookPictureIv;
                                    k8.a_2.e(imageView, "binding.facebookPictureIv");
                                    r2.d_2 imageLoader = s3.b_2.d(imageView.getContext());
                                    b3.h_2.a_2 imageRequestBuilder = new b3.h_2.a_2(imageView.getContext());
                                    imageRequestBuilder.d(false);
                                    imageRequestBuilder.c = source;
                                    imageRequestBuilder.g(imageView);
                                    imageLoader.a(imageRequestBuilder.b());
                                }
                                View albumContainer = pickPictureTypeFragment.getBinding().facebookAlbumContainer;
                                k8.a_2.e(albumContainer, "binding.facebookAlbumContainer");
                                // setOnClickListener replaces any earlier listener, so each
                                // successful response installs a fresh OpenPicturesClick wrapped
                                // in ClickThrottle with 200 ms.
                                albumContainer.setOnClickListener(new ClickThrottle(200L, new OpenPicturesClick(pickPictureTypeFragment)));
                            }
                        }
                        // This check sits outside the success branch, so errors are logged even
                        // when the fragment is no longer active.
                        FacebookRequestError facebookRequestError2 = response.error;
                        if (facebookRequestError2 != null) {
                            Logger2.instance.log(facebookRequestError2.n, null, new Object[0]);
                        }
                    } else {
                        AlbumListFragment albumListFragment = (AlbumListFragment) obj;
                        fc.i_2<Object>[] properties = AlbumListFragment.propertyRefs;
                        k8.a_2.g(albumListFragment, "this$0");
                        // The list is made visible even when the response has no JSON body, and
                        // then it keeps whatever albums it already held.
                        if (UtilsKt.isFragmentActive(albumListFragment)) {
                            albumListFragment.getBinding().loadingView.c();
                            albumListFragment.getBinding().albumList.setVisibility(0);
                            if (jSONObject != null) {
                                ModelFacebookAlbum modelFacebookAlbum2 = LocationPermissions.instance.getGson().f(jSONObject.toString(), ModelFacebookAlbum.class);
                                AlbumAdapter albumAdapter = albumListFragment.adapter;
                                k8.a_2.d(albumAdapter);
                                k8.a_2.d(modelFacebookAlbum2);
                                List<ModelFacebookAlbum.AlbumData> data2 = modelFacebookAlbum2.getAlbums().getData();
                                k8.a_2.g(data2, "data");
                                // The adapter's albums are replaced, not appended, so only this
                                // response's albums are shown.
                                albumAdapter.albums.clear();
                                albumAdapter.albums.addAll(data2);
                                albumAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                return;
            case 1:
                List<ErrorReport> list = (ArrayList) this.target;
                k8.a_2.g(list, "$validReports");
                k8.a_2.g(response, "response");
                try {
                    // Nothing is deleted when the response carries an error. getBoolean throws
                    // JSONException when success is absent or not a boolean, and the empty catch
                    // then leaves every file in place.
                    if (response.error == null) {
                        JSONObject jSONObject2 = response.jsonObject;
                        if (k8.a_2.a(jSONObject2 == null ? null : Boolean.valueOf(jSONObject2.getBoolean("success")), Boolean.TRUE)) {
                            // The whole captured list is deleted by file name, and no report is
                            // checked against the response individually.
                            for (ErrorReport report : list) {
                                ReportFiles.delete(report.fileName);
                            }
                        }
                    }
                } catch (JSONException unused) {
                }
                return;
            case 2:
                DeviceAuthDialog dialog = (DeviceAuthDialog) this.target;
                DeviceAuthDialog.u(dialog, response);
                return;
            default:
                PhotoListFragment photoListFragment = (PhotoListFragment) this.target;
                PhotoListFragment.Companion companion = PhotoListFragment.Companion;
                k8.a_2.g(photoListFragment, "this$0");
                k8.a_2.g(response, "response");
                if (UtilsKt.isFragmentActive(photoListFragment)) {
                    photoListFragment.getBinding().loadingView.c();
                    // This branch reads response.jsonObject, whereas kind 0 reads graphObject.
                    JSONObject jSONObject5 = response.jsonObject;
                    if (jSONObject5 != null) {
                        // The next-page request is stored before any parsing, so it is kept even
                        // if the steps below throw. It replaces the previous request on every
                        // response that has a body.
                        photoListFragment.graphRequest = response.pagedRequest(StreamLoadedEvent.Direction.NEXT);
                        ModelFacebookAlbum.AlbumData.Photos photos2 = LocationPermissions.instance.getGson().f(jSONObject5.toString(), ModelFacebookAlbum.AlbumData.Photos.class);
                        PhotoAdapter photoAdapter = photoListFragment.adapter;
                        k8.a_2.d(photoAdapter);
                        k8.a_2.d(photos2);
                        List<ModelFacebookAlbum.AlbumData.Photos.PhotoData> data3 = photos2.getData();
                        k8.a_2.g(data3, "data");
                        // Clearing before addAll makes each page replace the shown photos instead
                        // of extending them.
                        photoAdapter.photos.clear();
                        photoAdapter.photos.addAll(data3);
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                return;
        }
    }
}
