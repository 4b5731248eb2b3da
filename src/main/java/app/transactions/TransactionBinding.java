/*
 * Renders the transaction status screen from TransactionStatusPresenter and overlays the error
 * screen from its ErrorHandler. setViewModel stores the presenter and invalidates. bindViews then
 * registers thirty-six observable fields, thirty-two from the presenter and four from the error
 * handler, and copies their current values into the views. Text views fed through showText
 * disappear when their text is empty, so most message lines need no separate flag. Each pass also
 * reattaches every button listener to the current presenter, and shows the error layout and the
 * main content as opposites.
 */
package app.transactions;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.modernexchnage.omn.R;

import app.remit.status.TransactionStatusPresenter;
import databinding.BaseBinding;
import errorscreen.ErrorHandler;

/**
 * The binding of activity_transaction: the status, amounts, references and messages of
 * TransactionStatusPresenter, its actions, and the error screen of its ErrorHandler.
 */
public class TransactionBinding extends BaseBinding {
    public final View content;
    public final ImageView statusIcon;
    public final TextView statusMessage;
    public final TextView successBanner;
    public final TextView titleText;
    public final TextView beneName;
    public final TextView amountText;
    public final TextView refLabel;
    public final TextView receiptNumber;
    public final TextView pgReference;
    public final TextView pgTransId;
    public final TextView errorText;
    public final TextView highValueMessage;
    public final TextView wuMessage;
    public final TextView additionalMessages;
    public final TextView deliveryMessage;
    public final View promoLayout;
    public final TextView promoMessage;
    public final View infoLayout;
    public final TextView phoneText;
    public final View receiptActions;
    public final Button downloadButton;
    public final Button sendReceiptButton;
    public final Button receiptButton;
    public final Button cancelButton;
    public final Button doneButton;
    public final Button homeButton;
    public final Button rateButton;
    public final Button callButton;
    public final Button logoutButton;
    public final View errorLayout;
    public final View errorProgress;
    public final TextView errorScreenMessage;
    public final Button errorRetry;
    private TransactionStatusPresenter viewModel;

