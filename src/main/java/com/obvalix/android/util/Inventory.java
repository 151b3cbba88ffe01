/*
 * Keeps a store query's answers in two maps keyed by product id: product details and purchases
 * reported as owned. The package-private add methods fill them, and a later add for the same id
 * replaces the earlier one; the getters return null for an id never added.
 */
package com.obvalix.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store said is owned, and the details of the products asked about.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a new list each call, so callers can change it without touching the map; it is
        // empty when no purchase was added.
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.mSku, details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
