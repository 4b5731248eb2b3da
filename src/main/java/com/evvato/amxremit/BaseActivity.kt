package com.evvato.amxremit

import android.app.Fragment
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.modernexchnage.omn.R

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

    /**
     * The plain screen of a flow this version doesn't hold: the toolbar with the title, and what
     * the screen was handed, one extra a line
     */
    fun showHandedExtras(title: String) {
        setContentView(R.layout.activity_handed_extras)
        showActionBar(findViewById<Toolbar>(R.id.toolbar)!!, title, true, false)
        val list = findViewById<LinearLayout>(R.id.extras_list)!!
        val extras = intent.extras ?: Bundle()
        for (key in extras.keySet().sorted()) {
            list.addView(TextView(this).apply { text = "$key: ${extras.get(key)}" })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
