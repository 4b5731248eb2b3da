/*
 * Shows the how-invites-work screen by binding a new HowInviteWorkViewModel to its layout.
 */
package com.evvato.amxremit.inviteFriends.activities

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import app.transactions.ActivityHowInviteWorkBinding
import invite.HowInviteWorkViewModel

class HowInviteWorkActivity : BaseActivity() {
    private lateinit var mBinding : ActivityHowInviteWorkBinding
    private var viewModel : HowInviteWorkViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_how_invite_work)
        viewModel = HowInviteWorkViewModel(this)
        mBinding.viewModel = viewModel
    }
}
