/*
 * Fills one beneficiary row from its BeneficiaryItemViewModel. setViewModel stores the item model
 * and invalidates. bindViews registers nine of its observable fields in slots 0 to 8 and copies
 * texts, visibility, background and alpha onto the row. It also attaches the row's tap, long-press
 * and edit handlers to the model.
 */
package bindings;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.beneficiary2.BeneficiaryItemViewModel;
import databinding.BaseBinding;

/**
 * The binding of item_beneficiary, one row of the list: the initial on its colour, name, bank
 * line, currency and amount, the favourite star and the edit button. A tap chooses (or deselects)
 * the row, a long press selects it.
 */
public class ItemBeneficiaryBinding extends BaseBinding {
    public final TextView initialText;
    public final TextView nameText;
    public final TextView bankText;
    public final TextView currencyText;
    public final TextView amountText;
    public final View favouriteIcon;
    public final View editButton;
    private BeneficiaryItemViewModel model;

    public ItemBeneficiaryBinding(DataBindingComponent component, View root) {
        super(component, root, 9);
        initialText = root.findViewById(R.id.initial_text);
        nameText = root.findViewById(R.id.name_text);
        bankText = root.findViewById(R.id.bank_text);
        currencyText = root.findViewById(R.id.currency_text);
        amountText = root.findViewById(R.id.amount_text);
        favouriteIcon = root.findViewById(R.id.favourite_icon);
        editButton = root.findViewById(R.id.edit_button);
        invalidateAll();
    }

    public void setViewModel(BeneficiaryItemViewModel viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (model == null) {
            return;
        }
        View rowView = getRoot();
        updateRegistration(0, model.initialText);
        updateRegistration(1, model.nameText);
        updateRegistration(2, model.bankText);
        updateRegistration(3, model.currencyText);
        updateRegistration(4, model.amountText);
        updateRegistration(5, model.isFavourite);
        updateRegistration(6, model.isEditable);
        updateRegistration(7, model.backgroundDrawable);
        updateRegistration(8, model.alpha);
        initialText.setText(text(model.initialText.get()));
        // A new drawable on each pass gives every row its own circle, so setting one row's colour
        // cannot recolour another row that shares the same drawable.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse.
        circle.setColor(Color.parseColor(model.backgroundColor.get()));
        initialText.setBackground(circle);
        nameText.setText(text(model.nameText.get()));
        bankText.setText(text(model.bankText.get()));
        currencyText.setText(text(model.currencyText.get()));
        amountText.setText(text(model.amountText.get()));
        show(favouriteIcon, model.isFavourite.get());
        show(editButton, model.isEditable.get());
        // The background drawable and the alpha apply to the whole row view, not to one child.
        rowView.setBackground(model.backgroundDrawable.get());
        rowView.setAlpha(model.alpha.get());
        rowView.setOnClickListener(model::onItemClick);
        // Returning true consumes the long press, so the row's tap listener does not also fire
        // when the finger lifts.
        rowView.setOnLongClickListener(v -> {
            // selectAction is read at press time, so the model can swap the action without a
            // rebind.
            model.selectAction.get().run();
            return true;
        });
        editButton.setOnClickListener(model::onEditClick);
    }
}
