/*
 * One Robolectric test of NetworkRequest.uploadImage against the local stub server. First a 40x30
 * bitmap is uploaded and the listener must get the stored name back. Then HTTPS is routed through
 * a proxy on a closed port, and the same listener must get an error instead. Both callbacks write
 * into one AtomicReference, which the test polls; an error is prefixed "error: " so the two
 * outcomes can be told apart.
 */
package com.nortenix.android_wallpapers.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.nortenix.android_wallpapers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

/** uploadImage posts the JPEG as "userfile" and gets the stored name back, or an error. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadGetsTheStoredName() throws Exception {
        TestSupport.startApp();
        AtomicReference<String> stored = new AtomicReference<>();
        NetworkRequest.NetworkRequestListener<String> listener = new NetworkRequest.NetworkRequestListener<String>() {
            @Override
            public void onResponse(String response) {
                stored.set(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                stored.set("error: " + error.getMessage());
            }
        };
        NetworkRequest.uploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), listener);
        assertTrue(TestSupport.waitUntil(() -> stored.get() != null));
        // The stub names each upload upload_ followed by a counter; the message argument shows the
        // actual answer on failure.
        assertTrue(stored.get(), stored.get().matches("upload_\\d+\\.jpg"));

        // with the server out of reach (a proxy on a closed port), the listener hears of it
        Field client = NetworkRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        int closedPort;
        // Binding port 0 on loopback takes a free port; closing the socket leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            // Reset so the wait below sees only the second upload's answer.
            stored.set(null);
            NetworkRequest.uploadImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), listener);
            assertTrue(TestSupport.waitUntil(() -> stored.get() != null));
            assertTrue(stored.get(), stored.get().startsWith("error: "));
        } finally {
            // Cleared in finally so later tests in this JVM are not routed to the closed port,
            // even if an assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
