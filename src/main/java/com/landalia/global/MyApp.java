package com.landalia.global;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class MyApp extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Captures and recordings go to the app's external storage, which needs no permission.
        File root = getExternalFilesDir(null);
        if (root != null) {
            AppConfig.Paths.screenshotDir = new File(root, "screenshot").getPath();
            AppConfig.Paths.recordDir = new File(root, "record").getPath();
        }
    }
}
