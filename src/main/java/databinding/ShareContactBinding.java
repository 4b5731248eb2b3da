/*
 * Binds the share-contact screen to a ShareContactViewModel. The constructor finds the toolbar,
 * the contact container and the message text. Each bindViews pass registers the model's contacts
 * and message observables and rebuilds the screen from them. The list is a plain LinearLayout
 * rather than a RecyclerView: every pass clears it and inflates one item_contact row per contact,
 * and a tap on a row goes back to the view model's onContactClicked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import sharecontact.ShareContactViewModel;

/**
 * The binding of activity_share_contact: one row per contact (a tap shares with it) and the
 * server's message.
 */
public class ShareContactBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarBinding;
    public final LinearLayout contactList;
    public final TextView tvMessage;
    private ShareContactViewModel viewModel;

    public ShareContactBinding(DataBindingComponent component, View root) {
        // Two observable slots are reserved: 0 holds the contacts and 1 the message, matching the
        // updateRegistration calls in bindViews.
        super(component, root, 2);
        toolbarBinding = new OverviewToolbarBinding(root);
        contactList = root.findViewById(R.id.contact_list);
        tvMessage = root.findViewById(R.id.tv_message);
        invalidateAll();
    }

    public void setViewModel(ShareContactViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Until setViewModel is called there is nothing to bind, so the views keep their layout
        // defaults.
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.contacts);
        updateRegistration(1, viewModel.message);
        tvMessage.setText(viewModel.message.get());
        // Rows are rebuilt from scratch on each pass, so three contacts bound twice still give
        // three rows, not six.
        contactList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(contactList.getContext());
        for (ShareContactViewModel.Contact contact : viewModel.contacts.get()) {
            View row = inflater.inflate(R.layout.item_contact, contactList, false);
            ((TextView) row.findViewById(R.id.tv_contact_name)).setText(contact.getName());
            ((TextView) row.findViewById(R.id.tv_contact_address)).setText(contact.getAddress());
            // The lambda captures this iteration's contact, so each row shares with its own entry.
            row.setOnClickListener(v -> viewModel.onContactClicked(contact));
            contactList.addView(row);
        }
    }
}
