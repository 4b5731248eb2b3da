package com.evvato.amxremit.registeration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.transactions.SecurityQuestionBinding
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.BaseFragment
import com.evvato.amxremit.model.SecurityQuestionModel
import com.modernexchnage.omn.R
import securityquestion.SecurityQuestionViewModel
import utils.AppUtils

class SecurityQuestionFragment : BaseFragment() {
    private var isNewQuestion = false
    private var questionIndex = -1
    private var questionActivity: SecurityQuestionActivity? = null
    private lateinit var viewModel: SecurityQuestionViewModel
    private lateinit var binding: SecurityQuestionBinding

    override fun getTitle(): String {
        return getActivity()!!.getString(R.string.label_security_question)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page's values come from the arguments, which a page the system makes again keeps
        // too, and its host is the activity it is attached to. The host must be a BaseActivity.
        arguments?.let { questionIndex = it.getInt("index", -1); isNewQuestion = it.getBoolean("newQuestion") }
        if (getActivity() is BaseActivity) viewModel = SecurityQuestionViewModel(
            getActivity() as BaseActivity, questionIndex, questionActivity ?: getActivity() as SecurityQuestionActivity, isNewQuestion
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_select_question, container, false)
        binding.setViewModel(viewModel)
        // Disabling long click blocks the long-press text menu on the answer field, so the answer
        // cannot be copied or pasted there.
        binding.answerField.setLongClickable(false)
        AppUtils.prepareScreen(getActivity()!!)
        return binding.getRoot()
    }

    fun setQuestionText(question: String) {
        viewModel.getQuestionText().set(question)
    }

    fun loadSecurityQuestion(securityQuestionModel: SecurityQuestionModel) {
        viewModel.setSecurityQuestion(securityQuestionModel)
    }

    companion object {
        fun newInstance(
            index: Int,
            activity: SecurityQuestionActivity,
            newQuestion: Boolean
        ): SecurityQuestionFragment {
            // These fields are assigned before the fragment is attached, because onCreate hands
            // all three to the view model; the arguments keep the index and the flag.
            val fragment: SecurityQuestionFragment = SecurityQuestionFragment()
            fragment.arguments = Bundle().apply { putInt("index", index); putBoolean("newQuestion", newQuestion) }
            fragment.isNewQuestion = newQuestion
            fragment.questionIndex = index
            fragment.questionActivity = activity
            return fragment
        }
    }
}
