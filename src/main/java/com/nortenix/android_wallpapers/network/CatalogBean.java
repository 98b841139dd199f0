/*
 * Holds the server's tag listing: a status string and a list of tags, each a name and icon pair.
 * Tags compare and hash by both fields, so duplicates collapse in sets.
 */
package com.nortenix.android_wallpapers.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 全部标签类
 */
public class CatalogBean {

    private String Status;//请求标志

    /**
     * Gson fills this list from the JSON key "tags", not from the field name.
     */
    @SerializedName("tags")
    private List<Catalog> catalog;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public List<Catalog> getCatalog() {
        return catalog;
    }

    public void setCatalog(List<Catalog> catalog) {
        this.catalog = catalog;
    }

    public static class Catalog {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Catalog catalog = (Catalog) o;

            // Assumes name and icon are both non-null; two tags are equal only when both fields
            // match, which keeps equals consistent with hashCode.
            if (!getName().equals(catalog.getName())) return false;
            return getIcon().equals(catalog.getIcon());

        }

        @Override
        public int hashCode() {
            int result = getName().hashCode();
            result = 31 * result + getIcon().hashCode();
            return result;
        }
    }
}
