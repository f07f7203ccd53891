/*
 * Base activity that wraps the MetaAdApi rewarded video, banner and interstitial calls and
 * declares empty hooks for subclasses to override. Video outcomes reach the subclass through
 * videoFinish. Banner shows are limited by a counter and a one-minute cooldown, both kept in
 * fields that change only when a banner closes. onCreate sets sdk and hostActivity to this, then
 * calls Init and InitVideo, which are empty here.
 */
package com.bg.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.IAdCallback;

public class SDK extends Activity {
    /**
     * Self-reference the ad callbacks use to reach overridden hooks and the shared banner fields.
     */
    SDK sdk;
    Activity hostActivity;
    String TAG = "AD";
    /**
     * Banner closes still allowed. It drops by one on each close, so starting at 5, ShowBanner
     * stops showing anything after the fifth close.
     */
    int showBannerNum = 5;
    /**
     * Time of the last banner close in milliseconds. Starting at 0 means the cooldown check passes
     * on the first call, because the current time minus 0 is far above 60000.
     */
    long closeBannerTime = 0;
    boolean readPlayVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = this;
        hostActivity = this;

        Init();
        InitVideo();
    }

    // 播放激励广告
    public void ShowVideo() {
        // videoFinish(1) is sent only from onAdReward; a failed show or a close before the end sends videoFinish(0).
        MetaAdApi.get().showVideoAd(999000000, new IAdCallback.IVideoIAdCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
            }

            @Override
            public void onAdShowFailed(int code, String msg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + msg);
                sdk.videoFinish(0);
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
            }

            @Override
            public void onAdClickSkip() {
                Log.d("MetaAdApi", "onAdClickSkip");
            }

            @Override
            public void onAdReward() {
                Log.d("MetaAdApi", "onAdReward");
                sdk.videoFinish(1);

            }

            @Override
            public void onAdClose(Boolean isFinished) {
                Log.d("MetaAdApi", "onAdClose");
                if (!isFinished) {
                    sdk.videoFinish(0);
                }
            }

            @Override
            public void onAdClose() {

            }
        });
    }

    // 播放banner广告，关闭后一分钟内不再展示，最多展示 showBannerNum 次
    public void ShowBanner() {
        if (sdk.showBannerNum <= 0) {
            return;
        }

        // Example: a banner closed at t and a call at t+30000 gives 30000 <= 60000, so the call
        // returns. A call at exactly t+60000 is still blocked, and one at t+60001 goes on.
        if (System.currentTimeMillis() - sdk.closeBannerTime <= (1000 * 60)) {
            return;
        }

        MetaAdApi.get().showBannerAd(999000002, new IAdCallback() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFailed(int code, String msg) {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {
                // The counter and the cooldown change only here, so a banner that fails to show or
                // is never closed uses up neither.
                sdk.showBannerNum = sdk.showBannerNum - 1;
                sdk.closeBannerTime = System.currentTimeMillis();
            }
        });

    }

    // 播放插屏广告
    public void ShowChaPing() {
        // All interstitial callbacks are empty, so the page is never told whether the ad showed or
        // closed.
        MetaAdApi.get().showInterstitialAd(999000003, new IAdCallback() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdShowFailed(int code, String msg) {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdClose() {

            }
        });
    }

    public void CloseBanner() {
        // Does not touch showBannerNum or closeBannerTime itself; those change only in the
        // banner's onAdClose.
        MetaAdApi.get().closeBannerAd();
    }

    /**
     * Empty hook. Callbacks pass 1 for a rewarded video and 0 for a failed or early-closed one,
     * and MainActivity overrides it to notify the page.
     */
    public void videoFinish(int errCode) {

    }

    public void ChaPingListener() {
    }

    public void BannerListener() {

    }

    /**
     * Init and InitVideo are empty hooks that onCreate calls in that order.
     */
    void Init() {

    }

    void InitVideo() {
    }

    void LoadVideo() {
    }

    /**
     * This and the hooks below do nothing here; the bridge in MainActivity calls whichever
     * override the subclass gives.
     */
    public void ExitGame() {
    }

    public void ShowDaTing() {
    }

    public void TDGuanQia(int guanQia, String errorInfo) {

    }

    public void TDEvent(String eventName) {

    }
}
