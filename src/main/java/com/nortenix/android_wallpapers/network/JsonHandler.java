/*
 * Saves lists of images to one JSON file and loads them back. writeJsonStream replaces the file
 * with an indented array of image objects, and readJsonStream parses that array into Image
 * instances with Gson, so the two must share field names. The file is fixed at construction; the
 * constants name files for visited and liked images and their temporary copies.
 */
package com.nortenix.android_wallpapers.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 用来读写JSON文件。
 */
public class JsonHandler {

    public static final String VISITED_FILE = "visited";//已看记录json文件
    public static final String VISITED_FILE_TMP = "visited.temp";//已看记录json文件缓存

    public static final String LIKED_FILE = "liked";//喜欢图片记录json文件
    public static final String LIKED_FILE_TMP = "liked.temp";//喜欢图片记录json文件缓存

    private final File mCacheFile;

    public JsonHandler(File file) {
        // Rejects null or a directory up front; a missing file is allowed here and is created by
        // the first write.
        if (file == null || file.isDirectory()) throw new IllegalArgumentException("the file is null or it is a directory,");
        mCacheFile = file;
    }

    /**
     * This method serializes the specified images, overwriting the json file or creating a new file if there wasn't one.
     */
    public <T extends ImagesBean.Image> void writeJsonStream(List<T> images) throws IOException {
        // FileOutputStream truncates an existing file, so the list written replaces all earlier
        // content rather than appending to it.
        OutputStream out = new FileOutputStream(mCacheFile);
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        try {
            writer.setIndent("    ");
            writeImagesArray(writer, images);
        } finally {
            // Closing the writer also flushes and closes the underlying file stream.
            writer.close();
        }
    }

    /**
     * 输出图片合集
     */
    private <T extends ImagesBean.Image> void writeImagesArray(JsonWriter writer, List<T> images) throws IOException {
        writer.beginArray();
        for (T img : images) {
            writeImage(writer, img);
        }
        writer.endArray();
    }

    /**
     * 输出图片
     */
    private <T extends ImagesBean.Image> void writeImage(JsonWriter writer, T image) throws IOException {
        writer.beginObject();
        // Keys match Image's field names so readJsonStream's Gson pass fills the same fields back.
        writer.name("id").value(image.getId());
        writer.name("likes").value(image.getLikes());
        writer.name("url").value(image.getUrl());
        writer.name("thumb_url").value(image.getThumb_url());
        writer.endObject();
    }

    /**
     * @return all the objects serialized in the json file.
     */
    public List<ImagesBean.Image> readJsonStream() throws IOException {
        InputStream in = new FileInputStream(mCacheFile);
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            Gson gson = new Gson();
            return gson.fromJson(reader, new TypeToken<List<ImagesBean.Image>>() {
            }.getType());
        } finally {
            reader.close();
        }
    }
}
