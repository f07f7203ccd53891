/*
 * At process start, stores the Application in a static field and starts MetaAdApi with an app id
 * and a callback that only logs success, or the failure code and message. It then uses reflection
 * to set ActivityThread's mHiddenApiWarningShown flag to true on the current thread object. Any
 * reflection failure is caught and printed, so startup goes on either way.
 */
package com.bg.game;

import android.app.Application;
import android.util.Log;

import com.meta.android.mpg.cm.MetaAdApi;
import com.meta.android.mpg.cm.api.InitCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs, then holds the single Application instance.
     */
    public static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // appId 为平台对应的应用id
        MetaAdApi.get().init(application, "YOUR_APP_ID", new InitCallback() {
            @Override
            public void onInitSuccess() {
                Log.d("ad", "onInitSuccess");
            }

            @Override
            public void onInitFailed(int errCode, String msg) {
                Log.d("ad", String.format("onInitFailed: code: %1d,  msg: %2s", errCode, msg));
            }
        });
        closeAndroidPDialog();
    }

    // 通过反射关闭 Android P 隐藏 API 警告弹窗
    private void closeAndroidPDialog() {
        // Each reflective step can throw if the class, method or field is missing on a platform
        // version, and every such exception falls to the catch below.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // The receiver is null because currentActivityThread is static; the result is the live
            // ActivityThread whose field is changed below.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
