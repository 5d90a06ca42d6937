/*
 * Wraps a Google Mobile Ads interstitial that is loaded once, shown once and then discarded.
 * loadInternal creates the ad object only when none exists and starts a request, with mBusy
 * blocking a second request until a load callback clears it. show displays a loaded ad either at
 * once or after a progress dialog and a 1.5 second delay. After showing, the ad object is dropped,
 * so the next load builds a fresh one. mShow tracks the period from showing until onAdClosed.
 */
package com.dormevex.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.dormevex.johnness.R;

//
// Advertisement (Interstitial ad)
//
public class InterstitialAd extends BaseAd
{
    private String                      mAdUnitId    = ""; // AdMob Ad unit ID
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd = null;

    /**
     * True from loadAd until onAdLoaded or onAdFailedToLoad, so repeated load calls while a
     * request is in flight are ignored.
     */
    private boolean mBusy           = false;
    private boolean mShow           = false;
    private Handler mHandler        = null;
    private ProgressDialog mProgressDialog = null;

    public InterstitialAd(Context context, final Listener listener, String adUnitId, boolean enabled)
    {
        super(context, listener, enabled);

        // AdMob Ad unit ID
        mAdUnitId = adUnitId;

        // Created on the constructing thread, so the delayed show runnable runs on that thread's
        // looper.
        mHandler = new Handler();

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.msg_game_loading_ads));
        mProgressDialog.setCancelable(false);
    }

    public boolean isShowing() {return mShow;}

    @Override
    protected void loadInternal()
    {
        if(mBusy == true) return;

        // No ad unit ID
        if(mAdUnitId == null) return;

        // Ad object not created yet ?
        if(mInterstitialAd == null)
        {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            mInterstitialAd.setAdListener(this);
            mInterstitialAd.setAdUnitId(mAdUnitId);
        }
        else
        {
            // An object that exists but is not loaded and not busy, for example after a failed
            // load, falls through and reloads on the same object.
            if(mInterstitialAd.isLoaded()) return;
        }

        mInterstitialAd.loadAd(getAdRequest());
        mBusy = true;
    }

    public void show(boolean delayed)
    {
        // Do not show this during disabled ad
        if(isEnabledAds() == false) return;

        if(isLoaded() == false) return;

        // Delayed: show the progress dialog first, then the ad after 1.5 seconds
        if(delayed == true)
        {
            mProgressDialog.show();
            // showInternal re-checks null and isLoaded when the runnable fires, 1500 ms later.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    showInternal();
                }
            }, 1500);
        }
        else
        {
            showInternal();
        }
    }

    private boolean showInternal()
    {
        if (mInterstitialAd == null) return false;
        if (mInterstitialAd.isLoaded() == false) return false;

        mInterstitialAd.show();
        // Dropping the shown object makes isLoaded report false and makes the next loadInternal
        // build a new ad.
        mInterstitialAd = null;

        mShow = true;
        return true;
    }

    public boolean isLoaded()
    {
        if(mInterstitialAd == null) return false;
        return mInterstitialAd.isLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        mBusy = false;
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLoaded()
    {
        mBusy = false;
        super.onAdLoaded();
    }

    @Override
    public void onAdClosed()
    {
        mShow = false;
    }

    @Override
    public void onAdOpened()
    {
        // Closes the dialog opened by the delayed path of show once the ad is on screen.
        if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }
}
