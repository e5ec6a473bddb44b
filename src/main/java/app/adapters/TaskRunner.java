/*
 * Single Runnable whose caseIndex chooses one of six deferred jobs, each taking its receiver from
 * target and its input from argument. The jobs refresh an access token, track an EditText, upload
 * an app-indexing view tree when its MD5 hash changes, query in-app SKU details, process an
 * Intent, or complete a TaskCompletionSource with a Firebase messaging result. Callers must pair
 * caseIndex with objects of the types that case casts to, or run throws ClassCastException. Cases
 * 1 to 3 sit behind FensaTix crash guards.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import app.billing.BillingHelper;
import app.fensatix.FensaTix;
import app.shake.AppIndexingUploader;
import app.tasks.IntentProcessor;
import app.text.TextCharsets;
import app.views.TextViewTracker;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class TaskRunner implements Runnable {

    /**
     * Any value other than 0 to 4 falls through to the Firebase messaging job.
     */
    public final int caseIndex;
    public final Object target;
    public final Object argument;

    /**
     * The index comes last, after the two objects that the chosen case will cast.
     */
    public TaskRunner(Object target, Object argument, int i) {
        this.caseIndex = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                AccessTokenRefresher refresher = (AccessTokenRefresher) this.target;
                AccessToken.a_2 tokenCallback = (AccessToken.a_2) this.argument;
                Intrinsics.checkNotNullParameter(refresher, "this$0");
                refresher.refresh(tokenCallback);
                return;
            case 1:
                View view = (View) this.target;
                TextViewTracker tracker = (TextViewTracker) this.argument;
                TextViewTracker.Companion trackerCompanion = TextViewTracker.Companion;
                // While FensaTix reports TextViewTracker as crashing, this does nothing.
                // Throwables raised inside go to FensaTix and are not rethrown.
                if (FensaTix.isCrashing(TextViewTracker.class)) {
                    return;
                }
                try {
                    Intrinsics.checkNotNullParameter(view, "$view");
                    Intrinsics.checkNotNullParameter(tracker, "this$0");
                    // Views that are not EditText are ignored without error.
                    if (view instanceof EditText) {
                        tracker.track(view);
                    }
                    return;
                } catch (Throwable throwable) {
                    FensaTix.handleThrowable(throwable, TextViewTracker.class);
                    return;
                }
            case 2:
                String tree = (String) this.target;
                AppIndexingUploader uploader = (AppIndexingUploader) this.argument;
                AppIndexingUploader.Companion uploaderCompanion = AppIndexingUploader.Companion;
                if (FensaTix.isCrashing(AppIndexingUploader.class)) {
                    return;
                }
                try {
                    Intrinsics.checkNotNullParameter(tree, "$tree");
                    Intrinsics.checkNotNullParameter(uploader, "this$0");
                    Charset charset = TextCharsets.defaultCharset;
                    // The bytes are taken in TextCharsets.defaultCharset, so the hash depends on
                    // that charset.
                    byte[] bytes = tree.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
                    String treeHash = null;
                    // If MD5 is unavailable, treeHash stays null and the check below then sends
                    // the tree on every run.
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        Intrinsics.checkNotNullExpressionValue(messageDigest, "hash");
                        messageDigest.update(bytes);
                        byte[] digest = messageDigest.digest();
                        StringBuilder sb = new StringBuilder();
                        Intrinsics.checkNotNullExpressionValue(digest, "digest");
                        // Each byte becomes two lowercase hex digits, high nibble first, so 16
                        // digest bytes give 32 characters. For example, byte 0xA3 (-93) gives "a"
                        // then "3"; the & 15 strips the sign bits that the shift carries for
                        // negative bytes.
                        for (byte b : digest) {
                            sb.append(Integer.toHexString((b >> 4) & 15));
                            sb.append(Integer.toHexString((b >> 0) & 15));
                        }
                        String hex = sb.toString();
                        Intrinsics.checkNotNullExpressionValue(hex, "builder.toString()");
                        treeHash = hex;
                    } catch (NoSuchAlgorithmException ignored) {
                    }
                    AccessToken accessToken = AccessToken.q.b();
                    // Only send the view tree again when its hash differs from the previous one.
                    if (treeHash == null || !Intrinsics.areEqual(treeHash, uploader.previousDigest)) {
                        AppIndexingUploader.Companion uploaderCompanion2 = AppIndexingUploader.Companion;
                        FacebookSdk facebookSdk = FacebookSdk.INSTANCE;
                        uploader.sendRequest(AppIndexingUploader.Companion.buildRequest(tree, accessToken, FacebookSdk.getApplicationId(), "app_indexing"), treeHash);
                        return;
                    }
                    return;
                } catch (Throwable error) {
                    FensaTix.handleThrowable(error, AppIndexingUploader.class);
                    return;
                }
            case 3:
                BillingHelper billingHelper = (BillingHelper) this.target;
                Runnable queryPurchaseHistoryRunnable = (Runnable) this.argument;
                BillingHelper.Companion billingCompanion = BillingHelper.Companion;
                if (FensaTix.isCrashing(BillingHelper.class)) {
                    return;
                }
                try {
                    Intrinsics.checkNotNullParameter(billingHelper, "this$0");
                    Intrinsics.checkNotNullParameter(queryPurchaseHistoryRunnable, "$queryPurchaseHistoryRunnable");
                    // purchaseSkus is copied into a new ArrayList, so later changes to that
                    // collection do not alter the list passed to the query.
                    billingHelper.querySkuDetails("inapp", new ArrayList<>(billingHelper.purchaseSkus), queryPurchaseHistoryRunnable);
                    return;
                } catch (Throwable failure) {
                    FensaTix.handleThrowable(failure, BillingHelper.class);
                    return;
                }
            // This case has no FensaTix guard, so exceptions reach the thread running this
            // task.
            case 4:
                ((IntentProcessor) this.target).process((Intent) this.argument);
                return;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                com.google.firebase.messaging.a_2 messagingState = FirebaseMessaging.l;
                // A null target throws here, outside the try, so that failure is not passed to the
                // completion source.
                Objects.requireNonNull(firebaseMessaging);
                try {
                    // Any Exception from a() completes the task with a failure instead of escaping
                    // run; Errors still propagate.
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
        }
    }
}
