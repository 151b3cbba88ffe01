/*
 * Parses a product's JSON once, in the constructor, keeping its productId and price strings;
 * malformed text or a missing key throws JSONException, so no half-filled object is made.
 */
package com.obvalix.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the store.
 */
public class SkuDetails {

    final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
