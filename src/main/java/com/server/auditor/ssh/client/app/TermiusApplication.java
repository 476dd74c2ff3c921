package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import com.server.auditor.ssh.client.pincode.PinLockManager;

/**
 * The application: holds the app context and opens the app's storage when the process starts.
 */
public class TermiusApplication extends Application {
    private static Context termiusAppContext;
    private static boolean pinScreenVisible;
    private int startedActivities;

    public static Context getTermiusAppContext() {
        return termiusAppContext;
    }

    public static boolean isPinScreenVisible() {
        return pinScreenVisible;
    }

    public static void setPinScreenVisible(boolean visible) {
        pinScreenVisible = visible;
    }

    /** Nothing in the app asks for a login before it goes on, so there is nothing to clear. */
    public static void setLoginRequired(boolean required) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        termiusAppContext = this;
        TermiusStorage.initialize(this);
        SAFactory.initialize(this);
        // images through Fresco's pipeline on Java memory: the app ships no native code for it
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        PinLockManager pinLockManager = new PinLockManager();
        pinLockManager.initLockState(this);
        // The app comes back when its first activity starts, and goes to the background when its
        // last one stops.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    pinLockManager.lockIfNeeded(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    pinLockManager.onAppBackground(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
