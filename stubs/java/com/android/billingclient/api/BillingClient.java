// Stand-in for Google Play Billing's BillingClient (Play Store billing, not available here). The
// store knows a product only by the id and type it is asked for, and every purchase flow answers
// unpaid: "user canceled", no purchase. Nothing in the program can make it answer paid: only test
// code, by setting the private flag paidForTests itself. A paid purchase stays
// owned, in memory, until it is consumed. Answers come on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Never set by the program; only tests set it, by reflection. */
    private static volatile boolean paidForTests = false;
    private static final List<Owned> owned = new ArrayList<Owned>();
    private static final AtomicInteger orders = new AtomicInteger();

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases, which does nothing
         * here; the Play Billing Library's build() throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always answers OK on the next main-loop turn and onBillingServiceDisconnected is never
     * called, unlike the library, whose connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        // After this, startConnection works again here, whereas the library's client can't be
        // reused once its connection is ended.
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                try {
                    // Every requested id gets details, titled with the id itself and with no
                    // price, whereas the library leaves out ids the store doesn't know.
                    for (String sku : params.skus) {
                        JSONObject json = new JSONObject();
                        json.put("productId", sku);
                        json.put("type", params.type);
                        json.put("title", sku);
                        details.add(new SkuDetails(json.toString()));
                    }
                } catch (JSONException e) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), null);
                    return;
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Starts the purchase; its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no SkuDetails");
        }
        // The activity is unused and no purchase screen appears; the library opens Google Play's
        // purchase UI at this point.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!paidForTests) {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user canceled"), null);
                    return;
                }
                String sku = params.skuDetails.getSku();
                synchronized (owned) {
                    for (Owned item : owned) {
                        if (item.purchase.getSkus().contains(sku)) {
                            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, sku + " is owned"), null);
                            return;
                        }
                    }
                }
                try {
                    int n = orders.incrementAndGet();
                    JSONObject json = new JSONObject();
                    json.put("orderId", "GPA.standin-" + n);
                    json.put("packageName", context.getPackageName());
                    json.put("productId", sku);
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("purchaseState", 0);
                    json.put("purchaseToken", context.getPackageName() + "." + sku + "." + n);
                    json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                    json.put("acknowledged", false);
                    Purchase purchase = new Purchase(json.toString(), "");
                    synchronized (owned) {
                        owned.add(new Owned(purchase, params.skuDetails.getType()));
                    }
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(purchase);
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                } catch (JSONException e) {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.toString()), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), params.purchaseToken);
                    return;
                }
                synchronized (owned) {
                    for (Owned item : owned) {
                        if (item.purchase.getPurchaseToken().equals(params.purchaseToken)) {
                            owned.remove(item);
                            listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                            return;
                        }
                    }
                }
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> purchases = new ArrayList<Purchase>();
                synchronized (owned) {
                    for (Owned item : owned) {
                        if (item.type.equals(skuType)) {
                            purchases.add(item.purchase);
                        }
                    }
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static final class Owned {
        final Purchase purchase;
        final String type;

        Owned(Purchase purchase, String type) {
            this.purchase = purchase;
            this.type = type;
        }
    }
}
