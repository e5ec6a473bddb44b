package billing

/** A Play Billing purchase (its JSON and signature are registered with the backend). */
typealias BillingPurchase = com.android.billingclient.api.Purchase
