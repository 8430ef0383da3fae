/*
 * Registers the crash handler as soon as the application is created, passing the application
 * itself as the context the handler keeps.
 */
package com.telrovik.application;

import android.app.Application;

public class RecordApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //Intialize crash handler service.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }
}
