/*
 * Runs the app's main activity under Robolectric and checks it through the page's side: `page`
 * finds the object registered as "android" on the activity's WebView and calls its
 * `@JavascriptInterface` methods the way the game page would. `logs` reads messages that ShadowLog
 * captured for one tag. Each test then checks the resulting log lines, the JavaScript evaluated
 * back into the page, the clock-based banner limits, or the WebView and window state. The ad SDK's
 * `MetaAdApi` answers synchronously, so its callbacks have already run when each `page` call
 * returns.
 */
package com.bg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meta.android.mpg.cm.MetaAdApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, already taken
     * through setup().
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /** Calls the bridge "android" as the page does; WebView exposes only @JavascriptInterface methods. */
    private void page(String name, Object... args) throws Exception {
        Object bridge = shadowOf(activity.mWebview).getJavascriptInterface("android");
        // Takes the first public method with this name and the annotation, so args must fit that
        // method's parameters, with boxed values unboxed by `invoke`.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.invoke(bridge, args);
                return;
            }
        }
        fail("the bridge has no " + name);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartsAndShowsTheGamePage() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MainApplication.application);
        // ShadowLog tags are case-sensitive, so "ad" here and "AD" in the tracking test are
        // separate logs; exactly one entry means init succeeded once and nothing else was logged
        // under this tag.
        assertEquals(List.of("onInitSuccess"), logs("ad"));

        WebView web = activity.mWebview;
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/web/index.html", shadow.getLastLoadedUrl());
        assertEquals(activity.findViewById(android.R.id.content), web.getParent());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        try (InputStream html = activity.getAssets().open("web/index.html")) {
            // The delimiter "\\A" matches only at the start of input, so `next()` returns the
            // whole file as one token.
            String text = new Scanner(html, "UTF-8").useDelimiter("\\A").next();
            assertTrue(text.contains("SdkUtil") && text.contains("VideoSuccess") && text.contains("VideoFail"));
        }

        // Robolectric's WebView renders nothing; the test reports the page load to the clients as WebView would.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped so the clients' printed lines can be compared, and restored in
        // `finally` even if a callback throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        } finally {
            System.setOut(stdout);
        }
        // Reprints the captured text so it still reaches the test output.
        System.out.print(printed.toString("UTF-8"));
        assertEquals("开始加载了\n加载进度100%\n结束加载了\n", printed.toString("UTF-8"));
    }

    @Test
    public void rewardedVideoEndsInVideoSuccessAndAFailedOrSkippedVideoInVideoFail() throws Exception {
        MetaAdApi ads = MetaAdApi.get();
        try {
            // With no video loaded, `MetaAdApi` calls `onAdShowFailed`, and the page must hear
            // VideoFail.
            ads.videoLoaded = false;
            page("ShowVideo");
            assertEquals("SdkUtil.VideoFail();", shadowOf(activity.mWebview).getLastEvaluatedJavascript());

            ads.videoLoaded = true;
            // Loaded and watched to the end gives `onAdShow`, `onAdReward` and then
            // `onAdClose(true)`, which must end in VideoSuccess.
            page("ShowVideo");
            assertTrue(logs("MetaAdApi").contains("showVideoAd 999000000"));
            assertEquals("SdkUtil.VideoSuccess();", shadowOf(activity.mWebview).getLastEvaluatedJavascript());

            // Watched but not to the end, there is no reward and `onAdClose(false)`, so the page
            // must hear VideoFail.
            ads.videoWatchedToEnd = false;
            page("ShowVideo");
            assertEquals("SdkUtil.VideoFail();", shadowOf(activity.mWebview).getLastEvaluatedJavascript());
        } finally {
            // The `MetaAdApi` instance is a static singleton, so its flags are put back for the
            // tests that follow.
            ads.videoLoaded = true;
            ads.videoWatchedToEnd = true;
        }
    }

    @Test
    public void bannerCloseSpendsTheCountAndStartsTheMinute() throws Exception {
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L); // a real date: Robolectric's clock starts near 0
        page("ShowBanner");
        page("CloseBanner");
        // One close takes the count to 4.
        assertEquals(4, activity.showBannerNum);
        page("ShowBanner");
        ShadowSystemClock.advanceBy(Duration.ofMillis(60000));
        page("ShowBanner");
        assertEquals(1, bannersShown());

        // Now 60001 ms since the close, so the next show goes through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // Four more show-and-close rounds add shows 2 to 5 and take the count from 4 down to 0,
        // each followed by a wait past the minute.
        for (int closes = 1; closes < 5; closes++) {
            page("ShowBanner");
            page("CloseBanner");
            ShadowSystemClock.advanceBy(Duration.ofMillis(60001));
        }
        assertEquals(0, activity.showBannerNum);
        assertEquals(5, bannersShown());
        // With the count at 0, no banner is shown even though the minute has passed.
        page("ShowBanner");
        assertEquals(5, bannersShown());
    }

    private static long bannersShown() {
        return logs("MetaAdApi").stream().filter("showBannerAd 999000002"::equals).count();
    }

    @Test
    public void interstitialIsShown() throws Exception {
        page("ShowChaPing");
        assertTrue(logs("MetaAdApi").contains("showInterstitialAd 999000003"));
    }

    @Test
    public void backKeyLeavesTheGame() {
        assertFalse(activity.isFinishing());
        // The activity must not consume the back key, yet must start finishing.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackingAndHallCallsAreLogged() throws Exception {
        page("TDGuanQia", 3, "boss");
        page("TDEvent", "start");
        page("ShowDaTing");
        assertEquals(List.of("TDGuanQia: 3, boss", "TDEvent: start", "ShowDaTing"), logs("AD"));
    }

    @Test
    public void systemBarsStayHiddenOnResumeAndPause() {
        assertEquals(4102, activity.getWindow().getDecorView().getSystemUiVisibility());
        // Clearing the flags first shows that pausing sets them again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.pause();
        assertEquals(4102, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void closeUnloadsAndDestroysTheWebView() {
        WebView web = activity.mWebview;
        controller.pause().stop().destroy();
        // After destroy, the WebView that was held before must have had empty data loaded, its
        // history cleared, been removed from its parent and been destroyed, and the activity must
        // drop its reference.
        assertEquals("", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(activity.mWebview);
    }
}
