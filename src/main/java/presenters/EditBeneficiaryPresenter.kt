/*
 * The bound fields are filled once, in the constructor, from the model. onSaveClick checks the
 * trimmed name, shows a loading dialog and posts the master id with the new name. On a SUCCESS
 * status it replaces this screen with the success screen; otherwise it shows a toast. With a null
 * beneficiary every field is empty and saving does nothing.
 */
package presenters

import android.content.Intent
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.beneficiaryManagement.activity.EditBeneficiarySuccessActivity
import com.evvato.amxremit.model.BeneficiaryModel
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog

/**
 * The details of one beneficiary: its name, editable where the beneficiary allows it, and its
 * bank, account, country and relation. Saving sends the name to the server and opens the success
 * screen.
 */
class EditBeneficiaryPresenter(private val activity: BaseActivity, private val beneficiary: BeneficiaryModel?) {
    val nameField = ObservableField(beneficiary?.benificaryName ?: "")
    /**
     * The name is editable only when the name-edit flag is set and the edit-disable flag is clear.
     * A null model is never editable.
     */
    val nameEditable = ObservableField(beneficiary != null && beneficiary.isBeneNameEdit && !beneficiary.isDisableEditBene)
    /**
     * Null parts are dropped before joining, so a missing branch gives just "Bank A" rather than
     * "Bank A, null". With both parts missing the text is empty.
     */
    val bankText = ObservableField(listOfNotNull(beneficiary?.bankName, beneficiary?.bankBranchName).joinToString(", "))
    val accountText = ObservableField(beneficiary?.bankAccountNumber ?: "")
    val countryText = ObservableField(listOfNotNull(beneficiary?.countryName, beneficiary?.currencyQuoteName).joinToString(", "))
    val relationText = ObservableField(beneficiary?.relationShipName ?: "")
    val errorText = ObservableField<String?>()

    fun onSaveClick(view: View?) {
        // A name of only spaces trims to empty and is treated as no name at all.
        val name = nameField.get()?.trim() ?: ""
        if (beneficiary == null) return
        if (name.isEmpty()) {
            errorText.set(activity.getString(R.string.error_bene_name_required))
            return
        }
        // Clears any earlier validation message before the request goes out.
        errorText.set(null)
        val dialog = LoadingDialog(activity)
        dialog.showLoading(activity.getString(R.string.label_loading))
        val body = JSONObject().put("beneficaryMasterSeqId", beneficiary.beneficaryMasterSeqId).put("benificaryName", name)
        ApiClient.execute("POST", "/beneficiaries/update", body, object : ApiCallbacks.ApiCallback {
            // Both callbacks dismiss the loading dialog first, so it closes however the request
            // ends.
            override fun onError(error: Any?) {
                dialog.dismiss()
                // Every transport failure shows the no-connection message, whatever the actual
                // error was.
                AppUtils.showToast(activity, activity.getString(R.string.error_no_internet_connection))
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                dialog.dismiss()
                // Only the exact status SUCCESS moves on. Any other status, or no response at all,
                // keeps the screen open and shows the server's message or the general error.
                if (response?.status == "SUCCESS") {
                    activity.startActivity(Intent(activity, EditBeneficiarySuccessActivity::class.java))
                    activity.finish()
                } else {
                    AppUtils.showToast(activity, response?.message ?: activity.getString(R.string.error_general))
                }
            }
        })
    }
}
