package app.transactions;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import securityquestion.SecurityQuestionViewModel;

/**
 * The binding of fragment_select_question: the question, the answer field both ways, next and back.
 */
public class SecurityQuestionBinding extends ViewDataBinding {
    public final TextView questionText;
    public final EditText answerField;
    public final Button nextButton;
    public final Button backButton;
    private SecurityQuestionViewModel viewModel;
    private boolean dirty;

    public SecurityQuestionBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        questionText = root.findViewById(R.id.question_text);
        answerField = root.findViewById(R.id.answer_field);
        nextButton = root.findViewById(R.id.next_button);
        backButton = root.findViewById(R.id.back_button);
        answerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewModel != null) {
                    viewModel.answer.set(s.toString());
                }
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(SecurityQuestionViewModel viewModel) {
        this.viewModel = viewModel;
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.getQuestionText());
        updateRegistration(1, viewModel.answer);
        questionText.setText(viewModel.getQuestionText().get());
        String answer = viewModel.answer.get() == null ? "" : viewModel.answer.get();
        if (!answerField.getText().toString().equals(answer)) {
            answerField.setText(answer);
        }
        answerField.setHint(viewModel.getAnswerHint());
        backButton.setVisibility(viewModel.isBackVisible() ? View.VISIBLE : View.INVISIBLE);
        nextButton.setOnClickListener(viewModel::onNextClicked);
        backButton.setOnClickListener(viewModel::onBackClicked);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
