/*
 * Keeps the Application in a static field and starts the SDK when the application is created.
 */
package com.obbenix.sdk;

import android.app.Application;
import android.content.Context;

public class SDKApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        SDKInterface.OnStartApplication(this);
    }
}
