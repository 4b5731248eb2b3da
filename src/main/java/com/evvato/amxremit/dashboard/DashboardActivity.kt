package com.evvato.amxremit.dashboard

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R

/**
 * The home screen: the toolbar and the container its pages are shown in. It keeps the extras it
 * was opened with.
 */
class DashboardActivity : BaseActivity() {
    /**
     * The page asked for, 0 when none
     */
    var position = 0
    var isFromNotification = false
    var message: String? = null
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        position = intent.getIntExtra("position", 0)
        isFromNotification = intent.getBooleanExtra("isFromNotification", false)
        message = intent.getStringExtra("message")
        url = intent.getStringExtra("url")
        showActionBar(findViewById<Toolbar>(R.id.toolbar)!!, getString(R.string.title_home), false, false)
    }
}
