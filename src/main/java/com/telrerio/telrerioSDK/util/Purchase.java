/*
 * Parses the store's purchase JSON once, at construction, and keeps the raw text beside the fields
 * read from it. A missing orderId, productId or purchaseToken becomes an empty string through
 * optString, so only malformed JSON throws. The item type comes from the caller, not from the
 * JSON.
 */
package com.telrerio.telrerioSDK.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the store reports it: the purchase JSON, kept as received, and its signature.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
