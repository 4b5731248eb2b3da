/*
 * Tracks pending bindings with one boolean. The flag starts true, invalidateAll and onFieldChange
 * set it, and executeBindings clears it before calling the subclass's bindViews;
 * hasPendingBindings reports it. Subclasses tell the constructor how many observables they
 * register and must use updateRegistration ids below that number. The static helpers write text
 * without disturbing typing, turn a Boolean into visibility, and attach text watchers that carry
 * input back into view models.
 */
package databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

/**
 * The common part of the hand-written bindings: a rebind is pending after a change of the view
 * model or of an observed field, and runs {@link #bindViews()}.
 */
public abstract class BaseBinding extends ViewDataBinding {
    private boolean dirty = true;

    protected BaseBinding(DataBindingComponent component, View root, int observedFields) {
        super(component, root, observedFields);
        setRootTag(root);
    }

    /** Registers the observed fields and sets the views from the view model */
    protected abstract void bindViews();

    @Override
    protected void executeBindings() {
        // The flag is cleared before bindViews, so a field change raised while binding marks the
        // binding dirty again instead of being lost.
        dirty = false;
        bindViews();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable ids are handled; view models arrive through the subclasses' typed setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        // Returning true tells ViewDataBinding that the change matters, so it schedules a rebind.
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

    /** Sets the text unless the view shows it already (so typing keeps its cursor) */
    protected static void setText(TextView view, String text) {
        // A null text is compared as empty, so a view that is already empty is left alone when
        // given null.
        if (!view.getText().toString().equals(text == null ? "" : text)) {
            view.setText(text);
        }
    }

    /** Shows the view if the flag is true, else hides it */
    protected static void show(View view, Boolean shown) {
        view.setVisibility(Boolean.TRUE.equals(shown) ? View.VISIBLE : View.GONE);
    }

    /** The value as text, empty for none */
    protected static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** Copies what the user types into the field */
    protected static void watch(EditText view, ObservableField<String> field) {
        watch(view, field::set);
    }

    /** Hands what the user types to the action */
    protected static void watch(EditText view, Consumer<String> action) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                action.accept(s.toString());
            }
        });
    }
}
