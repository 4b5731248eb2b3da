/*
 * submit posts the two flags, with the answers converted by toJson, to one endpoint and passes the
 * server's reply to the callback unchanged. SecurityAnswerSubmitter uses toJson as well, so
 * answers are sent in one shape for both registration and later changes.
 */
package securitysetup

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.model.AnswerModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the security answers of the log-in security check or of registration: with
 * [questionSet] the server checks them against the answers the user set, else it keeps them as
 * the user's answers, for a [partial] or a full registration.
 */
class RegistrationSubmitter(
    private val questionSet: Boolean,
    private val partial: Boolean,
    private val answers: ArrayList<AnswerModel>
) {
    fun submit(callback: ApiCallbacks.ApiCallback) {
        val body = JSONObject().put("questionSet", questionSet).put("partial", partial)
            .put("answers", toJson(answers))
        ApiClient.execute("POST", "/security-answers", body, callback)
    }

    companion object {
        /**
         * The answers as the server reads them: `questionSrNo` and `answer` each
         */
        @JvmStatic
        fun toJson(answers: List<AnswerModel>): JSONArray {
            // The input order is kept, and an empty list gives an empty array. JSONObject.put
            // leaves a null answer out of its entry.
            val list = JSONArray()
            for (answer in answers) {
                list.put(JSONObject().put("questionSrNo", answer.questionSrNo).put("answer", answer.answer))
            }
            return list
        }
    }
}
