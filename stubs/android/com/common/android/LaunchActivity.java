/*
 * Stand-in for the launcher SDK's LaunchActivity, which no package registry serves: a plain
 * AppCompatActivity that hands itself to PluginWrapper and asks its subclass for the platform
 * code, the debug mode and whether events are on.
 */
package com.common.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.anysdk.framework.PluginWrapper;

public abstract class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
    }

    public abstract int getPlatformCode();

    public abstract boolean getDebugMode();

    public abstract boolean enableEvent();
}
