package com.kakao.adfit.ads;

/**
 * Stand-in for Kakao AdFit's banner listener, which no public registry serves. Only the
 * callbacks that ViewPagerMainActivity overrides.
 */
public interface AdListener
{
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
