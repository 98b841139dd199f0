/*
 * Drives MainActivity's permission answer by hand and checks what it shows for each answer. The
 * first activity is told that writing was granted and reading denied, and shows a toast and a
 * snackbar. A second activity built afterwards makes no request and shows a different snackbar,
 * because reading was rejected before. snack reads the text of the snackbar shown on an activity.
 */
package com.nortenix.android_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start's permission flow: what TICKTempActivity shows for each answer. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void grantDenialAndAnEarlierDenial() throws Exception {
        TestSupport.startApp();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // the user allows writing and denies reading
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // grantPermissions makes the shadow application report writing as granted, in line with
        // the results array, so later permission checks agree with this answer.
        first.onRequestPermissionsResult(0x100000 | 0x1000000, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The toast and snackbar are posted to the main looper, so it is idled before their text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permissions granted", ShadowToast.getTextOfLatestToast());
        // One of the two asked permissions was denied, hence the count of 1 in the message.
        assertEquals("1 permission was rejected: saving wallpapers will not work", snack(first));

        // the next start asks nothing: reading was rejected before
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the second activity sent no permission request at all.
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertEquals("1 permission was rejected before: allow it in the system settings", snack(second));
    }

    private static String snack(MainActivity activity) {
        // snackbar_text is the support design library's id for a snackbar's message; if no
        // snackbar is shown, findViewById returns null and the test fails on getText.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }
}
