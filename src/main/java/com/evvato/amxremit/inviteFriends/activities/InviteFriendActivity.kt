/*
 * Shows the invite-friends screen with a data-bound InviteFriendViewModel. Before inflating, it
 * replaces the StrictMode VM policy with one that has no checks, so VM-level violations are no
 * longer detected for the rest of the process.
 */
package com.evvato.amxremit.inviteFriends.activities

import android.os.Bundle
import android.os.StrictMode
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import app.transactions.ActivityInviteFriendBinding
import invite.InviteFriendViewModel

class InviteFriendActivity : BaseActivity() {
    private lateinit var mBinding : ActivityInviteFriendBinding
    private var viewModel: InviteFriendViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the VM policy with an empty one
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // The layout is inflated after the policy change, so the view model works under the
        // relaxed policy.
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_invite_friend)
        viewModel = InviteFriendViewModel(this)
        mBinding.viewModel = viewModel
    }
}
