/*
 * Reports a rooted device when the build tags contain test-keys or when any listed su or Superuser
 * path exists.
 */
package com.evvato.amxremit.utils

import android.os.Build
import java.io.File

/**
 * Tells whether the device is rooted: a test-keys build or an `su` binary on the usual paths.
 */
object RootDetector {
    private val suPaths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su")

    /**
     * Null tags count as no match, because the safe call gives null, which isn't == true.
     */
    @JvmStatic
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