    public TransactionBinding(DataBindingComponent component, View root) {
        // Thirty-six slots, one per entry of the fields array in bindViews; adding an observable
        // there means raising this count to match.
        super(component, root, 36);
        content = root.findViewById(R.id.status_content);
        statusIcon = root.findViewById(R.id.status_icon);
        statusMessage = root.findViewById(R.id.status_message);
        successBanner = root.findViewById(R.id.success_banner);
        titleText = root.findViewById(R.id.title_text);
        beneName = root.findViewById(R.id.bene_name);
        amountText = root.findViewById(R.id.amount_text);
        refLabel = root.findViewById(R.id.ref_label);
        receiptNumber = root.findViewById(R.id.receipt_number);
        pgReference = root.findViewById(R.id.pg_reference);
        pgTransId = root.findViewById(R.id.pg_trans_id);
        errorText = root.findViewById(R.id.error_text);
        highValueMessage = root.findViewById(R.id.high_value_message);
        wuMessage = root.findViewById(R.id.wu_message);
        additionalMessages = root.findViewById(R.id.additional_messages);
        deliveryMessage = root.findViewById(R.id.delivery_message);
        promoLayout = root.findViewById(R.id.promo_layout);
        promoMessage = root.findViewById(R.id.promo_message);
        infoLayout = root.findViewById(R.id.info_layout);
        phoneText = root.findViewById(R.id.phone_text);
        receiptActions = root.findViewById(R.id.receipt_actions);
        downloadButton = root.findViewById(R.id.download_button);
        sendReceiptButton = root.findViewById(R.id.send_receipt_button);
        receiptButton = root.findViewById(R.id.receipt_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        doneButton = root.findViewById(R.id.done_button);
        homeButton = root.findViewById(R.id.home_button);
        rateButton = root.findViewById(R.id.rate_button);
        callButton = root.findViewById(R.id.call_button);
        logoutButton = root.findViewById(R.id.logout_button);
        errorLayout = root.findViewById(R.id.error_layout);
        errorProgress = root.findViewById(R.id.error_progress);
        errorScreenMessage = root.findViewById(R.id.error_message);
        errorRetry = root.findViewById(R.id.error_retry);
        invalidateAll();
    }

    public void setViewModel(TransactionStatusPresenter viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // The field is read once into a local, so the whole pass uses a single presenter,
        // including the method references taken for the listeners.
        TransactionStatusPresenter vm = viewModel;
        if (vm == null) {
            return;
        }
        ErrorHandler errors = vm.getErrorHandler();
        // The array position is the registration slot: getAmountText() takes slot 0 and the error
        // handler's getMessage() takes slot 35, the last of the 36.
        ObservableField<?>[] fields = {
                vm.getAmountText(), vm.getTitleText(), vm.getBeneName(), vm.getPgReferenceText(),
                vm.getPgTransIdText(), vm.getPhoneText(), vm.getReceiptNumberText(), vm.getTextColor(),
                vm.getStatusColor(), vm.getLoadingVisible(), vm.getRefLabelVisible(), vm.getMobileFlag(),
                vm.getSuccessVisible(), vm.getPendingVisible(), vm.getShowSuccessFlag(), vm.getBranchMessage(),
                vm.getSuccessBannerVisible(), vm.getFailedVisible(), vm.getInfoVisible(), vm.getHighValueVisible(),
                vm.getAlertFlag(), vm.getPromoVisible(), vm.getPromoMessage(), vm.getWuMessage(),
                vm.getAdditionalMessages(), vm.getDeliveryMessage(), vm.getPromoImageUrl(), vm.getStatusIcon(),
                vm.getStatusMessage(), vm.getErrorMessage(), vm.getRefLabel(), vm.getHighValueMessage(),
                errors.getVisible(), errors.getLoadingVisible(), errors.getRetryVisible(), errors.getMessage()};
        for (int i = 0; i < fields.length; i++) {
            updateRegistration(i, fields[i]);
        }
        View root = getRoot();
        // A null icon leaves the image as it was; otherwise the value is used as a drawable
        // resource id.
        Integer icon = vm.getStatusIcon().get();
        if (icon != null) {
            statusIcon.setImageResource(icon);
        }
        showText(statusMessage, vm.getStatusMessage().get());
        // statusColor and textColor hold colour resource ids, resolved through
        // ContextCompat.getColor against the root's context; a null value keeps the current
        // colour.
        Integer statusColor = vm.getStatusColor().get();
        if (statusColor != null) {
            statusMessage.setTextColor(ContextCompat.getColor(root.getContext(), statusColor));
        }
        show(successBanner, vm.getSuccessBannerVisible().get());
        showText(titleText, vm.getTitleText().get());
        showText(beneName, vm.getBeneName().get());
        // amountText is set directly rather than through showText, so it stays visible even when
        // its text is empty.
        amountText.setText(vm.getAmountText().get());
        Integer textColor = vm.getTextColor().get();
        if (textColor != null) {
            amountText.setTextColor(ContextCompat.getColor(root.getContext(), textColor));
        }
        // Set without showText, so these two lines keep their space even when empty.
        refLabel.setText(vm.getRefLabel().get());
        receiptNumber.setText(vm.getReceiptNumberText().get());
        showText(pgReference, vm.getPgReferenceText().get());
        showText(pgTransId, vm.getPgTransIdText().get());
        showText(errorText, vm.getErrorMessage().get());
        errorText.setVisibility(Boolean.TRUE.equals(vm.getHighValueVisible().get()) ? errorText.getVisibility() : View.GONE);
        showText(highValueMessage, vm.getHighValueMessage().get());
        highValueMessage.setVisibility(Boolean.TRUE.equals(vm.getRefLabelVisible().get()) ? highValueMessage.getVisibility() : View.GONE);
        showText(wuMessage, vm.getWuMessage().get());
        showText(additionalMessages, vm.getAdditionalMessages().get());
        // Anything but Boolean.TRUE, including null, gives the grey colour; only a true alert flag
        // turns the extra messages red.
        additionalMessages.setTextColor(ContextCompat.getColor(root.getContext(),
                Boolean.TRUE.equals(vm.getAlertFlag().get()) ? R.color.red : R.color.warm_grey_three));
        showText(deliveryMessage, vm.getDeliveryMessage().get());
        // promoMessage is set even while promoLayout is hidden, so the text is already in place
        // once the layout shows.
        show(promoLayout, vm.getPromoVisible().get());
        promoMessage.setText(vm.getPromoMessage().get());
        show(infoLayout, vm.getInfoVisible().get());
        phoneText.setText(vm.getPhoneText().get());
        show(receiptActions, vm.getLoadingVisible().get());
        // Each of these action buttons follows its own flag: cancel on failure, home on the
        // success flag and rate on the mobile flag. The other buttons keep their layout visibility
        // and only get listeners.
        show(cancelButton, vm.getFailedVisible().get());
        show(homeButton, vm.getShowSuccessFlag().get());
        show(rateButton, vm.getMobileFlag().get());
        // Method references bind vm at this point, so each click goes to the presenter of the most
        // recent pass.
        downloadButton.setOnClickListener(vm::onDownloadClicked);
        sendReceiptButton.setOnClickListener(vm::onSendReceiptClicked);
        receiptButton.setOnClickListener(vm::onReceiptClicked);
        cancelButton.setOnClickListener(vm::onCancelClicked);
        doneButton.setOnClickListener(vm::onDoneClicked);
        homeButton.setOnClickListener(vm::onHomeClicked);
        rateButton.setOnClickListener(vm::onRateClicked);
        callButton.setOnClickListener(vm::onCallClicked);
        logoutButton.setOnClickListener(vm::onLogoutClicked);

        // The error screen stands in for the status content. Its flag shows the error layout here
        // and hides the content on the next line, and a null flag leaves the content shown.
        show(errorLayout, errors.getVisible().get());
        content.setVisibility(Boolean.TRUE.equals(errors.getVisible().get()) ? View.GONE : View.VISIBLE);
        show(errorProgress, errors.getLoadingVisible().get());
        errorScreenMessage.setText(errors.getMessage().get());
        show(errorRetry, errors.getRetryVisible().get());
        // getErrorScreen() is called while binding, not at click time, because a method reference
        // evaluates its receiver at once. It must not be null here, and a replacement error screen
        // only takes effect on the next pass.
        errorRetry.setOnClickListener(errors.getErrorScreen()::onRetryClick);
    }

    /** Shows the text, or hides the view while there is none */
    private static void showText(TextView view, String text) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the view, while a single space
        // still counts as text and shows it.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
