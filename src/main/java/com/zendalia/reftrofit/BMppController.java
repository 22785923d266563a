/*
 * Application subclass that stores itself in a static field when created, so getInstance can hand
 * back the running application. It chooses the app-wide night or day theme before any activity
 * starts, and installs multidex support when the base context attaches.
 */
package com.zendalia.reftrofit;

import Utils.InitApplication;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.zendalia.preference.SharedPreference;

public class BMppController extends MultiDexApplication {
    private static BMppController mInstance;
    public static final String TAG = BMppController.class.getSimpleName();
    private int TOTAL_CACHE = 10 * 1024 * 1024;
    Context context;
    SharedPreference mySession = null;
    String keylessToken = "";

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BMppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the night-mode lookup, so anything reached from that call can already
        // use getInstance.
        mInstance = this;

        if (InitApplication.getInstance().isNightModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_NO);
        }

    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, ahead of onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }



}
