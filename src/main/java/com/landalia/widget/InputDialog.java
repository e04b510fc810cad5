package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.owl.ezns.R;

/**
 * A title and one text field with confirm and cancel. Neither button dismisses the dialog; the
 * listener decides.
 */
public class InputDialog extends Dialog {
    public interface InputDialogListener {
        void onCancel();

        void onConfirm(String first, String content);
    }

    private final TextView titleView;
    private final EditText input;
    private final Button confirmButton;
    private final Button cancelButton;
    private InputDialogListener listener;
    private String first = "";

    public InputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        titleView = (TextView) findViewById(R.id.tv_title);
        input = (EditText) findViewById(R.id.et_input);
        confirmButton = (Button) findViewById(R.id.btn_input_confirm);
        cancelButton = (Button) findViewById(R.id.btn_input_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(first, input.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /** Type 1 masks the input as a password; type 0 is plain text. */
    public void setDialogType(int type) {
        input.setInputType(type == 1
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Fills the dialog. first is the field's starting text, handed back to onConfirm; reserved is
     * accepted from callers but not used; maxLength above 0 limits the input.
     */
    public void setContent(String title, String first, String hint, int reserved,
                           String confirmText, String cancelText, int maxLength) {
        this.first = first;
        titleView.setText(title);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        input.setText(first);
        input.setHint(hint);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
    }

    public void setInputListener(InputDialogListener listener) {
        this.listener = listener;
    }
}
