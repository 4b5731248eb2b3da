/*
 * Connects the security question screen to its view model in both directions. A watcher added in
 * the constructor copies every edit of the answer field into answer. bindViews reruns after each
 * invalidation, registers the question and the answer in slots 0 and 1, and writes them back to
 * the views. It also sets the hint, the back button state and both click handlers.
 */
package app.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import securityquestion.SecurityQuestionViewModel;

/**
 * The binding of fragment_select_question: the question, the answer field both ways, next and back.
 */
public class SecurityQuestionBinding extends BaseBinding {
    public final TextView questionText;
    public final EditText answerField;
    public final Button nextButton;
    public final Button backButton;
    private SecurityQuestionViewModel viewModel;

    public SecurityQuestionBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        questionText = root.findViewById(R.id.question_text);
        answerField = root.findViewById(R.id.answer_field);
        nextButton = root.findViewById(R.id.next_button);
        backButton = root.findViewById(R.id.back_button);
        // The watcher is registered before any view model exists, so edits made before
        // setViewModel are dropped by the null check, not queued.
        watch(answerField, text -> {
            if (viewModel != null) {
                viewModel.answer.set(text);
            }
        });
        invalidateAll();
    }

    public void setViewModel(SecurityQuestionViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.getQuestionText());
        updateRegistration(1, viewModel.answer);
        questionText.setText(viewModel.getQuestionText().get());
        setText(answerField, viewModel.answer.get());
        answerField.setHint(viewModel.getAnswerHint());
        // INVISIBLE rather than GONE, so a hidden back button still takes its space in the layout.
        backButton.setVisibility(viewModel.isBackVisible() ? View.VISIBLE : View.INVISIBLE);
        nextButton.setOnClickListener(viewModel::onNextClicked);
        backButton.setOnClickListener(viewModel::onBackClicked);
    }
}
