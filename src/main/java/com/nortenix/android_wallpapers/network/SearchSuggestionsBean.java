/*
 * Holds the search-suggestion reply: a status string and a list of suggestion strings, with the
 * status mapped like the hot-tag reply.
 */
package com.nortenix.android_wallpapers.network;

import java.util.ArrayList;

public class SearchSuggestionsBean {
    private String status;
    private ArrayList<String> data;

    public int getStatus() {
        return status.equalsIgnoreCase("ok") ? NetworkRequest.Net_Status_OK : NetworkRequest.Net_Status_ERROR;
    }

    public ArrayList<String> getData() {
        return data;
    }
}
