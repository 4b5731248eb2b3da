/*
 * Stand-in for the runtime-permission helper library that the app calls under these obfuscated
 * names (no registry serves it): it checks and requests permissions through ActivityCompat.
 */
package i.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class a_2 {
    private static final int REQUEST_CODE = 76;
    private static Context context;

    private a_2() {
    }

    /** Keeps the application context for the checks; called once when the app starts. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Whether the permission is held. */
    public static boolean a(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission; the callback runs at once when it is already held. */
    public static void a(Activity activity, String permission, b_2 callback) {
        if (a(permission)) {
            callback.a();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }
}
