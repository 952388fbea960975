package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.adfit.ads.AdListener;

/**
 * Stand-in for Kakao AdFit's banner view, which no public registry serves. It fetches nothing:
 * loadAd() reports a loaded, empty banner to the listener on the view's thread.
 */
public class BannerAdView extends View
{
    private AdListener mAdListener;

    public BannerAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setClientId(String clientId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mAdListener != null)
                {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void resume()
    {
    }

    public void pause()
    {
    }

    /**
     * A destroyed banner reports nothing more.
     */
    public void destroy()
    {
        mAdListener = null;
    }
}
