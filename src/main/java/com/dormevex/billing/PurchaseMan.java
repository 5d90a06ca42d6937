/*
 * Runs a one-time Google Play purchase that turns ads off, from connection through to
 * acknowledgment. The static startPurchase makes a fresh instance, shows a blocking progress
 * dialog and connects a BillingClient. Each billing callback is re-posted to the main thread
 * through mHandler before it touches dialogs or state. Once setup succeeds, owned purchases are
 * checked first. An owned product is acknowledged or reported, and otherwise its details are
 * loaded and offered in a confirm dialog that launches the billing flow. Every path ends in
 * finish, which dismisses the dialog, ends the connection and clears both fields, so no other step
 * of that instance may run after it.
 */
package com.dormevex.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dormevex.ads.AdPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves a single purchase attempt; the listeners it registers hold the references
 * that keep it alive between asynchronous steps.
 */
public class PurchaseMan {

    /**
     * Built in startPurchase and set to null by finish, so it is only valid between connection and
     * teardown.
     */
    private BillingClient mClient;
    private Activity mParentActivity;
    /**
     * Shown while the client connects and while an acknowledgment runs; finish nulls it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Product id read from a string resource; it is matched against both owned purchases and the
     * queried product details.
     */
    private String mTargetProduct = "";
    /**
     * Bound to the main looper; every billing callback posts its work here so toasts, dialogs and
     * state changes happen on the UI thread.
     */
    private Handler mHandler = null;

    /**
     * Always true; callers can use it to decide whether to offer the purchase at all.
     */
    public static final boolean isPurchaseEnabled() {
        return true;
    }

