// Stands in for Google Play Billing's BillingClient. There is no Play store here, so it answers
// "unpaid": it lists the products asked for (one ProductDetails each, without prices), finds no
// purchase, and ends every billing flow as not paid (USER_CANCELED). Only a test can change that,
// through the static hooks purchaseMaker, ownedPurchases and featuresSupported below; by default
// they make nothing and every feature is supported.
// Every answer is posted on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /**
     * Test hook: makes the purchase a billing flow ends with. Null (the default) ends every flow
     * USER_CANCELED; a maker returning null does the same.
     */
    public static PurchaseMaker purchaseMaker;

    /**
     * What the Play account owns: empty unless a test adds a purchase or purchaseMaker made one.
     * queryPurchasesAsync lists it; consuming removes a purchase, acknowledging marks it.
     */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<>());

    /** Test hook: false stands for a Play store too old for any feature asked of isFeatureSupported. */
    public static boolean featuresSupported = true;

    /** Test hook type, see purchaseMaker. */
    public interface PurchaseMaker {
        Purchase make(String productId, String productType, String obfuscatedAccountId, String obfuscatedProfileId);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(featuresSupported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        boolean subs = ProductType.SUBS.equals(params.productType);
        List<Purchase> owned = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.isSubscription() == subs) {
                    owned.add(purchase);
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        PurchaseMaker maker = purchaseMaker;
        Purchase purchase = maker == null ? null : maker.make(details.getProductId(), details.getProductType(),
                params.obfuscatedAccountId, params.obfuscatedProfileId);
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            ownedPurchases.add(purchase);
            List<Purchase> bought = new ArrayList<>(Collections.singletonList(purchase));
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase owned = findOwned(params.purchaseToken);
        if (owned != null) {
            ownedPurchases.remove(owned);
        }
        int code = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase owned = findOwned(params.purchaseToken);
        if (owned != null) {
            ownedPurchases.set(ownedPurchases.indexOf(owned), owned.acknowledged());
        }
        int code = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    private static Purchase findOwned(String purchaseToken) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
