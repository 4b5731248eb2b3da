/*
 * Shows the view model's languages in a single-choice list and checks the selected one.
 * setViewModel builds the list once from getLanguages. bindViews observes getSelected (id 0) and
 * moves the check mark whenever the selection changes.
 */
package databinding;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;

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
public class ChangeLanguageBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarBinding;
    public final ListView languageList;
    private ChangeLanguageViewModel viewModel;

    public ChangeLanguageBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        toolbarBinding = new OverviewToolbarBinding(root);
        languageList = root.findViewById(R.id.language_list);
        invalidateAll();
    }

    public void setViewModel(ChangeLanguageViewModel viewModel) {
        this.viewModel = viewModel;
        List<String> names = new ArrayList<>();
        // The adapter keeps the order of getLanguages, so a list position indexes straight back
        // into that list.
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
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.getSelected());
        // indexOf matches by equals, so the check follows the selected language's place in
        // getLanguages; for example, the third entry checks row 2.
        languageList.setItemChecked(viewModel.getLanguages().indexOf(viewModel.getSelected().get()), true);
    }
}
