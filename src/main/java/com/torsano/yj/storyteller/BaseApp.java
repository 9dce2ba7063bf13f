package com.torsano.yj.storyteller;

import android.app.Application;

import com.cloudinary.android.MediaManager;

/**
 * The application. PrefHelper reads getInstance() when it loads, and the uploads of the response
 * screens need MediaManager, which takes its account from the manifest's CLOUDINARY_URL.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MediaManager.init(this);
    }
}
