/*
 * Holds the server's type listing, whose data array packs two differently shaped entries:
 * recommended items first, categories second. The public getters hide that layout by reading the
 * right slot of data.
 */
package com.nortenix.android_wallpapers.network;

import java.util.List;

/**
 * 全部类型类
 */
public class CategoriesBean {

    private String status;//请求标志
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<Category> getCategories() {
        // Requires data to hold at least two entries; index 1 is the one whose categories array is
        // filled.
        return data.get(1).getCategories();
    }

    public List<Recommend> getRecommended() {
        // Index 0 is read for recommended items, so an empty data list fails here.
        return data.get(0).getRecommended();
    }

    public static class Category {

        /**
         * name : abstract
         * show_name : Abstract
         */

        private String name;
        private String show_name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    private static class DataBean {

        private List<Category> categories;
        private List<Recommend> recommended;

        private List<Category> getCategories() {
            return categories;
        }

        private List<Recommend> getRecommended() {
            return recommended;
        }
    }

    public static class Recommend {
        /**
         * name : 0017_Body-gi
         */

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
