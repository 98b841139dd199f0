/*
 * Builds the wallpaper service's request URLs and sends them. Each public request method appends
 * its own path segments to a base URL chosen by debug mode, adds the same seven app and device
 * query parameters, then queues a GsonRequest on the application's Volley queue, which calls back
 * a NetworkRequestListener. Paged lists read and post-increment shared static page counters, so
 * each call asks for the next page until a caller resets them. The screen-dependent image and
 * thumbnail sizes are picked once, during class initialization, and frozen into query strings.
 * Image upload bypasses Volley: it posts a JPEG through OkHttp on an AsyncTask and reports through
 * the same listener type.
 */
package com.nortenix.android_wallpapers.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.VolleyError;
import com.nortenix.android_wallpapers.R;
import com.nortenix.android_wallpapers.TICKApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkRequest {

    private static final String TAG = "NetworkRequest";

    /**
     * Next page number for each paged list. They are public so callers can reset them to 1 when
     * reloading. The page advances as soon as the URL is built, so a request that later fails
     * still moves the counter past its page.
     */
    public static int loadingDailyPage = 1;
    public static int loadingHotPage = 1;
    public static int loadingFeaturedPage = 1;
    /**
     * Shared by both category requests, by color and by name, so switching between them keeps
     * counting from the same number.
     */
    public static int loadingCategoriesPage = 1;

    /**
     * These two fields must stay above the query constants that read them during static
     * initialization. Reassigning them later leaves the already-built thumb and devicesize values
     * unchanged.
     */
    public static Image_Size ThumbnailSize = findBestThumbnailSize();
    public static Image_Size DeviceSize = findBestImageSize();

    private static final String Request_Params_APP = "app";
    /**
     * Read from the application singleton while this class initializes, so TICKApplication's
     * instance must exist before any member here is first touched.
     */
    private static final String Request_Params_APP_VALUE = TICKApplication.getInstance().getPackageName();
    private static final String Request_Params_VERSION = "version";
    private static final String Request_Params_VERSION_VALUE = TICKApplication.getInstance().getAppVersionName();
    private static final String Request_Params_API_VERSION = "apiversion";
    private static final String Request_Params_API_VERSION_VALUE = "4.0";
    private static final String Request_Params_THUMB = "thumb";
    private static final String Request_Params_THUMB_VALUE = ThumbnailSize.getDescription();
    private static final String Request_Params_DEVICE_SIZE = "devicesize";
    private static final String Request_Params_DEVICE_SIZE_VALUE = DeviceSize.getDescription();
    private static final String Request_Params_DEVICE = "device";
    private static final String Request_Params_DEVICE_VALUE = Build.MODEL;
    private static final String Request_Params_OS = "os";
    /**
     * No separator is inserted, so release 9 gives "Android9".
     */
    private static final String Request_Params_OS_VALUE = "Android" + Build.VERSION.RELEASE;
    /**
     * Form field name under which uploadImage sends the JPEG part.
     */
    private static final String UPLOAD_PARAM = "userfile";
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    /**
     * Only the connect timeout is raised, to five minutes, and the other timeouts keep OkHttp's
     * defaults. This client is used only by uploadImage.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .build();

    /**
     * Returns a fresh builder on each call because callers mutate it by appending paths and
     * queries. The host depends on TICKApplication.isDebugMode at call time.
     */
    private static Uri.Builder getBaseUrl(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        if (TICKApplication.isDebugMode()) {
            builder.authority("dev-server.example");
        } else {
            builder.authority("api-server.example");
        }
        return builder;
    }

    /**
     * The beans' getStatus methods return these values. NetStatus is a source-retention annotation
     * with no runtime effect.
     */
    static final int Net_Status_OK = 1;
    static final int Net_Status_ERROR = -1;
    @Retention(RetentionPolicy.SOURCE)
    @interface NetStatus {}

    public enum RequestType {
        INVALID(-1),
        CATEGORIES(0),
        DAILY(1),
        HOT(2),
        FEATURED(3),
        LIKED(4)
        ;
        /**
         * Tab names loaded from resources when the enum first initializes. getDescription indexes
         * this array by each constant's index.
         */
        private static final String[] descriptions = TICKApplication.getInstance().getResources().getStringArray(R.array.main_activity_tab_name);
        private final int index;
        RequestType(int idx){
            index = idx;
        }
        public String getDescription(){
            // A negative index gives "INVALID" and an index past the end gives null. For example,
            // DAILY (1) returns the second tab name, while LIKED (4) returns null unless at least
            // five names exist.
            return index < 0 ? "INVALID" : index < descriptions.length ? descriptions[index] : null;
        }
    }

    public enum Image_Size {
        /**
         * EnumSet.range below relies on this declaration order. The first four constants are the
         * full-image candidates, $208x369 through $210x316 are the thumbnail candidates, and the
         * rest fall in neither range.
         */
        $640x960(640, 960), $640x1136(640, 1136), $750x1334(750, 1334), $1080x1920(1080, 1920),
        $768x1024(768, 1024), $1024x1024(1024, 1024), $2048x2048(2048, 2048),
        $208x369(208, 369), $305x543(305, 543), $317x477(317, 477), $210x316(210, 316), $1018x741(1018, 741);

        private final int mWidth;
        private final int mHeight;
        Image_Size(int width, int height){
            mWidth = width;
            mHeight = height;
        }
        public String getDescription(){
            // For example, $750x1334 yields "750x1334", the form sent in the devicesize and thumb
            // queries.
            return mWidth + "x" + mHeight;
        }
        public int getWidth(){
            return mWidth;
        }
        public int getHeight(){
            return mHeight;
        }
    }

    /**
     * No instances; every member is static.
     */
    private NetworkRequest(){}

    /**
     * Picks, among the four full-size candidates, the width nearest the screen width in pixels,
     * with ties broken by aspect ratio. Because offset starts at the screen width, the $640x960
     * default stays if no candidate is closer than that. For a 1080x1920 screen the distances are
     * 440, 440, 330 and 0, so $1080x1920 wins.
     */
    private static Image_Size findBestImageSize(){
        DisplayMetrics dm = TICKApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Image_Size imageSize = Image_Size.$640x960;
        int offset = width;
        for(Image_Size size : EnumSet.range(Image_Size.$640x960, Image_Size.$1080x1920)){
            int temp = Math.abs(width - size.getWidth());
            if(temp < offset) {
                offset = temp;
                imageSize = size;
            }else if(temp == offset){
                // equal width distance: prefer the aspect ratio closer to the screen's
                float whRatio = (float)width/(float)height;
                float ratio1 = (float)imageSize.getWidth()/(float)imageSize.getHeight();
                float ratio2 = (float)size.getWidth()/(float)size.getHeight();
                if( Math.abs(ratio2 - whRatio) < Math.abs(ratio1 - whRatio))
                    imageSize = size;
            }
        }
        Log.d(TAG, "best image size " + imageSize.name());
        return imageSize;
    }

    /**
     * Targets a third of the screen width, using integer division, among the four thumbnail
     * candidates. A 1080-wide screen gives 360, with distances 152, 55, 43 and 150, so $317x477
     * wins.
     */
    private static Image_Size findBestThumbnailSize(){
        DisplayMetrics dm = TICKApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        width = width / 3;
        Image_Size thumbnailSize = Image_Size.$208x369;
        int offset = width;
        for(Image_Size size : EnumSet.range(Image_Size.$208x369, Image_Size.$210x316)){
            int temp = Math.abs(width - size.getWidth());
            if(temp < offset){
                offset = temp;
                thumbnailSize = size;
            }else if(temp == offset){
                // On a tie the narrower size wins and height is ignored, unlike the full-size
                // tie-break.
                if (size.getWidth() < thumbnailSize.getWidth()) {
                    thumbnailSize = size;
                }
            }
        }
        Log.d(TAG, "best thumbnail size " + thumbnailSize.name());
        return thumbnailSize;
    }

    /**
     * The post-increment sends the current page and then advances it, so the first call asks for
     * page 1 and the next for page 2.
     */
    public static void dailyImagesBeanRequest(NetworkRequestListener<ImagesBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("image")
                .appendPath("all")
                .appendPath(loadingDailyPage++ + "")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build()
                .toString();

        doImagesBeanRequest(url, listener);
    }

    public static void hotImagesBeanRequest(NetworkRequestListener<ImagesBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("image")
                .appendPath("popular")
                .appendPath(loadingHotPage++ + "")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build()
                .toString();
        doImagesBeanRequest(url, listener);
    }

    /**
     * Not paged: no counter goes into the path, so repeated calls fetch the same list.
     */
    public static void featuredCatalogBeanRequest(NetworkRequestListener<CatalogBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("tag")
                .appendPath("appfeature")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        Log.i(TAG, url);
        // Volley runs the request and calls the listener on success or failure; this method
        // returns immediately.
        GsonRequest<CatalogBean> request = new GsonRequest<CatalogBean>(url, CatalogBean.class, listener);
        // mRequestQueue must already be set up in TICKApplication before any request method runs.
        TICKApplication.mRequestQueue.add(request);
    }

    public static void categoriesBeanRequest(NetworkRequestListener<CategoriesBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("tag")
                .appendPath("category.json")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        Log.i(TAG, url);
        GsonRequest<CategoriesBean> request = new GsonRequest<CategoriesBean>(url, CategoriesBean.class, listener);
        TICKApplication.mRequestQueue.add(request);
    }

    /**
     * appendPath encodes featureName as one segment. loadingFeaturedPage is not tracked per
     * feature, so a new feature keeps counting from the previous feature's page unless the counter
     * is reset.
     */
    public static void featuredImagesBeanRequest(String featureName, NetworkRequestListener<ImagesBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("image")
                .appendPath("search")
                .appendPath(featureName)
                .appendPath(loadingFeaturedPage++ + "")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        doImagesBeanRequest(url, listener);
    }

    /**
     * The placeholder value is routed to the Colorful search instead of the color path, and any
     * other value becomes the color segment. A null color throws before anything is queued.
     */
    public static void categoriesImagesBeanRequestWithColor(String color, NetworkRequestListener<ImagesBean> listener){
        Uri.Builder builder =  getBaseUrl().appendPath("res");
        if(color.equals("COLOR_PLACE_HOLDER"))
            builder.appendPath("image").appendPath("search").appendPath("Colorful");
        else
            builder.appendPath("image").appendPath("color").appendPath(color);

        final String url = builder.appendPath(loadingCategoriesPage++ + "")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        doImagesBeanRequest(url, listener);
    }

    /**
     * Advances the same counter as the color variant.
     */
    public static void categoriesImagesBeanRequestWithName(String name, NetworkRequestListener<ImagesBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("image")
                .appendPath("tag")
                .appendPath(name)
                .appendPath(loadingCategoriesPage++ + "")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        doImagesBeanRequest(url, listener);
    }

    /**
     * Shared tail for every ImagesBean request: it logs the URL and queues it, and Volley later
     * delivers the result to the listener.
     */
    private static void doImagesBeanRequest(String url, NetworkRequestListener<ImagesBean> listener) {
        Log.i(TAG, url);
        GsonRequest<ImagesBean> request = new GsonRequest<ImagesBean>(url, ImagesBean.class, listener);

        TICKApplication.mRequestQueue.add(request);
    }

    public static void searchSuggestionsRequest(NetworkRequestListener<SearchSuggestionsBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("tag")
                .appendPath("search.json")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        Log.i(TAG, url);
        GsonRequest<SearchSuggestionsBean> request = new GsonRequest<SearchSuggestionsBean>(url, SearchSuggestionsBean.class, listener);

        TICKApplication.mRequestQueue.add(request);
    }

    public static void hotAndRecommendedRequest(NetworkRequestListener<SearchHotTagBean> listener){
        final String url = getBaseUrl()
                .appendPath("res")
                .appendPath("tag")
                .appendPath("hot.json")
                .appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        Log.i(TAG, url);
        GsonRequest<SearchHotTagBean> request = new GsonRequest<SearchHotTagBean>(url, SearchHotTagBean.class, listener);
        TICKApplication.mRequestQueue.add(request);
    }

    /**
     * Takes the page from the caller instead of a shared counter, so the caller keeps track of
     * paging for similar images.
     */
    public static void recommendedImagesRequest(String imageID, int page, NetworkRequestListener<ImagesBean> listener){
        Uri.Builder builder = getBaseUrl()
                .appendPath("res")
                .appendPath("image")
                .appendPath("similar")
                .appendPath(imageID)
                .appendPath(String.valueOf(page));
        final String url = builder.appendQueryParameter(Request_Params_APP, Request_Params_APP_VALUE)
                .appendQueryParameter(Request_Params_DEVICE, Request_Params_DEVICE_VALUE)
                .appendQueryParameter(Request_Params_DEVICE_SIZE, Request_Params_DEVICE_SIZE_VALUE)
                .appendQueryParameter(Request_Params_OS, Request_Params_OS_VALUE)
                .appendQueryParameter(Request_Params_VERSION, Request_Params_VERSION_VALUE)
                .appendQueryParameter(Request_Params_API_VERSION, Request_Params_API_VERSION_VALUE)
                .appendQueryParameter(Request_Params_THUMB, Request_Params_THUMB_VALUE)
                .build().toString();
        doImagesBeanRequest(url, listener);
    }

    /**
     * One object serves as both Volley callbacks, so it can be passed once to GsonRequest.
     * uploadImage reports through it too and wraps HTTP and network failures in a VolleyError.
     */
    public interface NetworkRequestListener<T> extends com.android.volley.Response.Listener<T>, com.android.volley.Response.ErrorListener{
        @Override
        void onResponse(T response);
        @Override
        void onErrorResponse(VolleyError error);
    }

    /**
     * Compresses and sends on a background thread, then calls the listener from onPostExecute on
     * the main thread. The target URL is fixed rather than taken from getBaseUrl, so debug mode
     * does not change it.
     */
    public static void uploadImage(final Bitmap bmp, final NetworkRequestListener<String> listener) {

        new AsyncTask<Void,Void,Response>(){
            // Holds the network failure from doInBackground so onPostExecute can wrap it. It stays
            // null whenever a response was returned.
            private IOException error;

            @Override
            protected Response doInBackground(Void... params) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality, and the whole encoded image is held in
                // memory as a byte array before sending.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                RequestBody body = RequestBody.create(MEDIA_TYPE_IMAGE,
                        baos.toByteArray());
                RequestBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(UPLOAD_PARAM, "upload_file", body)
                        .build();
                Request request = new Request.Builder()
                        .url("https://dev-server.example/userupload")
                        .post(multipartBody)
                        .build();

                // The body is read here, off the main thread (which closes the connection's body),
                // and onPostExecute reads the copy in memory. A network IOException leaves response
                // null, and onPostExecute then reports it as an error.
                Response response = null;
                try {
                    Response received = client.newCall(request).execute();
                    response = received.newBuilder().body(ResponseBody.create(received.body().contentType(),
                            received.body().bytes())).build();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {

                if (response == null) {
                    // Network failure: the saved IOException becomes the cause of the VolleyError.
                    listener.onErrorResponse(new VolleyError(error));
                } else {
                    try {
                        if (response.isSuccessful()) {
                            // A 2xx reply passes the whole body text to the listener. If reading
                            // the body throws, only a stack trace is printed and the listener is
                            // not called.
                            listener.onResponse(response.body().string());
                        } else {
                            // Non-2xx reply: the listener gets the status message. The throw that
                            // follows is caught just below and only prints a trace, so the
                            // listener is called exactly once.
                            listener.onErrorResponse(new VolleyError(response.message()));
                            throw new IOException("Unexpected code " + response);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

    }
}
