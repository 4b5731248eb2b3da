/*
 * Each page has its own instance, built with its index. The host calls setSecurityQuestion once
 * the question is known, and the bound question text follows that call. Next passes the question
 * and the trimmed answer to host.getController().saveAnswer, and back calls moveToPreviousPage on
 * the same controller. Until a question is set, next does nothing.
 */
package securityquestion;

import android.view.View;

import androidx.databinding.ObservableField;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.model.SecurityQuestionModel;
import com.evvato.amxremit.registeration.SecurityQuestionActivity;
import com.modernexchnage.omn.R;

/**
 * One security-question page: its question, the answer typed, and next and back, which go to the
 * host's {@link SecurityQuestionController}.
 */
public class SecurityQuestionViewModel {
    private final ObservableField<String> questionText = new ObservableField<>("");
    public final ObservableField<String> answer = new ObservableField<>("");
    private final BaseActivity activity;
    private final int index;
    private final SecurityQuestionActivity host;
    private final boolean newQuestion;
    private SecurityQuestionModel question;

    /**
     * @param index the page's place among the questions
     * @param newQuestion whether the answer is being set, not checked
     */
    public SecurityQuestionViewModel(BaseActivity activity, int index, SecurityQuestionActivity host, boolean newQuestion) {
        this.activity = activity;
        this.index = index;
        this.host = host;
        this.newQuestion = newQuestion;
    }

    public ObservableField<String> getQuestionText() {
        return questionText;
    }

    public void setSecurityQuestion(SecurityQuestionModel question) {
        this.question = question;
        questionText.set(question.getQuestion());
    }

    /**
     * The answer field's hint: choosing an answer, or giving the one set
     */
    public String getAnswerHint() {
        return activity.getString(newQuestion ? R.string.hint_new_answer : R.string.hint_answer);
    }

    /**
     * Back is offered from the second page on
     */
    public boolean isBackVisible() {
        return index > 0;
    }

    public void onNextClicked(View view) {
        if (question != null) {
            // A null answer is sent as empty and surrounding spaces are removed, so "  abc " is
            // passed on as "abc". No check for an empty answer happens here.
            host.getController().saveAnswer(question, answer.get() == null ? "" : answer.get().trim());
        }
    }

    public void onBackClicked(View view) {
        host.getController().moveToPreviousPage();
    }
}
