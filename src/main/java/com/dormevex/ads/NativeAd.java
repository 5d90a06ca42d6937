/*
 * Loads a single unified native ad through AdLoader and holds it until getAdContent binds it to an
 * inflated view. The view and the ad are then handed out together as an AdContent. While a request
 * is in flight (mBusy), or while an undelivered ad is held, loadInternal does nothing. Handing the
 * ad out clears mNativeAd, which lets the next load proceed. Once delivered, the AdContent holder
 * owns the ad and must call its destroy. onDestroy here only destroys an ad that was never taken.
 * createAdView decides between video and image, and between body and advertiser text, based on
 * what the ad supplies.
 */
package com.dormevex.ads;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dormevex.johnness.R;

import java.util.List;

public class NativeAd extends BaseAd implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
{
    private String                  mAdUnitId          = null;
    private LayoutInflater          mInflater          = null;

    private boolean                 mBusy        = false;
    private UnifiedNativeAd         mNativeAd    = null;

    public NativeAd(Context context, final Listener listener, String adUnitId, boolean enabled)
    {
        super(context, listener, enabled);

        mAdUnitId = adUnitId;

        // mContext is the inherited field; it is set to the same context passed to super.
        mContext = context;

        // Kept for createAdView, which inflates a new layout for each delivered ad.
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void loadInternal()
    {
        if(mBusy == true) return;
        // An ad that has been loaded but not yet taken is never overwritten by a new request.
        if(mNativeAd != null) return;

        AdLoader.Builder builder = new AdLoader.Builder(mContext, mAdUnitId);

        // ad content
        builder.forUnifiedNativeAd(this);
        // This object is registered as the ad listener so that load failures reach
        // onAdFailedToLoad, which clears mBusy.
        builder.withAdListener(this);

        // video
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        // Default video options, wrapped so that video ads are accepted by the loader.
        NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(options);

        // build
        AdLoader loader = builder.build();

        // load
        mBusy = true;
        // mBusy is set before the request, so a reentrant load call before the callback returns
        // early.
        loader.loadAd(getAdRequest());
    }

    //
    // Request from external
    //
    public AdContent getAdContent()
    {
        // Do not show this during disabled ad
        if(isEnabledAds() == false) return null;

        // No ad has loaded yet, or the last one was already handed out.
        if(mNativeAd == null) return null;

        // create UnifiedNativeAdView from UnifiedNativeAd
        final UnifiedNativeAdView adView = createAdView(mNativeAd);

        AdContent content = new AdContent(mNativeAd, adView);

        // Ownership moves to the AdContent. Clearing the field allows a new load and keeps
        // onDestroy from destroying the delivered ad.
        mNativeAd = null;
        return content;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd)
    {
        mBusy = false;
        // Stored until getAdContent takes it; loadInternal refuses to load again while it is held.
        mNativeAd = nativeAd;
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int error)
    {
        mBusy = false;
        super.onAdFailedToLoad(error);
    }

    private UnifiedNativeAdView createAdView(UnifiedNativeAd ad)
    {
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) mInflater.inflate(R.layout.nativead_unified_dialog, null);

        // The MediaView is used for a video asset, the ImageView otherwise.
        VideoController videoController = ad.getVideoController();
        // The callback only forwards to super and adds no behaviour.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
        {
            @Override
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        if (videoController.hasVideoContent()) {
            // Video path: the MediaView shows the asset and the plain image view is removed from
            // the layout.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Image path: the first listed image is used; if there are no images, the icon is
            // used; if there is neither, the image view is hidden.
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();

            if (images.size() == 0)
            {
                com.google.android.gms.ads.formats.NativeAd.Image icon = ad.getIcon();
                if(icon != null)
                {
                    // Alternative icon image
                    mainImageView.setImageDrawable(ad.getIcon().getDrawable());
                }
                else
                {
                    // With no image and no icon, both image views are GONE, so the layout has no
                    // picture area.
                    mainImageView.setVisibility(View.GONE);
                }
            }
            else
            {
                // Image found
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // AdView :
        // +----------------------------------+
        // | TextView  Headline               |
        // +----------------------------------+
        // | Button    call to action         |
        // +----------------------------------+
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // These views are registered with the ad view so the SDK can attribute clicks on them.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        // optional
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        // Body view
        //
        // AdView :
        // +----------------------------------+
        // | ImageView  Image                 |
        // +----------------------------------+
        // | TextView   Body                  |
        // | TextView   Advertiser            |
        // | Button     call to action        |
        // +----------------------------------+
        //
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        ((TextView) adView.getBodyView()).setText(ad.getBody());

        // Hide body view when the headline wraps to two or more lines
        ((TextView) adView.getHeadlineView()).post(new Runnable() {
            // Posted so that it runs after layout; before that, getLayout can be null and the line
            // count is unknown.
            @Override
            public void run() {
                Layout layout = ((TextView) adView.getHeadlineView()).getLayout();
                // For example, a headline that wraps onto two lines hides the body, leaving room
                // for the call-to-action button.
                if(layout != null && layout.getLineCount() >= 2) {
                    ((TextView) adView.getBodyView()).setVisibility(View.GONE);
                }
            }});

        // INVISIBLE keeps the advertiser slot's space. The body stays visible only when there is
        // no advertiser and the headline fits on one line.
        if(ad.getAdvertiser() == null)
        {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        else
        {
            // Show advertiser name instead of body view.
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            adView.getBodyView().setVisibility(View.GONE);
        }
        // Register the native ad with the view
        adView.setNativeAd(ad);
        // The ad is registered after all asset views are bound and filled.
        return adView;
    }


    @Override
    public void onDestroy()
    {
        if (mNativeAd != null)
        {
            // Only reached for an ad that was loaded but never handed out through getAdContent.
            mNativeAd.destroy();
            mNativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * Pairs a delivered ad with its view. The holder must call destroy when the view is discarded.
     */
    public class AdContent
    {
        protected UnifiedNativeAd       mNativeAd         = null;
        protected UnifiedNativeAdView   mNativeAdView     = null;

        protected AdContent(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView)
        {
            mNativeAd = nativeAd;
            mNativeAdView = nativeAdView;
        }

        public UnifiedNativeAdView getAdView() { return mNativeAdView; }

        public void destroy()
        {
            if(mNativeAd != null)
            {
                VideoController videoController = mNativeAd.getVideoController();
                if (videoController != null)
                {
                    // Video playback is silenced and stopped before the ad is destroyed.
                    videoController.mute(true);
                    videoController.pause();
                }

                mNativeAd.destroy();
            }

            // Fields are cleared so that a second destroy call does nothing.
            mNativeAd = null;
            mNativeAdView = null;
        }
    }
}
