package com.quavavia.themorninggloryalarm;

/**
 * Receives the billing results that InternetManager reports.
 */
public interface IPurchaseFeatures {
    void onEnableRestore(boolean enable);

    void onPurchaseSuccess();

    void onPurchaseError(String message);
}
