/*
 * Stand-in for Google Play's record of the purchases it issued (the Play Developer API a backend
 * asks to verify a purchase token), because Play's servers cannot be reached here. The billing
 * stand-in (com.android.billingclient.api.BillingClient) records each purchase it issues; the
 * backend stand-in accepts a purchase transaction only for a token recorded here. The two run in
 * one JVM but in different class loaders (the app's inside Robolectric's sandbox), so the record
 * is a map kept in the JVM's system properties, which both loaders share.
 */
package stubs.billing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayPurchases {

    private PlayPurchases() {}

    @SuppressWarnings("unchecked")
    private static Map<String, String> issued() {
        return (Map<String, String>) System.getProperties().computeIfAbsent("stubs.billing.issued", k -> new ConcurrentHashMap<String, String>());
    }

    /** Records that Play issued the purchase token for the product. */
    public static void issue(String token, String productId) {
        issued().put(token, productId);
    }

    /** The product Play issued the token for, or null for a token Play never issued. */
    public static String product(String token) {
        return token == null ? null : issued().get(token);
    }
}
