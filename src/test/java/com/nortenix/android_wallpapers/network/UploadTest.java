package com.nortenix.android_wallpapers.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.nortenix.android_wallpapers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Job 18: uploadImage posts the JPEG as "userfile" and gets the stored name back. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadGetsTheStoredName() throws Exception {
        TestSupport.startApp();
        AtomicReference<String> stored = new AtomicReference<>();
        NetworkRequest.uploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                new NetworkRequest.NetworkRequestListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stored.set(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stored.set("error: " + error.getMessage());
                    }
                });
        assertTrue(TestSupport.waitUntil(() -> stored.get() != null));
        assertTrue(stored.get(), stored.get().matches("upload_\\d+\\.jpg"));
    }
}
