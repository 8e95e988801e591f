/*
 * Builds a dialog from one layout with title, content, confirm and cancel views, and adapts it to
 * the alert type in the constructor. Callers chain the setters to fill in text and listeners, then
 * show it; both buttons route to the single onClick, which hands the dialog to the matching
 * listener or dismisses it when none is set.
 */
package com.valtarex.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtarex.workforce.R;

/**
 * The app's message dialog. Type 3 asks for a confirmation (title, text, confirm and cancel
 * buttons); type 5 shows a progress spinner with a title and text that the caller updates while
 * a task runs. The setters return the dialog so that calls can be chained.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(CustomAlertDialog dialog);
    }

    private final TextView lblTitle, lblContent;
    private final Button btnConfirm, btnCancel;
    private OnSweetClickListener mConfirmClickListener, mCancelClickListener;

    public CustomAlertDialog(Context context, int alertType) {
        super(context);
        // Must come before setContentView; Android rejects a window feature requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        lblTitle = findViewById(R.id.alertTitle);
        lblContent = findViewById(R.id.alertContent);
        btnConfirm = findViewById(R.id.alertConfirm);
        btnCancel = findViewById(R.id.alertCancel);
        // Both buttons share this dialog's onClick, which tells them apart by identity.
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Only type 5 changes the layout: it shows the spinner and removes the button row, so a
        // progress dialog offers no button to close it; any other type keeps the layout's own
        // visibility.
        if (alertType == PROGRESS_TYPE) {
            findViewById(R.id.alertProgress).setVisibility(View.VISIBLE);
            findViewById(R.id.alertButtons).setVisibility(View.GONE);
        }
    }

    public CustomAlertDialog setTitleText(String text) {
        lblTitle.setText(text);
        return this;
    }

    public CustomAlertDialog setContentText(String text) {
        lblContent.setText(text);
        return this;
    }

    public CustomAlertDialog showCancelButton(boolean isShow) {
        // GONE, unlike INVISIBLE, frees the cancel button's space in the button row.
        btnCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public CustomAlertDialog setConfirmText(String text) {
        btnConfirm.setText(text);
        return this;
    }

    public CustomAlertDialog setCancelText(String text) {
        btnCancel.setText(text);
        return this;
    }

    public CustomAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public CustomAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener a button just closes the dialog.
        OnSweetClickListener listener = (v == btnConfirm) ? mConfirmClickListener : mCancelClickListener;
        // Any view other than btnConfirm counts as cancel; when a listener is set the dialog stays
        // open unless that listener dismisses it.
        if (listener != null) listener.onClick(this);
        else dismiss();
    }
}
