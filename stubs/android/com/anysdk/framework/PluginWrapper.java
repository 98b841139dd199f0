/*
 * Stand-in for the plugin SDK's PluginWrapper, which no package registry serves: it keeps the
 * context that the stand-in LaunchActivity hands it.
 */
package com.anysdk.framework;

import android.content.Context;

public class PluginWrapper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
