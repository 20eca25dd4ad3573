package com.zenberex.free;

import android.app.Application;
import android.content.Context;

/**
 * The application. Adapters and fragments reach the application context through getContext().
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
