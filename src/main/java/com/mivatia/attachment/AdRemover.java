/*
 * Records ownership of the "removefbads" in-app product in the preferences object passed in. The
 * constructor builds the billing helper and starts setup, and once setup succeeds it queries the
 * inventory for that product. The inventory callback and the purchase callback both set the
 * remove-ads flag. The purchase callback also shows a snackbar. Purchases begin in launchPurchase,
 * and the hosting activity must pass its results to handleActivityResult. The context is cast to
 * Activity for the purchase flow and the snackbar.
 */
package com.mivatia.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.mivatia.facebook.BillingHelper;
import com.mivatia.facebook.BillingResult;
import com.mivatia.facebook.Inventory;
import com.mivatia.facebook.Purchase;
import com.mivatia.facebooklite.R;

import java.util.ArrayList;

public class AdRemover {
    protected BillingHelper billingHelper;
    private Context context;
    private Settings.AppPreferences adStore;
    private BillingHelper.ConsumeFinishedListener consumeListener;
    private BillingHelper.PurchaseFinishedListener purchaseListener;
    private BillingHelper.QueryInventoryListener inventoryListener;

    public final String publicKey = "YOUR_BASE64_PUBLIC_KEY";

    public AdRemover(final Context context, Settings.AppPreferences adStore) {
        this.context = context;
        this.adStore = adStore;

        // The helper is created before the listeners because each listener reads the billingHelper
        // field when it runs.
        billingHelper = new BillingHelper(context, publicKey);
        try {
            consumeListener = new BillingHelper.ConsumeFinishedListener() {

            };

            purchaseListener = new BillingHelper.PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    // A null purchase returns here, so the flag stays as it was.
                    if (billingHelper == null || purchase == null) return;

                    // Only this product id sets the flag; a purchase of any other id shows
                    // nothing.
                    if (purchase.getSku().equals("removefbads")) {
                        adStore.setRemoveAds(true);
                        Snackbar.make(((Activity) context).findViewById(android.R.id.content),
                                context.getString(R.string.remove_ads_sussess),
                                Snackbar.LENGTH_SHORT).show();
                    }

                    if (result.isFailure()) {
                        return;
                    }
                }
            };

            inventoryListener = new BillingHelper.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
                    if (result.isFailure()) {
                        return;
                    }

                    // The flag is only ever set to true here and never cleared, so a missing
                    // purchase leaves an earlier true value in place.
                    if (inv.hasPurchase("removefbads")) {
                        adStore.setRemoveAds(true);
                    }
                }
            };

            // Setup finishes asynchronously, so the inventory query runs only from this callback,
            // and only when setup succeeds.
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }

                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add("removefbads");
                    billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
                }
            });
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Call this from the activity's onActivityResult so the helper can complete a purchase flow
     * started by launchPurchase.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exceptions from starting the flow are caught and ignored, so the caller gets no sign that it
     * failed.
     */
    public void launchPurchase(final String productId, final int REQUEST_CODE) {
        try {
            if (billingHelper != null) {
                billingHelper.flagEndAsync();
                billingHelper.launchPurchaseFlow((Activity) context, productId, REQUEST_CODE,
                        purchaseListener);
            }
        } catch (Exception exx) {
        }
    }
}
