/*
 * Stand-in for the runtime-permission helper library that the app calls (no registry serves it):
 * it checks and requests permissions through ActivityCompat.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Call init first, as the checks use its context; when not held, request only asks and never calls
 * the callback.
 */
public final class PermissionHelper {
    private static final int REQUEST_CODE = 76;
    private static Context context;

    private PermissionHelper() {
    }

    /** Keeps the application context for the checks; called once when the app starts. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Whether the permission is held. */
    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission; the callback runs at once when it is already held. */
    public static void request(Activity activity, String permission, PermissionCallback callback) {
        if (isGranted(permission)) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }
}
