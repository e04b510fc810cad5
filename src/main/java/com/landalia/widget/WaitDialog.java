/*
 * Inflates dialog_wait without a title and binds its two texts and two buttons by id. The OK
 * button reads buttonListener at tap time, so a listener set after showing still applies, while
 * the cancel listener is attached straight to its button. Setting the OK text or listener makes
 * that button visible, and setting the cancel listener shows the cancel button; until then their
 * visibility is whatever the layout gives.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.owl.ezns.R;

/**
 * A notice with a message, an optional second text, a button that runs its listener and
 * dismisses, and an optional cancel button that only runs its listener.
 */
public class WaitDialog extends Dialog {
    private final TextView messageView;
    private final TextView contentView;
    private final Button okButton;
    private final Button cancelButton;
    private View.OnClickListener buttonListener;

    public WaitDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        messageView = (TextView) findViewById(R.id.tv_message);
        contentView = (TextView) findViewById(R.id.tv_content);
        okButton = (Button) findViewById(R.id.btn_wait_ok);
        cancelButton = (Button) findViewById(R.id.btn_wait_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button only dismisses.
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        ConfirmDialog.showText(messageView, message);
    }

    public void setContentText(String content) {
        ConfirmDialog.showText(contentView, content);
    }

    public void setGravity(int gravity) {
        // Only the message text takes this gravity; the second text keeps its own.
        messageView.setGravity(gravity);
    }

    public void setButtonText(String text) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
    }

    public void setButtonListener(View.OnClickListener listener) {
        buttonListener = listener;
        okButton.setVisibility(View.VISIBLE);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
