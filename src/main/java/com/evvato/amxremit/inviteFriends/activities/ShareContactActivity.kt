/*
 * Sets up a data-bound share screen whose toolbar title comes from the "contactType" extra, then
 * checks that both contact permissions are held and asks only for the missing ones under request
 * code 101. If the answer contains a denial and the system says a rationale should be shown, a
 * dialog appears: Allow asks again for whatever is still missing, and Cancel dismisses it. An
 * activity result carrying ShareContactViewModel.SHARE_REQUEST hands navigation to AppNavigator.
 * The view model is built with this activity and bound to the layout in onCreate before the
 * permission check runs.
 */
package com.evvato.amxremit.inviteFriends.activities

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import databinding.ShareContactBinding
import sharecontact.ShareContactViewModel

class ShareContactActivity : BaseActivity() {
    private var viewModel: ShareContactViewModel? = null

    private lateinit var binding: ShareContactBinding

    /**
     * Both entries are treated as a group, and the screen counts as ready only when every one is
     * granted.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    )

    /**
     * Stops and returns false at the first entry that is not granted.
     */
    private fun hasContactPermissions(): Boolean {
        return permissions.all {
            checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * For example, if READ_CONTACTS is already granted, the array sent holds only WRITE_CONTACTS.
     */
    private fun requestContactPermissions() {
        // Request permissions for contacts that haven't been granted yet
        val permissionsToRequest = permissions.filter {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        // Code 101 must match the branch in onRequestPermissionsResult, or the answer falls into
        // the ignored branch.
        requestPermissions(permissionsToRequest, 101)
    }


    /**
     * Does nothing when both are already granted, so no system prompt appears.
     */
    fun checkContactPermissions() {
        if (!hasContactPermissions()) {
            requestContactPermissions()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes only reach super and are otherwise ignored.
        if (requestCode == ShareContactViewModel.SHARE_REQUEST) {
            AppNavigator.navigateFromShareContact(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding = DataBindingUtil.setContentView(this, R.layout.activity_share_contact)
        viewModel = ShareContactViewModel(this)
        binding.setViewModel(viewModel)

        var title = ""
        // The title stays empty and no action bar is set up when the extra is missing or holds a
        // value other than the five listed.
        if ((intent != null && intent.extras != null) && (intent.extras!!.getString("contactType") != null)) {
            // With ignoreCase false this match is case-sensitive like the others, so "whatsapp"
            // matches no branch.
            if (intent.extras!!.getString("contactType").equals("WHATSAPP", false)) {
                title = getString(R.string.title_share_by_whatsapp)
                showActionBar(binding.toolbarBinding!!.toolbar, title, true, false)
            } else if (intent.extras!!.getString("contactType")!! == "EMAIL") {
                title = getString(R.string.title_share_by_email)
                showActionBar(binding.toolbarBinding!!.toolbar, title, true, false)

            } else if (intent.extras!!.getString("contactType")!! == "TWITTER") {
                title = getString(R.string.title_share_by_twitter)
                showActionBar(binding.toolbarBinding!!.toolbar, title, true, false)


            } else if (intent.extras!!.getString("contactType")!! == "FACEBOOK") {
                title = getString(R.string.title_share_by_facebook)
                showActionBar(binding.toolbarBinding!!.toolbar, title, true, false)

            } else if (intent.extras!!.getString("contactType")!! == "SMS") {
                title = getString(R.string.title_share_by_sms)
                showActionBar(binding.toolbarBinding!!.toolbar, title, true, false)

            }
        }

        // Runs after the layout and view model are bound, so the prompt appears over a built
        // screen.
        checkContactPermissions()


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            101 -> {
                // Walks the results in order and returns at the first denial, so at most one
                // dialog appears per callback even if both permissions were refused.
                grantResults.forEachIndexed { index, result ->
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // When the system reports that no rationale should be shown, a denial
                        // produces no dialog.
                        if (shouldShowRequestPermissionRationale(permissions[index])) {
                            AlertDialog.Builder(this)
                                .setMessage("Your error message here") // message
                                .setPositiveButton("Allow", ::onAllowClicked)
                                .setNegativeButton("Cancel", ::onCancelClicked)
                                .create()
                                .show()
                        }
                        return
                    }
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    /**
     * Called when the user clicks the Allow button
     * It asks the user again for the contact permissions that are still missing
     */
    private fun onAllowClicked(dialog: DialogInterface, which: Int) {
        requestContactPermissions()
    }

    /**
     * Called when the user clicks the Cancel button.
     * We only dismiss the dialog.
     */
    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