    /**
     * Private so that instances are only created through the static startPurchase, which starts
     * the flow at once.
     */
    private PurchaseMan(Activity parent) {

        mParentActivity = parent;
        mProgressDialog = new ProgressDialog(mParentActivity);
        mProgressDialog.setMessage(parent.getString(R.string.msg_purchase_loading));
        // Not cancelable, so the user cannot dismiss it while the asynchronous steps are still
        // running.
        mProgressDialog.setCancelable(false);
        mTargetProduct = parent.getString(R.string.app_purchase_item_remove_ads);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entry point; each call starts a separate attempt with its own client and dialogs.
     */
    public static void startPurchase(Activity activity) {
        PurchaseMan obj = new PurchaseMan(activity);
        obj.startPurchase();
    }

    private void startPurchase() {

        // Shown before connecting; it is dismissed either by finish or when the user presses
        // Continue in the confirm dialog.
        mProgressDialog.show();

        this.mClient = BillingClient.newBuilder(mParentActivity)
                .setListener(
                        new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                                           @Nullable List<Purchase> purchases) {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PurchaseMan.this.onPurchasesUpdated(billingResult, purchases);
                                    }
                                });
                            }
                        }
                ).enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans()
                        .build()
                ).build();

        // Connection is asynchronous; the rest of the flow only starts from the setup callback.
        mClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    PurchaseMan.this.finish(R.string.msg_purchase_error);
                                } else {
                                    // Ownership is checked before the product is offered, so an
                                    // item already bought is acknowledged or reported instead of
                                    // being sold again.
                                    queryPurchasedHistory(mTargetProduct);
                                }
                            }
                        });
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                }
        );
    }

    /**
     * A msgId of 0 tears down silently with no toast. Called at each terminal step; afterwards
     * mProgressDialog and mClient are null.
     */
    private void finish(int msgId)
    {
        if (msgId != 0) {
            Toast.makeText(this.mParentActivity, this.mParentActivity.getString(msgId), Toast.LENGTH_LONG).show();
        }
        if (this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
        this.mProgressDialog = null;

        if (this.mClient != null) {
            this.mClient.endConnection();
        }
        this.mClient = null;
    }

    /**
     * Requests details for the single INAPP product; only the first returned entry is checked, and
     * it must carry the same id.
     */
    private void queryItemDetails(String targetItem)
    {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(targetItem)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        // Create the query parameters
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull QueryProductDetailsResult queryProductDetailsResult) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    PurchaseMan.this.finish(R.string.msg_purchase_error);
                                    return;
                                }

                                // Process the result.
                                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                                // An empty list or an entry with a different id, for example when
                                // the product isn't configured for the app, ends with
                                // msg_purchase_unavailable.
                                if (productDetailsList != null && productDetailsList.size() != 0) {
                                    final ProductDetails details = productDetailsList.get(0);
                                    if (details.getProductId().equals(targetItem)) {
                                        showPurchaseDialog(details);
                                        return;
                                    }
                                }
                                PurchaseMan.this.finish(R.string.msg_purchase_unavailable);
                            }
                        });
                    }
                }
        );
    }

    private void showPurchaseDialog(final ProductDetails details)
    {
        // The format resource receives the title as its first argument and the description as its
        // second.
        String message = String.format(
                mParentActivity.getString(R.string.format_purchase_confirm),
                details.getTitle(),
                details.getDescription());

        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);

        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The progress dialog is cleared before Play's purchase screen appears; the
                // outcome arrives later through onPurchasesUpdated.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailParamsList = new ArrayList<>();

                productDetailParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()
                );
                // Launch the billing flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailParamsList)
                        .build();

                // The returned result is not inspected; success, cancellation and errors all reach
                // the PurchasesUpdatedListener.
                mClient.launchBillingFlow(mParentActivity, billingFlowParams);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing 0 ends the session without a toast, since the user cancelled on purpose.
                PurchaseMan.this.finish(0);
            }
        });
        // Only the two buttons can close the dialog, and each one leads to a next step.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Scans the INAPP purchases the account currently owns for the target id, then falls through
     * to queryItemDetails when no usable purchase is found.
     */
    private void queryPurchasedHistory(String targetItem) {

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build();
        mClient.queryPurchasesAsync(
                params,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Trace: a purchase listing the target that is PURCHASED and
                                // acknowledged turns ads off and ends with already_purchased. If
                                // it is PURCHASED but unacknowledged, it is acknowledged. If it is
                                // PENDING, the scan moves on to the next purchase. With no match
                                // at all, the product details are queried.
                                for (final Purchase purchase: purchases) {
                                    List<String> idList = purchase.getProducts();
                                    for (String id: idList)
                                    {
                                        if (id.equals(targetItem)) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                if (!purchase.isAcknowledged()) {
                                                    acknowledgePurchase(purchase);
                                                } else {
                                                    PurchaseMan.this.setAdsEnabled(false);
                                                    PurchaseMan.this.finish(R.string.msg_purchase_already_purchased);
                                                }
                                                return;
                                            }
                                            // Leaves only the inner id loop; the outer loop keeps
                                            // scanning the remaining purchases.
                                            break;
                                        }
                                    }
                                }
                                queryItemDetails(targetItem);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Persists the ad setting through AdPreferences, using the parent activity as the context.
     */
    private void setAdsEnabled(boolean enabled)
    {
        AdPreferences.setAdsEnabled(this.mParentActivity, enabled);
    }

    /**
     * Runs on the main thread via mHandler. An OK result acts on each purchase, ITEM_ALREADY_OWNED
     * counts as owning the product, and cancellation and other codes only end the session.
     */
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {

            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (final Purchase purchase: purchases) {
                        // PURCHASED goes on to acknowledgment. Purchase states other than
                        // PURCHASED and PENDING are ignored.
                        switch (purchase.getPurchaseState()) {

                            case Purchase.PurchaseState.PURCHASED:
                                acknowledgePurchase(purchase);
                                break;

                            case Purchase.PurchaseState.PENDING:
                                // Ends this session; if the payment completes later, a following
                                // startPurchase finds the purchase PURCHASED but unacknowledged
                                // and acknowledges it then.
                                finish(R.string.msg_purchase_pending);
                                break;

                            default:
                                break;
                        }
                    }
                }
                return;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                setAdsEnabled(false);
                finish(R.string.msg_purchase_already_purchased);
                return;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                finish(R.string.msg_purchase_canceled);
                return;

            // Service unavailable and any unlisted code end the session silently.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            default:
                finish(0);
                break;
        }
    }


    /**
     * Reshows the progress dialog, because it was dismissed before the billing flow, and
     * acknowledges by purchase token. An already acknowledged purchase returns at once without
     * calling finish.
     */
    private void acknowledgePurchase(final Purchase purchase)
    {
        if (purchase.isAcknowledged()) {
            return;
        }

        mProgressDialog.show();

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Google Play refunds purchases that stay unacknowledged, so ads are turned off only when
        // this call reports OK; any other code ends with the error message.
        mClient.acknowledgePurchase(acknowledgePurchaseParams,
            new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PurchaseMan.this.setAdsEnabled(false);
                            PurchaseMan.this.finish(R.string.msg_purchase_purchased);
                        } else {
                            PurchaseMan.this.finish(R.string.msg_purchase_error);
                        }
                    }
                    });
                }
            }
        );
    }

    // この関数は使う必要ない・・・
    private void consumePurchase(String pToken) {

        // Consuming a one-time product lets the same product be bought again, which would undo the
        // ownership check in queryPurchasedHistory.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(pToken)
                .build();

        // The listener is empty, so neither the consume result nor the returned token is used.
        this.mClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
            }
        });

    }
}
