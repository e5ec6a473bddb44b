/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 7.1.1),
 * because the Play Store app that the real client binds to is not on this host (a payment
 * service). It connects at once, answers product (SKU) queries from the catalogue that
 * stubs/billing/products.json holds (product id, type, title, price, as the Play Console would),
 * owns no purchases, and answers every purchase unpaid: launchBillingFlow returns
 * BILLING_UNAVAILABLE and tells the PurchasesUpdatedListener so, as the library does when Play
 * refuses a buy intent. Only a test may set it to paid, through {@link #testPurchase}; a purchase
 * answered so is recorded as issued by Play (stubs.billing.PlayPurchases). The library's data classes (SkuDetails, Purchase, BillingResult, the
 * params) stay the real ones; the build leaves the library's own BillingClient and its nested
 * classes out (tools/android-res.py). Only the members the app calls (app/billing/BillingHelper.kt
 * and billing-ktx's suspend wrappers) are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Unset, every purchase is answered unpaid. Set only by tests: the purchase Play answers for the product bought. */
    public static volatile Function<SkuDetails, Purchase> testPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects at once; the listener hears so on the main thread, as from the Play Store's service. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return disconnected();
        return FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported");
    }

    /** The catalogue's products of the asked type among the asked ids; unknown ids are left out, as Play does. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/stubs/billing/products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (p.getString("type").equals(params.getSkuType()) && params.getSkusList().contains(p.getString("productId"))) {
                    found.add(new SkuDetails(p.toString()));
                }
            }
        } catch (Exception e) {
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, "catalogue unreadable: " + e), null);
            return;
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /** Nothing is ever bought here, so nothing is owned. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(ready ? result(BillingResponseCode.OK, "") : disconnected(), new ArrayList<>());
    }

    /** Every purchase is answered unpaid: the flow is refused and the purchases listener told so. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        Function<SkuDetails, Purchase> paid = testPurchase;
        if (paid != null) {
            Purchase p = paid.apply((SkuDetails) params.zzg().get(0));
            stubs.billing.PlayPurchases.issue(p.getPurchaseToken(), p.getSkus().get(0));
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), new ArrayList<>(List.of(p))));
            return result(BillingResponseCode.OK, "");
        }
        BillingResult unpaid = result(BillingResponseCode.BILLING_UNAVAILABLE, "No payment on this host: the purchase was not made.");
        main.post(() -> listener.onPurchasesUpdated(unpaid, null));
        return unpaid;
    }

    /** OK for a purchase Play issued, else not owned. */
    private BillingResult owned(String token) {
        return !ready ? disconnected() : stubs.billing.PlayPurchases.product(token) != null
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(owned(params.getPurchaseToken()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(owned(params.getPurchaseToken()), params.getPurchaseToken());
    }
}
