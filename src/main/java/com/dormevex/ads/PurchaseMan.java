/*
 * Runs the in-app purchase of the single remove-ads item, whose SKU is read from resources, using
 * the Play Billing client. startPurchase builds a new client and connects to it. On a successful
 * setup, queryPurchasedHistory checks existing purchases. An owned, unacknowledged purchase is
 * acknowledged; an owned, acknowledged one is reported as already purchased. Otherwise the item's
 * details are queried, a confirmation dialog shows the price, and the billing flow is launched.
 * The flow's result arrives in onPurchasesUpdated. Each outcome ends in finish, which shows an
 * optional toast, dismisses the progress dialog and ends the client connection. Every path that
 * ends owning the item stores ads as disabled through PreferencesMan.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dormevex.johnness.R;
import com.dormevex.utils.PreferencesMan;

import java.util.ArrayList;
import java.util.List;

public class PurchaseMan implements PurchasesUpdatedListener
{
    private Activity                mParentActivity;          // Primary(Parent) activity
    /**
     * Created anew by each startPurchase and set to null by finish; the query and acknowledge
     * methods run only between those two points.
     */
    private BillingClient           mClient           = null;

    private ProgressDialog          mProgressDialog   = null;
    /**
     * The only product this class queries, matches and buys.
     */
    private String                  mTargetSku        = "";

    public PurchaseMan(Activity parent)
    {
        mParentActivity = parent;

        mProgressDialog = new ProgressDialog(mParentActivity);
        mProgressDialog.setMessage(mParentActivity.getString(R.string.msg_game_loading_ads));
        mProgressDialog.setCancelable(false);

        // Target purchase ID
        mTargetSku = mParentActivity.getString(R.string.app_purchase_item_remove_ads);
    }

    public void startPurchase()
    {
        // Stays up through connection setup and the queries, until the confirmation dialog
        // continues or finish runs.
        mProgressDialog.show();

        // 'PurchasesUpdatedListener' added, to acknowledge purchase explicitly.
        mClient = BillingClient.newBuilder(mParentActivity).setListener(this).enablePendingPurchases().build();

        // Start set-up process
        // This step is asynchronous; onBillingSetupFinished() is called when it is done.
        mClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    // A failed setup stops the flow before any query is made.
                    finish(R.string.msg_purchase_error);
                }
                else
                {
                    // Already purchased ?
                    queryPurchasedHistory(mTargetSku);
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    private void finish(int message)
    {
        // A message id of 0 finishes without a toast; the cancel button and unlisted response
        // codes use it.
        if(message != 0) Toast.makeText(mParentActivity, mParentActivity.getString(message), Toast.LENGTH_LONG).show();

        if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = null;

        if(mClient != null)
        {
            // The connection is ended on every exit path, since all of them pass through here.
            mClient.endConnection();
        }
        mClient = null;
    }

    private void queryItemDetails(final String targetSku)
    {
        // Query item details
        List<String> purchaseItemList = new ArrayList<String>();
        purchaseItemList.add(targetSku);

        // INAPP, the same type that queryPurchasedHistory reads, so the check and the purchase
        // cover the same item kind.
        SkuDetailsParams purchase = SkuDetailsParams.newBuilder().setSkusList(purchaseItemList).setType(BillingClient.SkuType.INAPP).build();
        mClient.querySkuDetailsAsync(purchase, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    finish(R.string.msg_purchase_error);
                    return;
                }

                // Having no details for the SKU is reported as "unavailable" instead of as an
                // error.
                if((skuDetailsList == null) || (skuDetailsList.size() == 0))
                {
                    finish(R.string.msg_purchase_unavailable);
                    return;
                }

                // Only the first entry is checked, because the request listed a single SKU.
                SkuDetails details = skuDetailsList.get(0);
                if(details.getSku().equals(targetSku))
                {
                    showPurchaseDialog(details);
                }
                else
                {
                    finish(R.string.msg_purchase_unavailable);
                }
            }
        });
    }

    private void showPurchaseDialog(final SkuDetails details)
    {
        // The format receives the title, description and price, in that order.
        String msg = String.format(mParentActivity.getString(R.string.format_purchase_confirm), details.getTitle(), details.getDescription(), details.getPrice());

        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int btn) {
                // The progress dialog is dismissed before the billing UI takes over; the result
                // then comes back through onPurchasesUpdated.
                if(mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }

                // Start purchase
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
                mClient.launchBillingFlow(mParentActivity, params);
            }});
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int btn) {
                // Cancelling ends the flow quietly, with no toast.
                finish(0);
            }});
        // Not cancelable, so the user must choose Continue or Cancel, and the flow always either
        // launches or finishes.
        builder.setCancelable(false);
        builder.show();
    }

    private void queryPurchasedHistory(final String targetSku)
    {
        // Unlike the other client calls here, this query is synchronous, so its list is used on
        // the same path.
        Purchase.PurchasesResult purchaseResults = mClient.queryPurchases(BillingClient.SkuType.INAPP);
        purchaseResults.getResponseCode();

        for(Purchase purchase : purchaseResults.getPurchasesList())
        {
            if(purchase.getSku().equals(targetSku))
            {
                // Only a PURCHASED purchase stops the search; a pending one falls through to a new
                // details query.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    if(purchase.isAcknowledged() == false)
                    {
                        acknowledgePurchase(purchase);
                    }
                    else
                    {
                        // Already purchased
                        setAdsEnabled(false);
                        finish(R.string.msg_purchase_already_purchased);
                    }
                    // Returns after the matching owned purchase either way, so no second purchase
                    // is started.
                    return;
                }
            }
        }

        // Not purchased, Query item details
        queryItemDetails(targetSku);
    }

    private void setAdsEnabled(boolean enabled)
    {
        // The ads-enabled setting is stored through PreferencesMan.
        PreferencesMan.setAdsEnabled(mParentActivity, enabled);
    }

    //
    // Called upon completion of purchase.
    //
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        switch (billingResult.getResponseCode())
        {
            case BillingClient.BillingResponseCode.OK:

                if(purchases != null)
                {
                    for(Purchase purchase : purchases)
                    {
                        switch(purchase.getPurchaseState())
                        {
                            case Purchase.PurchaseState.PURCHASED:
                                // Acknowledging finishes the flow with a purchased or error
                                // message.
                                acknowledgePurchase(purchase);
                                break;
                            case Purchase.PurchaseState.PENDING:
                                // The purchase is not complete yet, so ads remain enabled until it
                                // reaches PURCHASED.
                                finish(R.string.msg_purchase_pending);
                                break;
                            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                // In case of 'UNSPECIFIED_STATE', skip
                                break;
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                finish(R.string.msg_purchase_canceled);
                break;
            // Play reports that the item is already owned, so ads are disabled just as after a
            // purchase.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Already purchased
                setAdsEnabled(false);
                finish(R.string.msg_purchase_already_purchased);
                break;
            default:
                // Other errors
                finish(0);
                break;
        }
    }

    //
    // Acknowledge a purchase.
    //
    private void acknowledgePurchase(final Purchase purchase)
    {
        // An already acknowledged purchase gets no request here.
        if(purchase.isAcknowledged() == false)
        {
            // Shown again because it was dismissed before the billing flow launched.
            mProgressDialog.show();

            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                {
                    // Ads are disabled only once the acknowledgement succeeds; any failure leaves
                    // them enabled.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        // Acknowledged
                        setAdsEnabled(false);
                        finish(R.string.msg_purchase_purchased);
                    }
                    else
                    {
                        // Failed
                        finish(R.string.msg_purchase_error);
                    }
                }
            });
        }
    }

    //
    // Consume a purchase.
    //
    private void consumePurchase(final String purchaseToken)
    {
        // Consuming a token makes the item purchasable again, unlike acknowledgement, which keeps
        // it owned.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mClient.consumeAsync(consumeParams, new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {
                billingResult.getResponseCode();
            }
        });
    }
}
