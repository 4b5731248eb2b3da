/*
 * Gives every screen the same base: the locale wrapper on its base context, toolbar setup, and an
 * up arrow that behaves like back. Every toolbar variant calls showActionBar first, so the action
 * bar exists before a subtitle, listener or end button is added.
 */
package com.evvato.amxremit

import android.app.Fragment
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.modernexchnage.omn.R
import localization.LocaleHelper

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Screens show the language the user chose
     */
    override fun attachBaseContext(newBase: Context) {
        // Wrapping the context here, before the activity attaches, makes resources and strings
        // load in the chosen language from the first layout on.
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    /**
     * The fragment the screen shows, if any
     */
    open fun getFragment(): Fragment? = null

    /**
     * Makes the toolbar the screen's action bar with the title, and a back arrow when [showBack]
     */
    fun showActionBar(toolbar: Toolbar, title: String, showBack: Boolean, showLogo: Boolean) {
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the bar, so these safe calls only satisfy the
        // nullable type.
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.setDisplayShowHomeEnabled(showLogo)
    }

    /**
     * [showActionBar] with a subtitle under the title (none when null); [onToolbarClick], when
     * given, hears taps on the toolbar
     */
    fun showSubTitleActionBar(toolbar: Toolbar, title: String, subTitle: String?, showBack: Boolean, showLogo: Boolean,
                              onToolbarClick: View.OnClickListener?) {
        showActionBar(toolbar, title, showBack, showLogo)
        supportActionBar?.subtitle = subTitle
        // A null listener leaves any listener set earlier in place.
        if (onToolbarClick != null) toolbar.setOnClickListener(onToolbarClick)
    }

    /**
     * [showActionBar] with an icon button at the toolbar's end that calls [onClick]
     */
    fun showActionBarWithIcon(toolbar: Toolbar, title: String, showBack: Boolean, showLogo: Boolean, onClick: () -> Unit) {
        showActionBar(toolbar, title, showBack, showLogo)
        addToolbarButton(toolbar, R.id.toolbar_icon, R.drawable.ic_cart, onClick)
    }

    /**
     * [showActionBar] with a close button at the toolbar's end that calls [onClose]
     */
    fun showActionBarWithCloseBtn(toolbar: Toolbar, title: String, showBack: Boolean, showLogo: Boolean, onClose: () -> Unit) {
        showActionBar(toolbar, title, showBack, showLogo)
        addToolbarButton(toolbar, R.id.toolbar_close, R.drawable.ic_close, onClose)
    }

    private fun addToolbarButton(toolbar: Toolbar, id: Int, icon: Int, onClick: () -> Unit) {
        // A new ImageView is created on every call, so calling a variant twice adds a second
        // button with the same id.
        val button = ImageView(this)
        button.id = id
        button.setImageResource(icon)
        button.setOnClickListener { onClick() }
        // Gravity.END places the button at the trailing edge, which is the left side in a
        // right-to-left layout.
        toolbar.addView(button, Toolbar.LayoutParams(Gravity.END))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up runs the normal back handling, so a screen that overrides onBackPressed controls
        // both.
        onBackPressed()
        return true
    }
}
