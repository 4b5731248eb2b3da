package com.evvato.amxremit

import android.app.Fragment
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * The fragment the screen shows, if any
     */
    open fun getFragment(): Fragment? = null
}
