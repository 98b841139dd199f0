/*
 * Asks for Android runtime permissions chosen by a bit mask and reports the outcome through a
 * message hook that subclasses supply. requestPermissions decodes the mask into permission names
 * and gets the not-yet-asked and rejected lists for them from TICKApplication. It requests the
 * unasked ones with the mask itself as request code and records them as asked.
 * onRequestPermissionsResult decodes the same mask, rechecks each permission through
 * TICKApplication and shows a toast or a makePostRequestSnack message, appending failures to the
 * rejected list that the earlier call left behind.
 */
package com.nortenix.android_wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.common.android.LaunchActivity;

import java.util.ArrayList;

/**
 * Base activity that handles runtime permission requests.
 */
abstract public class TICKTempActivity extends LaunchActivity {
    /**
     * Filled by requestPermissions with the selected permissions that TICKApplication reports as
     * not yet asked; these are the names handed to the system request.
     */
    protected ArrayList<String> permissionsToRequest;
    /**
     * Set by requestPermissions, then appended to by onRequestPermissionsResult for each checked
     * permission still not held, so its size drives the plural messages; the result callback
     * relies on requestPermissions having run first in this activity instance.
     */
    protected ArrayList<String> permissionsRejected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Silences lint's InlinedApi warning for the permission constants, which the compiler copies
     * into the code as string literals.
     */
    @SuppressLint("InlinedApi")
    public void requestPermissions(int permissionsCode) {

        // Collects the permissions selected by permissionsCode, in the fixed order of the checks
        // below.
        ArrayList<String> permissions = new ArrayList<>();

        // Each flag sits in its own hex digit, so flags combine with OR: a mask of 0x1001 passes
        // this test and the 0x1000 test, selecting ACCESS_COARSE_LOCATION and CAMERA, while bits
        // outside the eight tested values are ignored.
        if (0x1 == (permissionsCode & 0x1)) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (0x10 == (permissionsCode & 0x10)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (0x100 == (permissionsCode & 0x100)) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }

        if (0x1000 == (permissionsCode & 0x1000)) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (0x10000 == (permissionsCode & 0x10000)) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        if (0x100000 == (permissionsCode & 0x100000)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (0x1000000 == (permissionsCode & 0x1000000)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // 0x10000000 is the highest flag and still fits in a positive int, so a mask with all
        // eight flags, 0x11111111, is a valid request code.
        if (0x10000000 == (permissionsCode & 0x10000000)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Both lists are taken before anything is requested, and the fields keep them for
        // onRequestPermissionsResult.
        permissionsToRequest = TICKApplication.getInstance().findUnAskedPermissions(permissions);
        permissionsRejected = TICKApplication.getInstance().findRejectedPermissions(permissions);

        if (permissionsToRequest.size() > 0) {
            // This two-argument call is the platform Activity overload, not this method; passing
            // permissionsCode as the request code lets onRequestPermissionsResult recover which
            // flags were asked for.
            requestPermissions(permissionsToRequest.
                    toArray(new String[permissionsToRequest.size()]), permissionsCode);
            // Mark all these permissions as asked
            for (String perm : permissionsToRequest) {
                // Each permission handed to the system is marked as asked right after the request
                // is issued, before the user answers.
                TICKApplication.getInstance().markAsAsked(perm);
            }
        } else {
            if (permissionsRejected.size() < permissions.size()) {
            }

            // Reached only when nothing is left to ask; the rejected count both picks the plural
            // form and is substituted into it, e.g. 2 for two rejected permissions.
            if (permissionsRejected.size() > 0) {
                String msg = getResources().getQuantityString(R.plurals.permission_previously_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }
    }

    /**
     * The request code is the mask sent by requestPermissions, so every flag is tested again; the
     * outcome is read from TICKApplication.hasPermission rather than from grantResults, and each
     * flagged permission yields its own toast or message, so a mask of 0x1001 can show two.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (0x1 == (requestCode & 0x1)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // The denied permission is appended before the message is built, so the count in
                // the rejected text includes it; the same order repeats for every flag below.
                permissionsRejected.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x10 == (requestCode & 0x10)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.ACCESS_FINE_LOCATION);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x100 == (requestCode & 0x100)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.CALL_PHONE)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.CALL_PHONE);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x1000 == (requestCode & 0x1000)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.CAMERA)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.CAMERA);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x10000 == (requestCode & 0x10000)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.READ_CONTACTS)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.READ_CONTACTS);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x100000 == (requestCode & 0x100000)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x1000000 == (requestCode & 0x1000000)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }

        if (0x10000000 == (requestCode & 0x10000000)) {
            if (TICKApplication.getInstance().hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                String msg = getResources().getQuantityString(R.plurals.permission_granted, permissionsRejected.size());
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                permissionsRejected.add(Manifest.permission.READ_PHONE_STATE);
                String msg = getResources().getQuantityString(R.plurals.permission_rejected,
                        permissionsRejected.size(), permissionsRejected.size());
                makePostRequestSnack(msg);
            }
        }
    }

    @Override
    public int getPlatformCode() {
        return 32;
    }

    /**
     * Subclass of this activity must implement this method to show a message about
     * the permission request result.
     * @param msg customized message
     */
    abstract protected void makePostRequestSnack(String msg);

    /**
     * Debug mode is read from TICKApplication on each call rather than cached.
     */
    @Override
    public boolean getDebugMode() {
        return TICKApplication.isDebugMode();
    }

    /**
     * Events are enabled exactly when getDebugMode returns false.
     */
    @Override
    public boolean enableEvent() {
        return !getDebugMode();
    }
}
