/*
 * Dialog holding a title, message, content text and confirm and cancel buttons from the confirm
 * layout; the views are looked up once in the constructor and kept in final fields. Text setters
 * go through showText, which hides a view whose text is empty. The buttons get only the click
 * listeners the caller sets, so a tap does not close the dialog unless that listener dismisses it.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.owl.ezns.R;

/**
 * A question with confirm and cancel buttons. The listeners set run on a tap; they dismiss the
 * dialog themselves.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    /** Colours the button texts with the two colour-state-list resources. */
    public ConfirmDialog(Context context, int confirmTextColorRes, int cancelTextColorRes) {
        // Runs the plain constructor first so the button fields are set before they are coloured.
        this(context);
        confirmButton.setTextColor(ContextCompat.getColorStateList(context, confirmTextColorRes));
        cancelButton.setTextColor(ContextCompat.getColorStateList(context, cancelTextColorRes));
    }

    /** Sets a text view's text, showing it only when there is text. */
    static void showText(TextView view, CharSequence text) {
        view.setText(text);
        // Null and "" both give GONE, so an unset title or message takes no space; any other text
        // makes the view VISIBLE again.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        showText(messageView, message);
    }

    public void setContentText(String content) {
        showText(contentView, content);
    }

    @Override
    public void setTitle(int titleId) {
        // Overrides Dialog.setTitle to write into the layout's own title view, since the window
        // title bar is turned off.
        showText(titleView, getContext().getString(titleId));
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Replaces any listener set before; setOnConfirmClickListener makes the same call.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }
}
