package com.galtaren.webapp.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the store lists it, read from the JSON of getSkuDetails' "DETAILS_LIST".
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    /** The store's formatted price, currency included. */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
