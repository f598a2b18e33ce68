/*
 * Reads productId, price and title from one catalogue JSON entry; absent fields become empty
 * strings, and the item type is supplied by the query that fetched it.
 */
package com.telrerio.telrerioSDK.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store's catalogue lists it.
 */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mPrice;
    String mTitle;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
}
