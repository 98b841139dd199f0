/*
 * Keeps images on disk in three folders: a share cache, a liked-images folder and a save folder,
 * each fetched lazily from TICKApplication and held in fields of one lazily created instance.
 * share writes a bitmap the caller already has into the share cache and returns a URI from the
 * application. save and addLike instead download through Volley in downloadImage, which writes a
 * JPEG and reports through ImageSaveListener; only save adds the text watermark. Liked files carry
 * a timestamp prefix and an "_<id>_like.jpg" ending, so every like lookup scans the folder
 * listing. clean empties the share cache only after share has set that folder on this instance.
 */
package com.nortenix.android_wallpapers.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;
import com.nortenix.android_wallpapers.network.ImageCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSaveHelper {

    private static final String TAG = "ImageSaveHelper";

    /**
     * save and addLike call this directly, on the calling thread, when the target file already
     * exists. Otherwise it is called later from the Volley callbacks, where a null listener is
     * skipped.
     */
    public interface ImageSaveListener{
        void onSaveSucceed(Uri imageUri);
        void onSaveFail();
    }

    /**
     * Each folder stays null until the first method that needs it looks it up, and is then reused
     * for the life of the instance.
     */
    private File mShareDirectory;
    private File mLikeDirectory;
    private File mSaveDirectory;

    private static final String SHARE_DIR = "share";
    /**
     * Liked files are recognised by a name containing this text, not by an exact name.
     */
    private static final String LIKE_SUFFIX = "_like.jpg";

    private static ImageSaveHelper mInstance;

    private ImageSaveHelper(){

    }

    /**
     * The folder fields live on this single instance, so every caller shares the same cached
     * paths.
     */
    public static ImageSaveHelper getInstance(){
        if(mInstance == null){
            mInstance = new ImageSaveHelper();
        }
        return mInstance;
    }

    /**
     * The URI is returned whether or not anything was written. With a null image and no earlier
     * file, it names a file that does not exist.
     */
    public Uri share(String imageUrl, int imageId, Bitmap image){
        if(null == mShareDirectory){
            mShareDirectory = TICKApplication.getInstance().getDiskCacheDir(SHARE_DIR);
        }
        // The name is the MD5 of the URL with the number appended as decimal text, so the same URL
        // and id always map to the same file. For example, "…/a.jpg" with 7 hashes the string
        // "…/a.jpg7".
        File shareImg = new File(mShareDirectory,
                hashKeyForDisk(imageUrl + imageId));

        // An existing file is reused as it is, so repeat calls for the same URL and id do not
        // write again. New files use JPEG quality 60.
        if (!shareImg.exists() && image != null) {
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(shareImg), 8 * 1024);
                image.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return TICKApplication.getInstance().getUriForShareFile(shareImg);
    }

    public void save(String imageUrl, int imageId,
                     final ImageSaveListener listener){
        if(null == mSaveDirectory){
            mSaveDirectory = TICKApplication.getInstance().getSaveImageDir();
        }
        // The saved file is named only by the id, e.g. 42 gives "42.jpg". If it already
        // exists, success is reported at once without downloading.
        File saveImg = new File(mSaveDirectory, imageId + ".jpg");
        if(!saveImg.exists()){
            downloadImage(imageUrl, saveImg, listener, true);
        }else{
            listener.onSaveSucceed(Uri.fromFile(saveImg));
        }
    }

    /**
     * The leading underscore keeps ids apart: for id 2 the pattern "_2_like.jpg" does not match
     * "…_12_like.jpg". Only the first match in newest-first order is deleted. The method returns
     * false when nothing matches, and it throws IllegalArgumentException through getLikedList if
     * the folder cannot be listed.
     */
    public boolean removeLike(int imageId){
        String imageName = "_" + imageId + LIKE_SUFFIX;
        List<File> likedImg = getLikedList();
        for(File img : likedImg){
            if(img.getName().contains(imageName)){
                return img.delete();
            }
        }
        return false;
    }

    /**
     * The name carries the current time in milliseconds, so the exists branch hits only on an
     * identical timestamp. In practice each call downloads a new copy, without a watermark.
     * isImageLiked matches by id whatever the timestamp.
     */
    public void addLike(String imageUrl, int imageId,
                        final ImageSaveListener listener){
        if(null == mLikeDirectory){
            mLikeDirectory = TICKApplication.getInstance().getLikedImagesDirectory();
        }

        String likeImageName = getLikeImageName(imageId);
        File fileLike = new File(mLikeDirectory, likeImageName);
        if(fileLike.exists()){
            listener.onSaveSucceed(Uri.fromFile(fileLike));
        }else{
            downloadImage(imageUrl, fileLike, listener, false);
        }
    }

    /**
     * Uses the same "_<id>_like.jpg" substring match as removeLike, so a like stored at any time
     * counts.
     */
    public boolean isImageLiked(int imageId){
        String imageName = "_" + imageId + LIKE_SUFFIX;
        List<File> likedImg = getLikedList();
        for(File img : likedImg){
            if(img.getName().contains(imageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * File ordering compares paths as text. Since every name starts with a millisecond count of
     * equal digit length, sorting then reversing puts the newest first: "200_3_like.jpg" comes
     * before "100_9_like.jpg".
     */
    public List<File> getLikedList(){
        if(null == mLikeDirectory){
            mLikeDirectory = TICKApplication.getInstance().getLikedImagesDirectory();
        }
        final List<File> result = new ArrayList<>();
        final File[] files = mLikeDirectory.listFiles();
        if (files == null) // Either dir does not exist or is not a directory
            throw new IllegalArgumentException("not a directory: " + mLikeDirectory);
        for (File f : files) {
            if (f.getName().contains(LIKE_SUFFIX)) {
                result.add(f);
            }
        }
        Collections.sort(result);
        Collections.reverse(result);
        return result;
    }

    /**
     * For a clock value of 1000 and id 42 this gives "1000_42_like.jpg".
     */
    private static String getLikeImageName(int imageId){
        return System.currentTimeMillis() + "_" + imageId + LIKE_SUFFIX;
    }

    /**
     * Each call makes a new ImageLoader. It asks for a bitmap scaled to the screen's width and
     * height with center crop, and Volley delivers the callbacks below on its response path. The
     * flag decides whether the watermark is drawn before compressing.
     */
    private void downloadImage(String imageUrl, final File targetImgPath,
                               final ImageSaveListener listener, final boolean addWaterMark){
        DisplayMetrics dm = TICKApplication.getInstance().getResources().getDisplayMetrics();
        ImageLoader imageLoader = new ImageLoader(TICKApplication.mRequestQueue, new ImageCache(false));
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                BufferedOutputStream fout = null;
                try {
                    // Success is reported only for a non-null, unrecycled bitmap written at JPEG
                    // quality 90. The first, immediate call has no bitmap when the image is not
                    // cached yet, and only waits for the download. Every other path, including a
                    // thrown IOException, reaches onSaveFail below and leaves no file behind.
                    Bitmap bmp = response.getBitmap();
                    if (null == bmp && isImmediate)
                        return;
                    if(null != bmp){
                        if (bmp.isRecycled())
                            throw new IOException("Bitmap is recycled!");
                        fout = new BufferedOutputStream(new FileOutputStream(targetImgPath),
                                8 * 1024);
                        if (addWaterMark)
                            bmp = addWaterMark(bmp, getWatermarkString());
                        if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout))
                            throw new IOException("Bitmap is not compressed!");
                        if(listener != null){
                            listener.onSaveSucceed(Uri.fromFile(targetImgPath));
                        }
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    targetImgPath.delete();
                } finally {
                    if (fout != null){
                        try {
                            fout.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for a non-immediate response without a bitmap, or after an IOException
                // was caught.
                if(listener != null){
                    listener.onSaveFail();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(listener != null){
                    listener.onSaveFail();
                }
                if(error != null){
                    error.printStackTrace();
                    Log.e(TAG, "Image save request error!");
                }
            }
        }, dm.widthPixels, dm.heightPixels, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Hashes the default-charset bytes with MD5 into 32 hex characters plus ".jpg". If MD5 is
     * unavailable, the decimal String.hashCode is used instead, which may be negative, e.g.
     * "-123.jpg".
     */
    private static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey + ".jpg";
    }

    /**
     * Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than "ffffffff". Single
     * digits are zero-padded, e.g. 0x0a gives "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Removes everything inside dirPath but keeps the folder itself. Subfolders are emptied first,
     * so their own delete can succeed. The first failed delete throws IOException and stops the
     * loop. A path that cannot be listed throws the unchecked IllegalArgumentException.
     */
    public static void deleteContents(String dirPath) throws IOException {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file.getPath());
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    /**
     * Draws on a mutable RGB_565 copy, so src is left untouched and alpha is dropped. The text is
     * right-aligned 5dp from the right edge with its baseline at 97% of the height: for a
     * 1080x1920 bitmap that is x = 1080 - padding, y = 1862.4. A null src returns null.
     */
    public static Bitmap addWaterMark(Bitmap src, String water){
        Bitmap tarBitmap = null;
        if(null != src){
            tarBitmap = src.copy(Bitmap.Config.RGB_565, true);
            int w = tarBitmap.getWidth();
            int h = tarBitmap.getHeight();
            Canvas canvas = new Canvas(tarBitmap);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            float textSize =  TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    15,
                    TICKApplication.getInstance().getResources().getDisplayMetrics());
            p.setTextSize(textSize);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setColor(Color.WHITE);
            // Must follow setColor, because setColor sets the alpha back to 255 and would undo
            // this 160.
            p.setAlpha(160);
            p.setShadowLayer(3.0f, 1, 1, TICKApplication.getInstance().getResources().getColor(android.R.color.background_dark));
            p.setTextAlign(Paint.Align.RIGHT);
            float padding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5,
                    TICKApplication.getInstance().getResources().getDisplayMetrics());
            canvas.drawText(water, w - padding, (float) (h * 0.97), p);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return tarBitmap;
    }

    /**
     * Only the share cache is cleared. Liked and saved images stay. An IllegalArgumentException
     * from deleteContents is not caught here.
     */
    public void clean(){
        try {
            if(null != mShareDirectory){
                deleteContents(mShareDirectory.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is "from " followed by the app's display name resource.
     */
    private static String getWatermarkString() {
        return "from " + TICKApplication.getInstance().getString(R.string.app_display_name);
    }

}
