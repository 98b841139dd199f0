/*
 * Holds the hot-tag reply: a status string and a list of tags, each with a name and an icon
 * string.
 */
package com.nortenix.android_wallpapers.network;

import java.util.ArrayList;

public class SearchHotTagBean {
    private String status;
    private ArrayList<DataBean> data;

    public int getStatus() {
        // A case-insensitive "ok" maps to Net_Status_OK and anything else to error; a null status
        // throws.
        return status.equalsIgnoreCase("ok") ? NetworkRequest.Net_Status_OK : NetworkRequest.Net_Status_ERROR;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
