/*
 * Finds the toolbar inside a screen's root view once, so each screen binding can expose it as
 * toolbarLayout.toolbar.
 */
package app.transactions;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.modernexchnage.omn.R;

/**
 * The binding of the layout_toolbar include, one class for every screen that includes it.
 */
public class OverviewToolbarBinding {
    public final Toolbar toolbar;

    public OverviewToolbarBinding(View root) {
        toolbar = root.findViewById(R.id.toolbar);
    }
}
