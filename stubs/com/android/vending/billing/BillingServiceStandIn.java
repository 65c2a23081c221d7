package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play billing service (an outside service). It answers unpaid: it owns nothing
 * and sells nothing. Only a test's own call gives it an owned item or lets one purchase through.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final ArrayList<String> mOwnedPurchaseData = new ArrayList<>();
    private PendingIntent mBuyIntent;

    /** For a test: the item with this product id is owned from now on. */
    public void giveOwnedItem(String productId) {
        mOwnedPurchaseData.add("{\"productId\":\"" + productId + "\"}");
    }

    /** For a test: the next buy request is answered with this intent. */
    public void letPurchaseThrough(PendingIntent buyIntent) {
        mBuyIntent = buyIntent;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwnedPurchaseData));
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", mBuyIntent == null ? RESULT_ITEM_UNAVAILABLE : RESULT_OK);
        bundle.putParcelable("BUY_INTENT", mBuyIntent);
        mBuyIntent = null;
        return bundle;
    }
}
