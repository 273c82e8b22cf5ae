package com.qualazo.android.sdk.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * The product details answer of BbtGameManager.queryGoogleSkuV5.
 */
public interface QueryGoogleSkuV5Listener {
    void onResult(Boolean status, List<ProductDetails> skuList, String errorMessage);
}
