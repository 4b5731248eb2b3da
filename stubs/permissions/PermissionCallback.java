/*
 * Stand-in for the runtime-permission helper library's callback (see PermissionHelper): runs when
 * the permission is granted.
 */
package permissions;

/**
 * Called only if already held.
 */
public interface PermissionCallback {
    void onGranted();
}
