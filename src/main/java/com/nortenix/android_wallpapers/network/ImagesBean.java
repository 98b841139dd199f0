/*
 * Holds a page of images from the server: a status, a total count and the images. Each Image can
 * travel between Android components as a Parcelable, and compares and hashes by id and url so the
 * same picture is recognised across lists.
 */
package com.nortenix.android_wallpapers.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 全部图片类
 */

public class ImagesBean {

    private String status;//请求标志
    private int total;//图片数量

    private ArrayList<Image> images;

    public int getStatus() {
        // Maps the status text to a code: "ok" in any letter case gives Net_Status_OK, anything
        // else Net_Status_ERROR; status must be non-null.
        return status.equalsIgnoreCase("ok") ? NetworkRequest.Net_Status_OK : NetworkRequest.Net_Status_ERROR;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public static class Image implements Parcelable {
        private String url;
        private String thumb_url;
        private int id;
        private int likes;

        public String getUrl() {
            return url;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public int getId() {
            return id;
        }

        public int getLikes() {
            return likes;
        }

        /**
         * Returns this so the like count can be set while passing the image on, for example inside
         * an add call.
         */
        public Image setLikes(int likes) {
            this.likes = likes;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Image image = (Image) o;

            // Likes and thumb_url are ignored, so an image with a changed like count still equals
            // its earlier copy.
            if (getId() != image.getId()) return false;
            return getUrl().equals(image.getUrl());

        }

        @Override
        public int hashCode() {
            int result = getUrl().hashCode();
            result = 31 * result + getId();
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor, which reads url, thumb_url, id
            // and likes back in this sequence.
            dest.writeString(this.url);
            dest.writeString(this.thumb_url);
            dest.writeInt(this.id);
            dest.writeInt(this.likes);
        }

        public Image() {
        }

        protected Image(Parcel in) {
            this.url = in.readString();
            this.thumb_url = in.readString();
            this.id = in.readInt();
            this.likes = in.readInt();
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }
}
