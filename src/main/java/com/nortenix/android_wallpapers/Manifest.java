/*
 * Holds a permission name as a string constant under nested class permission.
 */
package com.nortenix.android_wallpapers;

public final class Manifest {
    public static final class permission {
        /**
         * 获得推送消息的权限，包名使用应用自身的包名
         */
        public static final String C2D_MESSAGE = "com.nortenix.android_wallpapers.permission.C2D_MESSAGE";
    }
}
