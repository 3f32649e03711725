/*
 * Asks for the runtime permissions the app's jobs use, one group at a time: calls (phone state,
 * calling, call log, outgoing calls, the microphone for recording, the camera for the call flash,
 * answering calls and notifications), contacts (contacts and incoming SMS for the announcer),
 * storage (audio and recordings), and drawing over other apps for the caller screens. Each check
 * asks only for what is not granted yet, and asks nothing when all is granted.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionChecker {

    public static final int CALL_REQUEST = 101;
    public static final int CONTACT_REQUEST = 102;
    public static final int STORAGE_REQUEST = 103;
    public static final int OVERLAY_REQUEST = 104;

    public static void checkCallPermissions(Activity activity, Context context) {
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        requestMissing(activity, context, permissions, CALL_REQUEST);
    }

    public static void checkContactPermissions(Activity activity, Context context) {
        requestMissing(activity, context, Arrays.asList(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECEIVE_SMS), CONTACT_REQUEST);
    }

    public static void checkStoragePermissions(Activity activity, Context context) {
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
        }
        requestMissing(activity, context, permissions, STORAGE_REQUEST);
    }

    // The caller screens open over other apps; from Android 6 the user grants this in Settings.
    public static void checkDrawOverlayPermission(Activity activity, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            activity.startActivityForResult(intent, OVERLAY_REQUEST);
        }
    }

    private static void requestMissing(Activity activity, Context context, List<String> permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }
}
