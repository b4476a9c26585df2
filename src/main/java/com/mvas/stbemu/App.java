/*
 * Stores the running Application in a static field and builds the AppComponent that other code
 * reads through Injector.component, once when the process starts.
 */
package com.mvas.stbemu;

import android.app.Application;

import unnamed.AppComponent;
import unnamed.Injector;

public class App extends Application {

    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Injector.component = new AppComponent(this);
    }
}
