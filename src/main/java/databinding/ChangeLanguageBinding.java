package databinding;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import java.util.ArrayList;
import java.util.List;

import app.transactions.OverviewToolbarBinding;
import changelanguage.ChangeLanguageViewModel;
import locale.AppLanguage;

/**
 * The binding of activity_change_language: the languages by name, the chosen one checked, and a
 * tap on one choosing it.
 */
public class ChangeLanguageBinding extends ViewDataBinding {
    public final OverviewToolbarBinding toolbarBinding;
    public final ListView languageList;
    private ChangeLanguageViewModel viewModel;
    private boolean dirty;

    public ChangeLanguageBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        toolbarBinding = new OverviewToolbarBinding(root);
        languageList = root.findViewById(R.id.language_list);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(ChangeLanguageViewModel viewModel) {
        this.viewModel = viewModel;
        List<String> names = new ArrayList<>();
        for (AppLanguage language : viewModel.getLanguages()) {
            names.add(language.getDisplayName());
        }
        languageList.setAdapter(new ArrayAdapter<>(languageList.getContext(),
                android.R.layout.simple_list_item_single_choice, names));
        languageList.setOnItemClickListener((parent, view, position, id) ->
                viewModel.onLanguageSelected(viewModel.getLanguages().get(position)));
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) {
            return;
        }
        dirty = false;
        updateRegistration(0, viewModel.getSelected());
        languageList.setItemChecked(viewModel.getLanguages().indexOf(viewModel.getSelected().get()), true);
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

    /** Without pending bindings, ViewDataBinding skips executeBindings. */
    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
