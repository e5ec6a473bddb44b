/*
 * Handles Graph API responses, with the behaviour chosen by a class id fixed at construction; the
 * target object is read differently for each id. Id 0 copies token fields into a
 * TokenManager.RefreshResult. Id 1 deletes uploaded ANR report files after a successful upload.
 * Any other id appends the next page of album photos to a PickPicturePhotosFragment's adapter.
 */
package app.callbacks4;

import com.facebook.GraphRequest;

import anr.AnrReportUploader;
import app.core.AppUtils;
import app.core.UtilsKt;
import app.facebookpicture.PickPicturePhotosFragment;
import app.facebookpicture.PictureListAdapter;
import fensatix.FensaTix;
import de.tallator.bibflirt.models.ModelFacebookAlbum;
import instrument.InstrumentFiles;
import reports.AnrReport;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphResponseHandler implements GraphRequest.Callback {
   public final int $r8$classId;
   /**
    * Target of the callback; its required type depends on $r8$classId, and a mismatch fails with
    * ClassCastException in onCompleted.
    */
   public final Object field;

   public GraphResponseHandler(Object target, int classId) {
      this.$r8$classId = classId;
      this.field = target;
   }

   @Override
   public final void onCompleted(com.facebook.GraphResponse response) {
      int classId = this.$r8$classId;
      Object target = this.field;
      // one class serves several callbacks, selected by the class id
      switch(classId) {
      case 0: {
         TokenManager.RefreshResult refreshResult = (TokenManager.RefreshResult)target;
         Intrinsics.checkNotNullParameter(refreshResult, "$refreshResult");
         JSONObject graphObject = response.getJsonObject();
         // Without a JSON body the result is left unchanged; otherwise missing keys fall back to
         // an empty string for access_token, 0 for the numeric fields and null for graph_domain.
         if (graphObject != null) {
            refreshResult.accessToken = graphObject.optString("access_token");
            refreshResult.expiresAt = graphObject.optInt("expires_at");
            refreshResult.expiresIn = graphObject.optInt("expires_in");
            refreshResult.dataAccessExpirationTime = graphObject.optLong("data_access_expiration_time");
            refreshResult.graphDomain = graphObject.optString("graph_domain", null);
         }
         break;
      }
      case 1: {
         List validReports = (List)target;
         // forces class initialization
         AtomicBoolean enabled = AnrReportUploader.enabled;
         // Once FensaTix has recorded a crash for the uploader, this callback does nothing.
         if (!FensaTix.isCrashed(AnrReportUploader.class)) {
            try {
               Intrinsics.checkNotNullParameter(validReports, "$validReports");
               try {
                  // Files are kept when the response carries an error or when success is not true.
                  if (response.getError() == null) {
                     JSONObject graphObject = response.getJsonObject();
                     // getBoolean throws JSONException when success is missing or not a boolean;
                     // the inner catch swallows it, so the files stay on disk and no crash is
                     // recorded.
                     if (kotlin.jvm.internal.Intrinsics.areEqual(graphObject != null ? Boolean.valueOf(graphObject.getBoolean("success")) : null,
                           Boolean.TRUE)) {
                        // uploaded reports are removed from disk
                        for (AnrReport report : (Iterable<AnrReport>)validReports) {
                           InstrumentFiles.deleteFile(report.fileName);
                        }
                     }
                  }
               } catch (JSONException e) {
               }
            } catch (Throwable e) {
               FensaTix.recordCrash(AnrReportUploader.class, e);
            }
         }
         break;
      }
      // Every class id other than 0 and 1 lands here.
      default: {
         PickPicturePhotosFragment fragment = (PickPicturePhotosFragment)target;
         Intrinsics.checkNotNullParameter(fragment, "this$0");
         // Cleared before any check, so another page can be requested even when the fragment is no
         // longer active or the body is empty.
         fragment.isLoading = false;
         JSONObject graphObject = response.getJsonObject();
         String json;
         if (graphObject != null) {
            json = graphObject.toString();
         } else {
            json = null;
         }

         if (UtilsKt.isActiveFragment(fragment) && json != null) {
            // Keeps the request for the next page so a later load continues where this response
            // ended.
            fragment.graphRequest = response.getRequestForPagedResults(com.facebook.GraphResponse.PagingDirection.NEXT);
            ModelFacebookAlbum.AlbumData.Photos photos = (ModelFacebookAlbum.AlbumData.Photos)AppUtils.getGson()
                  .e(ModelFacebookAlbum.AlbumData.Photos.class, json);
            PictureListAdapter adapter = fragment.photoAdapter;
            Intrinsics.checkNotNull(adapter);
            Intrinsics.checkNotNull(photos);
            List<ModelFacebookAlbum.AlbumData.Photos.PhotoData> data = photos.getData();
            Intrinsics.checkNotNullParameter(data, "data");
            // Appends after the existing items and passes the old size and the number added to
            // notifier.e; with 20 pictures shown and 10 received it passes (20, 10).
            int start = adapter.pictures.size();
            adapter.pictures.addAll(data);
            int count = data.size();
            adapter.notifier.e(start, count);
         }
         break;
      }
      }

   }
}
