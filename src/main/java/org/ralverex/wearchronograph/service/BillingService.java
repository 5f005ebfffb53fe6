/*
 * Wraps the Play Billing client for one-time in-app items and keeps the set of owned SKUs. Owned
 * SKUs are loaded from default shared preferences at construction, so isNotPurchased answers
 * before the billing connection is up. Once the connection reports OK, past purchases are queried.
 * Both that query and the client's purchase-update listener feed purchases through handlePurchases
 * and then write the owned list back to preferences. Purchases and history reloads are ignored
 * while no connection is set.
 */
package org.ralverex.wearchronograph.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingService {
    public interface OnPurchasingListener {
        void onPurchase();

        void onError();
    }

    private final String TAG = "Billing v4";
    private final BillingClient billingClient;
    /**
     * Owned SKUs without duplicates. This is the only list that is persisted.
     */
    private final ArrayList<String> purchasedItems = new ArrayList<>();
    /**
     * SKUs whose payment is still pending. They count as owned for isNotPurchased but are kept
     * only in memory.
     */
    private final ArrayList<String> pendingItems = new ArrayList<>();
    private final ArrayList<String> orderIds = new ArrayList<>();
    /**
     * Set only by the connection callbacks and done. It gates reloadHistory and purchaseItem.
     */
    private boolean initialized = false;
    private final Context mCtx;
    private final String ITEMS_KEY = "purchased_items";

    public BillingService(Context ctx) {
        mCtx = ctx;
        try {
            // The stored value is the SKUs joined with a trailing comma, and String.split drops
            // trailing empty entries. For example, "a,b," becomes [a, b].
            Collections.addAll(purchasedItems, PreferenceManager.getDefaultSharedPreferences(mCtx).getString(ITEMS_KEY, "").split(","));
            Log.i(TAG, "prefs: " + purchasedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called by the client on every purchase update, including ones started by purchaseItem.
        // It merges the purchases, then saves them.
        billingClient = BillingClient.newBuilder(ctx).enablePendingPurchases().setListener((billingResult, list) -> {
            handlePurchases(list, billingResult.getResponseCode());
            storePurchases();
        }).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initialized = true;
                    reloadHistory();
                } else {
                    Log.w(TAG, "API: failed " + result.getResponseCode());
                    initialized = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                initialized = false;
            }
        });
    }

    public boolean isReady() {
        return true;
    }

    public void done() {
        if (billingClient != null) {
            billingClient.endConnection();
            initialized = false;
        }
    }

    private void handlePurchase(Purchase purchase, int rc) {
        Log.i(TAG, "Purchase: " + purchase.getOrderId() + ", " + purchase.getSkus() + "; "
                + purchase.getPurchaseState() + ", " + purchase.isAcknowledged() + " "
                + ",rc=" + rc);
        // A purchased item that has not yet been acknowledged is acknowledged here. The result is
        // only logged.
        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
            if (!purchase.isAcknowledged()) {
                Log.i(TAG, "item acknowledging ");
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        billingResult -> Log.i(TAG, "item acknowledged " + billingResult));
            }
            List<String> skus = purchase.getSkus();
            Log.i(TAG, "purchased: " + skus);
            for (int i = 0; i < skus.size(); i++) {
                final String sku = skus.get(i);
                if (!purchasedItems.contains(sku)) {
                    Log.i(TAG, "item added: " + sku);
                    purchasedItems.add(sku);

                }
            }
        }
        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)) {
            List<String> skus = purchase.getSkus();
            Log.i(TAG, "pending: " + skus);
            for (int i = 0; i < skus.size(); i++) {
                final String sku = skus.get(i);
                if (!pendingItems.contains(sku)) {
                    Log.i(TAG, "item added: " + sku);
                    pendingItems.add(sku);
                }
            }
        }

        // Order ids are collected for every purchase, whatever its state.
        if (!orderIds.contains(purchase.getOrderId())) {
            orderIds.add(purchase.getOrderId());
        }
    }

    private void handlePurchases(List<Purchase> purchases, int rc) {
        Log.i(TAG, "list of purchases: " + (purchases != null ? purchases.size() : "0"));
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    handlePurchase(purchase, rc);
                }
            }
        }
    }

    /**
     * Rewrites the whole list each time, in the same trailing-comma format the constructor parses.
     */
    private void storePurchases() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < purchasedItems.size(); i++) {
            sb.append(purchasedItems.get(i)).append(",");
        }

        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(mCtx).edit();
        sp.putString(ITEMS_KEY, sb.toString());
        sp.apply();
    }

    public void reloadHistory() {
        Log.i(TAG, "reloadHistory...");
        // Returns silently before setup succeeds, but onBillingSetupFinished calls it again on
        // success.
        if (!initialized) return;
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            handlePurchases(list, 0);
            storePurchases();
        });
    }

    public void purchaseItem(Activity ctx, String item, OnPurchasingListener listener) {
        if (!initialized) return;
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(item))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // Each returned SKU gets its own billing flow. onPurchase means only that a flow was
        // launched. The actual result arrives later through the purchase listener set in the
        // constructor, and an empty or null details list reports onError.
        billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
            boolean purchased = false;
            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    Log.w(TAG, "purchasing item: " + skuDetailsList.get(i));
                    billingClient.launchBillingFlow(ctx, BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(i))
                            .build());
                }
                purchased = true;
            }
            if (listener != null) {
                if (purchased) {
                    listener.onPurchase();
                } else {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Returns false when the SKU is either owned or pending.
     */
    public boolean isNotPurchased(String item) {
        return !purchasedItems.contains(item) && !pendingItems.contains(item);
    }
}
