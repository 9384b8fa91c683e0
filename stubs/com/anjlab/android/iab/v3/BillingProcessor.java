// Stand-in for the in-app billing library (no store here). It answers unpaid: nothing is owned,
// there is no store listing, and a purchase reports through onBillingError that billing is
// unavailable. Only a test's own call to setTestPurchase marks a product as paid for; then a
// purchase reports it through onProductPurchased and isPurchased answers true until it is consumed.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    /** The store's answer when billing can't be reached. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> paid = new HashSet<>();
    private static final Set<String> owned = new HashSet<>();

    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** For tests only: marks a product as paid for (and owned), or takes the mark away. */
    public static void setTestPurchase(String productId, boolean isPaid) {
        if (isPaid) {
            paid.add(productId);
            owned.add(productId);
        } else {
            paid.remove(productId);
            owned.remove(productId);
        }
    }

    /** Tells the handler, on the main thread as the service connection would, that billing is ready. */
    public void initialize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        if (!paid.contains(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return false;
        }
        owned.add(productId);
        handler.onProductPurchased(productId, new TransactionDetails());
        return true;
    }

    public boolean consumePurchase(String productId) {
        return owned.remove(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIdList) {
        return null;
    }

    public void release() {
    }
}
