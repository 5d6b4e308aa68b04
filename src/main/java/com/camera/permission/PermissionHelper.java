/*
 * Checks and requests Android runtime permissions for a screen and reports the outcome to one
 * shared listener. requestPermissions asks only for the permissions still missing. The screen's
 * permission callback must pass its result to onRequestPermissionsResult, which reports success
 * only when every requested permission was granted. The singleton keeps one listener, and each
 * setPermissionListener call replaces it.
 */
package com.camera.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for an Activity or a Fragment; the result goes to the one listener
 * set last. The screen must forward onRequestPermissionsResult (PermissionUtils does).
 */
public class PermissionHelper {

    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x100;
    private static PermissionHelper instance;
    private OnPermissionCallback permissionListener;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Set this before requestPermissions, which may call onSuccess right away.
     */
    public void setPermissionListener(OnPermissionCallback listener) {
        this.permissionListener = listener;
    }

    public void requestPermission(Object context, String permission) {
        requestPermissions(context, new String[]{permission});
    }

    /** Asks for the permissions not granted yet; reports success at once when none is missing. */
    public void requestPermissions(Object context, String[] permissions) {
        // The argument must be an android.app.Fragment or an Activity; any other object fails this
        // cast.
        Activity activity = context instanceof Fragment ? ((Fragment) context).getActivity() : (Activity) context;
        List<String> missing = new ArrayList<>();
        // Below API 23 nothing is added, so the request reports success at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (permissionListener != null) {
                permissionListener.onSuccess();
            }
            return;
        }
        String[] request = missing.toArray(new String[0]);
        // A Fragment makes the request itself so the result comes back to that fragment's
        // callback.
        if (context instanceof Fragment) {
            ((Fragment) context).requestPermissions(request, REQUEST_CODE);
        } else {
            activity.requestPermissions(request, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionListener == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionListener.onSuccess();
        } else {
            permissionListener.onFailure();
        }
    }

    /** Explains a refused permission and offers the app's system settings page. */
    public void showPermissionDialog(final Context context, String message) {
        // The context should be an Activity, since the dialog needs its window; the negative
        // button only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
