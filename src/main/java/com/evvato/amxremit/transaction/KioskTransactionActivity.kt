/*
 * Shows a kiosk payment screen bound to a KioskViewModel, which starts with the net payable amount
 * taken from the launching intent. Tapping the scan button records an analytics event and opens a
 * ZXing QR scanner. The scan result comes back through onActivityResult, where the kiosk_token
 * query parameter of the scanned text is handed to the view model. checkLocationPermission reports
 * whether fine location and biometric permissions are both granted, and if they are not it asks
 * for them, sometimes after an explanation dialog. Back navigation is left to AppNavigator.
 */
package com.evvato.amxremit.transaction

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.analytics.AppStorage
import app.remit.status.KioskViewModel
import app.transactions.KioskTransactionBinding
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import com.google.zxing.integration.android.IntentIntegrator

class KioskTransactionActivity : BaseActivity() {
    private lateinit var viewModel: KioskViewModel
    private lateinit var binding: KioskTransactionBinding
    /**
     * Both permission requests in checkLocationPermission are tagged with this code, 99.
     */
    private val requestCode: Int = 99
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_kiosk_transaction)
        // A new view model is built on each onCreate, and it must exist before setViewModel hands
        // it to the layout.
        viewModel = KioskViewModel(this)
        binding.setViewModel(viewModel)
        val extras = getIntent().getExtras()
        if (extras != null) {
            // If there are no extras or no such key, the view model's amount is left as it is.
            if (extras.containsKey("netPayableAmount")) viewModel.getNetPayableAmount().set(
                extras.getString("netPayableAmount")
            )
        }
        binding.btnScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The tap is tracked before the scanner opens, so scans the user later cancels are
                // counted too.
                AppStorage.trackKioskScan(this@KioskTransactionActivity)
                startQrScanner()
            }
        })
    }

    private fun startQrScanner() {
        val integrator = IntentIntegrator(this)
        // Only QR codes are decoded; the scanner follows device rotation, uses camera 0, beeps on
        // a hit and keeps the barcode image.
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setPrompt("Scan a QR code")
        integrator.setOrientationLocked(false)
        integrator.setCameraId(0)
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(true)
        // This launches the scanner activity, and its outcome arrives later in onActivityResult.
        integrator.initiateScan()
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to this parser, whatever its request code. A null
        // result.contents is treated as a cancelled scan.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result.contents == null) {
            Toast.makeText(
                this,
                "QR code scanning Cancelled",
                Toast.LENGTH_LONG
            ).show()
        } else {
            val qrCode =
                result.contents
            // For example, scanned text ending in ?kiosk_token=abc123 gives the token abc123; text
            // with no such parameter gives null.
            val uri =
                Uri.parse(qrCode)
            val kioskToken = uri.getQueryParameter("kiosk_token")
            if (kioskToken != null) {
                // Only the token is passed on, not the whole scanned text.
                viewModel.submitKioskToken(kioskToken)
            } else {
                // When the token is missing, the code only writes to standard output and shows the
                // user no message.
                println("QR Code not found!")
            }
        }
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it starts a request
     * and returns at once, before the user answers.
     */
    fun checkLocationPermission(): Boolean {
        //biometric permission
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.USE_BIOMETRIC
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            // Request permission for the location.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder(this).setTitle(R.string.title_location_permission)
                    .setMessage(R.string.text_location_permission)
                    .setPositiveButton(
                        R.string.btn_ok)
                    { dialogInterface, i ->
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.USE_BIOMETRIC
                            ),
                            requestCode
                        )
                    }
                    .create()
                    .show()
                // No explanation needed, we can request the permission.
            } else {
                // Whether a rationale is shown depends on fine location alone; the biometric
                // permission's rationale state is not checked.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.USE_BIOMETRIC
                    ),
                    requestCode
                )
            }
        }
        // False also comes back while a request is pending, so a caller has to check again after
        // the user responds.
        return false
    }

    override fun onBackPressed() {
        // Back presses go to AppNavigator rather than the default finish.
        AppNavigator.handleBackPressed(this)
    }
}
