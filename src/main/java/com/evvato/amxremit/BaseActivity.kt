package com.evvato.amxremit

import android.app.Fragment
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * The fragment the screen shows, if any
     */
    open fun getFragment(): Fragment? = null

    /**
     * Makes the toolbar the screen's action bar with the title, and a back arrow when [showBack]
     */
    fun showActionBar(toolbar: Toolbar, title: String, showBack: Boolean, showLogo: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.setDisplayShowHomeEnabled(showLogo)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
