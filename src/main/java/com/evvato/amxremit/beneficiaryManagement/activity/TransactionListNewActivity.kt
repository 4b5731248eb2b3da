/*
 * Shows the user's transactions in four swipe-to-refresh panels: transactions, online
 * applications, remittance applications and Enet applications. Each panel asks a
 * TransactionListPresenter to reload its own list, and the presenter is built in onCreate with the
 * optional "PB" intent extra. Spinner state is shared, because setRefreshing turns all four panels
 * on or off together, and onRefreshComplete (from the OnRefreshListener the activity passes to the
 * presenter) clears them. A floating help menu with a dimming overlay opens a confirm dialog built
 * from the presenter's message title and body. Each onResume sends a page-visit analytics event.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsScreen
import viewmodel.TransactionListPresenter
import databinding.TransactionListNewBinding
import com.evvato.amxremit.AppController
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.interfaces.OnRefreshListener
import com.evvato.amxremit.model.TransitionModel
import com.modernexchnage.omn.R
import tracking.EventTracker
import tracking.TrackingEvent
import dialogs.ConfirmDialog

class TransactionListNewActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, OnRefreshListener, DashboardCallback {
    private var presenter: TransactionListPresenter? = null
    /**
     * Stays null unless the launching intent carries a "PB" extra, and is passed to the presenter
     * as-is.
     */
    private var pbValue: String? = null
    lateinit var mBinding: TransactionListNewBinding
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mSwipeRefreshLayoutRemittanceApplications: SwipeRefreshLayout
    lateinit var mSwipeRefreshLayoutOnlineApplications: SwipeRefreshLayout
    lateinit var mSwipeRefreshLayoutEnetApplications: SwipeRefreshLayout
    override fun onNavigationSet(navTitle: String?, navSubTitle: String?, transaction: TransitionModel?, remitToCurrency: String?, deliverModes: String?) {
        TODO("not implemented")
    }

    override fun onRefreshComplete() {
        setRefreshing(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read only when present, so a missing extra leaves pbValue null instead of
        // overwriting it.
        if (intent != null && intent.getStringExtra("PB") != null) {
            pbValue = intent.getStringExtra("PB")
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_transaction_list_new)
        // The activity fills three argument positions, and the presenter is created after
        // setContentView so the binding can receive it on the next line.
        presenter = TransactionListPresenter(this, this, pbValue, this)

        mBinding.presenter = (presenter)
        mBinding.helpButton?.setOnClickListener{showConfirmDialog(it)}
        mBinding.menu.setOnMenuButtonClickListener { v -> toggleMenu(v) }
        mBinding.overlay?.setOnClickListener { v -> closeMenu(v) }

        // toolbarLayout is nullable on the binding, so the !! throws NullPointerException if the
        // layout has no such include.
        val toolbar: Toolbar = mBinding.toolbarLayout!!.toolbar
        val title: String = getString(R.string.title_my_transaction)
        showActionBar(toolbar, title,true,false)

        // Initialize the SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_cont)!!
        // Pulling this panel reloads only the transactions, but the presenter's completion clears
        // every panel's spinner.
        mSwipeRefreshLayout.setOnRefreshListener { refreshTransactions() }
        // post defers the call until after onCreate returns, which matters because setRefreshing
        // reads all four lateinit layouts and would throw UninitializedPropertyAccessException
        // before the Enet layout is assigned below.
        mSwipeRefreshLayout.post{stopMainRefresh()}

        // Initialize the SwipeRefreshLayout
        mSwipeRefreshLayoutOnlineApplications = findViewById<SwipeRefreshLayout>(R.id.swipe_cont_online_appl)!!
        mSwipeRefreshLayoutOnlineApplications.setOnRefreshListener { refreshOnlineApplications() }
        mSwipeRefreshLayoutOnlineApplications.post{stopOnlineRefresh()}
        // Initialize the SwipeRefreshLayout
        mSwipeRefreshLayoutRemittanceApplications = findViewById<SwipeRefreshLayout>(R.id.swipe_cont_remit_appl)!!
        mSwipeRefreshLayoutRemittanceApplications.setOnRefreshListener { refreshRemittanceApplications() }
        mSwipeRefreshLayoutRemittanceApplications.post{stopRemittanceRefresh()}
        mSwipeRefreshLayoutEnetApplications = findViewById<SwipeRefreshLayout>(R.id.swip_enet_cont)!!
        mSwipeRefreshLayoutEnetApplications.setOnRefreshListener { refreshEnetApplications() }
        mSwipeRefreshLayoutEnetApplications.post{stopEnetRefresh()}
        // In Arabic right-to-left mode the mirrored help icon is used, otherwise the standard one.
        if (AppController.isArabicRTL) {
            mBinding.menu.menuIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_help_png_selected_ar))
        } else {
            mBinding.menu.menuIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_help_png))
        }
        mBinding.menu.setIconAnimated(false)
    }

    /**
     * The dialog opens only when the presenter exists and both messageTitle and messageBody hold
     * non-null values; otherwise the tap does nothing.
     */
    private fun showConfirmDialog(view: View) {
        presenter?.messageTitle?.get()?.let { title ->
            presenter?.messageBody?.get()?.let { body ->
                presenter?.let { listPresenter ->
                    val dialog = ConfirmDialog(this, title, body, this,
                        listPresenter
                    )
                    dialog.show()
                }
            }
        }
    }

    /**
     * The overlay's visibility tracks the menu state, so a visible overlay always means an open
     * menu that a tap on it (closeMenu) will close.
     */
    private fun toggleMenu(view: View) {
        if (mBinding.menu.isOpened) {
            mBinding.menu.close(true)
            mBinding.overlay?.visibility = View.GONE
        } else {
            mBinding.menu.open(true)
            mBinding.overlay?.visibility = View.VISIBLE
        }
    }

    private fun closeMenu(view: View) {
        mBinding.menu.close(true)
        mBinding.overlay?.visibility = View.GONE
    }

    // Method to be called when refreshing is needed
    private fun refreshTransactions() {
        presenter?.loadTransactions()
    }

    private fun stopMainRefresh() {
        setRefreshing(false)
    }

    // Method to be called when refreshing is needed
    private fun refreshOnlineApplications() {
        presenter?.loadOnline()
    }

    private fun stopOnlineRefresh() {
        setRefreshing(false)
    }

    // Method to be called when refreshing is needed
    private fun refreshRemittanceApplications() {
        presenter?.loadRemittance()
    }

    private fun stopRemittanceRefresh() {
        setRefreshing(false)
    }

    private fun refreshEnetApplications() {
            presenter?.loadEnet()
    }

    private fun stopEnetRefresh() {
        setRefreshing(false)
    }

    /**
     * Every panel gets the same value, so setRefreshing(true) shows four spinners even when one
     * list is loading, and any single false hides all of them.
     */
    fun setRefreshing(refreshing: Boolean) {
        mSwipeRefreshLayout.isRefreshing = refreshing
        mSwipeRefreshLayoutOnlineApplications.isRefreshing = refreshing
        mSwipeRefreshLayoutRemittanceApplications.isRefreshing = refreshing
        mSwipeRefreshLayoutEnetApplications.isRefreshing = refreshing
    }

    /**
     * The layouts were given their own lambdas above, so this path reloads all four lists at once
     * after showing every spinner.
     */
    override fun onRefresh() {
        setRefreshing(true)
        presenter?.loadTransactions()
        presenter?.loadOnline()
        presenter?.loadRemittance()
        presenter?.loadEnet()

    }

    override fun onResume() {
        super.onResume()
        try {
            // lstLogParams is sent empty; only lstEventParams gets values.
            val lstEventParams: HashMap<String, Any?> = HashMap<String, Any?>()
            val lstLogParams: HashMap<String, Any?> = HashMap<String, Any?>()

            // Set pageName
            lstEventParams["pageName"] = AnalyticsScreen.TRANSACTION_HISTORY.name

            // Get user profile and set customerId if available
            if (SessionManager.getInstance(this).getUserProfile() != null) {
                val profile = SessionManager.getInstance(this).getUserProfile()!!
                if (profile.customerId != null) {
                    // Any exception from the profile lookup, the toInt conversion or the tracking
                    // call is caught below, so onResume still finishes.
                    lstEventParams["customerId"] = profile.customerId.toInt()
                }
            }

            // Track event
            EventTracker.track(
                context = this,
                trackingEvent = TrackingEvent(
                    eventName = "EVENT_PAGE_VISITED",
                    eventAttr = lstEventParams,
                    logs = lstLogParams
                ),
            )
        } catch (e: Exception) {
        }
    }

}
