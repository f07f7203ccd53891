/*
 * Hosts a full-screen WebView that runs the bundled HTML game from the app assets and connects its
 * scripts to the ad methods inherited from SDK. Page scripts call an object registered under the
 * name "android", whose methods forward to the same-named methods on this activity. Ad results go
 * back to the page through videoFinish, which runs SdkUtil.VideoSuccess or SdkUtil.VideoFail in
 * the page. Lifecycle overrides hide the system bars again on pause and resume, leave the game on
 * the back key and tear the WebView down on destroy. onCreate must run first, since it creates
 * mWebview and sets mainActivity, which every bridge call uses.
 */
package com.bg.game;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends SDK {

    /**
     * Set to this in onCreate before the page is loaded, so it is in place by the time a script
     * can call the bridge methods that forward through it.
     */
    MainActivity mainActivity;
    /**
     * The same instance typed as Activity; onPause and onResume pass it to hideBottomUIMenu.
     */
    Activity activity;
    WebView mWebview;
    WebSettings mWebSettings;
    ViewGroup vg;
    boolean isShowBanner = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs SDK.onCreate, which sets sdk and hostActivity and calls Init and InitVideo before
        // the WebView below is built.
        super.onCreate(savedInstanceState);
        //实例化对象
        mainActivity = this;
        activity = this;
        mWebview = new WebView(this);
        //设置特征属性（ 可扩展多种属性）
        mWebview.getSettings()
                .setJavaScriptEnabled(true); // 设置支持js的运用

        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebview.getSettings().setDomStorageEnabled(true); //解决Storage没有初始化
        mWebview.getSettings().setAppCacheEnabled(true);
        //设置获取焦点
        mWebview.setFocusableInTouchMode(true);
        mWebview.setFocusable(true);

        // The app's private cache directory, passed to the WebView app cache on the next line.
        final String APP_CACHE_DIRNAME = getApplication().getCacheDir().getAbsolutePath();
        mWebview.getSettings().setAppCachePath(APP_CACHE_DIRNAME);
        //启用数据库
        mWebview.getSettings().setDatabaseEnabled(true);
        //设置缓存模式
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启 webView 访问 asset 目录下的文件
        mWebview.getSettings().setAllowFileAccess(true);
        // 设置适应屏幕
        mWebSettings = mWebview.getSettings();
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //复写 shouldOverrideUrlLoading() 方法，使得打开网页时不调用系统浏览器，
        // 而是在本 WebView 中显示
        mWebview.loadUrl("file:///android_asset/web/index.html"); //加载本地 html
        // The WebView fills the whole window; onDestroy later detaches it from the parent that
        // this call gives it.
        setContentView(mWebview);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Only methods marked @JavascriptInterface are reachable from the page, as
        // android.ShowVideo() and so on. Each one forwards unchanged to mainActivity, so the
        // overrides in this class or the SDK defaults decide what happens. These calls arrive on a
        // WebView background thread, not the UI thread.
        mWebview.addJavascriptInterface(new Object() {
                                            @JavascriptInterface
                                            public void ShowVideo() {
                                                mainActivity.ShowVideo();
                                            }

                                            @JavascriptInterface
                                            public void ShowChaPing() {
                                                mainActivity.ShowChaPing();
                                            }

                                            @JavascriptInterface
                                            public void CloseBanner() {
                                                mainActivity.CloseBanner();
                                            }

                                            @JavascriptInterface
                                            public void ShowBanner() {
                                                mainActivity.ShowBanner();
                                            }

                                            @JavascriptInterface
                                            public void ShowDaTing() {
                                                mainActivity.ShowDaTing();
                                            }

                                            // The int and string come straight from the page
                                            // script; the override below only logs them.
                                            @JavascriptInterface
                                            public void TDGuanQia(int guanQia, String errorInfo) {
                                                mainActivity.TDGuanQia(guanQia, errorInfo);
                                            }

                                            @JavascriptInterface
                                            public void TDEvent(String eventName) {
                                                mainActivity.TDEvent(eventName);
                                            }
                                        },

                "android");

        // Only logs the title notice and the loading percentage to standard output; the game's
        // behaviour does not depend on it.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                System.out.println("标题在这里");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    String progress = newProgress + "%";
                    System.out.println("加载进度" + progress);
                } else if (newProgress == 100) {
                    String progress = newProgress + "%";
                    System.out.println("加载进度" + progress);
                }
            }


        });

        // Logs when each page load starts and when it finishes.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("结束加载了");
            }
        });


    }

    //视频结束
    @Override
    public void videoFinish(int errCode) {
        // Only 1 counts as success. Any other value, such as the 0 that SDK sends for a failed or
        // early-closed video, runs the page's fail handler. evaluateJavascript has to be called on
        // the UI thread, and both callbacks ignore the script's return value.
        if (errCode == 1) {
            mWebview.evaluateJavascript("SdkUtil.VideoSuccess();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            mWebview.evaluateJavascript("SdkUtil.VideoFail();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    public void ExitGame() {
        // Ends the activity, which leads to onDestroy tearing the WebView down.
        finish();
    }

    @Override
    public void ShowDaTing() {
        // Only logs with the TAG field inherited from SDK, which is "AD".
        Log.d(TAG, "ShowDaTing");
    }

    @Override
    public void TDGuanQia(int guanQia, String errorInfo) {
        Log.d(TAG, "TDGuanQia: " + guanQia + ", " + errorInfo);
    }

    @Override
    public void TDEvent(String eventName) {
        Log.d(TAG, "TDEvent: " + eventName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("-------------onKeyDown--------keyCode" + keyCode);
        // The back key always exits the game through ExitGame. Every key, back included, returns
        // false, so the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出游戏。
            mainActivity.ExitGame();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bar-hiding flags are applied again on both pause and resume, not only once in
        // onCreate.
        hideBottomUIMenu(activity);
    }

    @Override
    protected void onResume() {
        // resumeTimers resumes JavaScript timers for every WebView in the process, and it runs
        // before the superclass resume.
        mWebview.resumeTimers();
        super.onResume();
        hideBottomUIMenu(activity);
    }


    @Override
    protected void onDestroy() {
        // mWebview is nulled at the end, so a second pass through here skips the teardown.
        if (mWebview != null) {
            // Swaps the game page for an empty document so its content and scripts are unloaded
            // before the view is destroyed. History is then cleared, and the view is removed from
            // its parent, since destroy is meant to be called on a WebView that is no longer
            // attached.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    /**
     * Above HONEYCOMB and below KITKAT, a raw visibility value is set on the decor view. From
     * KITKAT on, the navigation and status bars are hidden with immersive sticky mode. At
     * HONEYCOMB and below, nothing changes.
     */
    void hideBottomUIMenu(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            // With IMMERSIVE_STICKY, bars that the user swipes into view are transient and hide
            // again by themselves.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
