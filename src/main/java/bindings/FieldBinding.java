package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The common part of the hand-written bindings of the beneficiary screens: a binding is dirty
 * until {@link #bind()} has run, and any observed field that changes makes it dirty again.
 */
public abstract class FieldBinding extends ViewDataBinding {
    private boolean dirty;

    protected FieldBinding(DataBindingComponent component, View root, int observedFields) {
        super(component, root, observedFields);
    }

    /**
     * Sets the views from the view model and registers its observed fields
     */
    protected abstract void bind();

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        bind();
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

    /**
     * Marks the root as bound and schedules the first binding
     */
    protected void ready(View root) {
        setRootTag(root);
        invalidateAll();
    }

    protected static void show(View view, Boolean shown) {
        view.setVisibility(Boolean.TRUE.equals(shown) ? View.VISIBLE : View.GONE);
    }

    protected static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
