/*
 * A stand-in for Google Play's billing service (the Play Store app's
 * "com.android.vending.billing.InAppBillingService", which the served Play Billing Library binds
 * to), because the Play Store is not installed on the host. It sells the products of
 * products.json (beside this file) as Play Console would list them, holds no purchases, and takes
 * no payments: every buy request is answered unpaid (BILLING_UNAVAILABLE, no payment method), so
 * nothing is ever bought or granted. The library hands calls to a local binder's interface as they
 * are, so this implements its interface (the AIDL methods under the library's own names):
 * zzy isBillingSupported, zzk/zzl getSkuDetails, zzi/zzj getPurchases, zzh getPurchaseHistory,
 * zzf/zzg getBuyIntent, zza/zze consumePurchase. Tests put it on the device (TestSupport.kt, deviceWithPlayStore).
 */
package stubs.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzac;
import com.google.android.gms.internal.play_billing.zzae;
import com.google.android.gms.internal.play_billing.zzag;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zzap;
import com.google.android.gms.internal.play_billing.zzy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class PlayBilling extends Binder implements zzan {
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

    private final JsonObject products;

    public PlayBilling() {
        try (InputStreamReader in = new InputStreamReader(PlayBilling.class.getResourceAsStream("products.json"), StandardCharsets.UTF_8)) {
            products = JsonParser.parseReader(in).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        attachInterface(this, "com.android.vending.billing.InAppBillingService");
    }

    @Override public IBinder asBinder() { return this; }

    private static Bundle response(int code, String message) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        b.putString("DEBUG_MESSAGE", message);
        return b;
    }

    /** isBillingSupported: in-app products and subscriptions. */
    @Override public int zzy(int apiVersion, String pkg, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override public int zzc(int apiVersion, String pkg, String type, Bundle extras) { return zzy(apiVersion, pkg, type); }

    /** getSkuDetails: the listed products of the asked type. */
    @Override public Bundle zzl(int apiVersion, String pkg, String type, Bundle skus, Bundle extras) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            JsonElement p = products.get(id);
            if (p == null || !type.equals(p.getAsJsonObject().get("type").getAsString())) continue;
            JsonObject d = p.getAsJsonObject().deepCopy();
            d.addProperty("productId", id);
            long micros = d.get("price_amount_micros").getAsLong();
            d.addProperty("price", String.format(java.util.Locale.GERMANY, "%.2f €", micros / 1e6));
            details.add(d.toString());
        }
        Bundle b = response(OK, "");
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override public Bundle zzk(int apiVersion, String pkg, String type, Bundle skus) { return zzl(apiVersion, pkg, type, skus, null); }

    /** getPurchases: none (nothing was ever paid). */
    @Override public Bundle zzj(int apiVersion, String pkg, String type, String token, Bundle extras) {
        Bundle b = response(OK, "");
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override public Bundle zzi(int apiVersion, String pkg, String type, String token) { return zzj(apiVersion, pkg, type, token, null); }

    @Override public Bundle zzh(int apiVersion, String pkg, String type, String token, Bundle extras) { return zzj(apiVersion, pkg, type, token, extras); }

    /** getBuyIntent: answered unpaid. */
    @Override public Bundle zzg(int apiVersion, String pkg, String sku, String type, String payload, Bundle extras) {
        return response(BILLING_UNAVAILABLE, "No payment method: the billing stand-in takes no payments.");
    }

    @Override public Bundle zzf(int apiVersion, String pkg, String sku, String type, String payload) { return zzg(apiVersion, pkg, sku, type, payload, null); }

    /** consumePurchase: there is nothing to consume. */
    @Override public int zza(int apiVersion, String pkg, String token) { return ITEM_NOT_OWNED; }

    @Override public Bundle zze(int apiVersion, String pkg, String token, Bundle extras) { return response(ITEM_NOT_OWNED, "Not owned."); }

    /** Other services of the Play Store (acknowledgement, billing config, alternative billing): unavailable. */
    @Override public Bundle zzd(int apiVersion, String pkg, String s, Bundle extras) { return response(BILLING_UNAVAILABLE, "Not offered."); }
    @Override public void zzm(int v, String pkg, Bundle b, zzy cb) { throw new UnsupportedOperationException(); }
    @Override public void zzn(int v, String pkg, Bundle b, zzaa cb) { throw new UnsupportedOperationException(); }
    @Override public void zzo(int v, String pkg, Bundle b, zzac cb) { throw new UnsupportedOperationException(); }
    @Override public void zzp(int v, String pkg, Bundle b, zzae cb) { throw new UnsupportedOperationException(); }
    @Override public void zzq(int v, String pkg, Bundle b, zzag cb) { throw new UnsupportedOperationException(); }
    @Override public void zzr(int v, String pkg, Bundle b, zzai cb) { throw new UnsupportedOperationException(); }
    @Override public void zzs(int v, String pkg, Bundle b, zzak cb) { throw new UnsupportedOperationException(); }
    @Override public void zzt(int v, String pkg, Bundle b, zzap cb) { throw new UnsupportedOperationException(); }
}
