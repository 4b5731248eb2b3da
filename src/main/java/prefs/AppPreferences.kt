/*
 * Each getInstance call builds a new wrapper, but every wrapper reads the same APP_PREFERENCES
 * file through the application instance, so all of them see the same saved code.
 */
package prefs

import android.content.Context
import com.evvato.amxremit.AppController

/**
 * App-wide preferences that outlive the session: the coupon code the customer saved.
 */
class AppPreferences private constructor() {
    private val preferences = AppController.getInstance().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * The saved coupon code, empty when none is saved
     */
    fun getStoredCode(): String = preferences.getString("couponCode", "") ?: ""

    companion object {
        @JvmStatic
        fun getInstance() = AppPreferences()
    }
}
