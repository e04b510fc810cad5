/*
 * Dialog for waiting on a device or server, with a main-thread timer that calls a listener if the
 * dialog is still showing when the time runs out. A second constructor reuses the class as a
 * confirm dialog over the confirm layout. setTimeout arms the timer and dismiss disarms it, so a
 * dismissal made through this class leaves no timeout pending. In the confirm form only the
 * confirm button calls the listener, before dismissing.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.owl.ezns.R;

/**
 * The progress dialog shown while the app waits on a device or server, with an optional timeout.
 * The five-argument form is instead a confirm dialog: title, message, confirm and cancel.
 */
public class CheckingDialog extends Dialog {
    public interface CheckingTimeoutListener {
        void onTimeout();
    }

    public interface CheckingDismissListener {
        void onConfirm();
    }

    /**
     * Bound to the main looper so the timeout runs on the UI thread whichever thread calls
     * setTimeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CheckingTimeoutListener timeoutListener;
    private CheckingDismissListener confirmListener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The dialog stays open; the listener only tells the user.
            if (isShowing() && timeoutListener != null) {
                timeoutListener.onTimeout();
            }
        }
    };

    public CheckingDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checking);
    }

    public CheckingDialog(Context context, String title, String message, String confirmText,
                          String cancelText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // showText hides the title view when the title is null or empty.
        ConfirmDialog.showText((TextView) findViewById(R.id.tv_title), title);
        setMessage(message);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showChecking() {
        show();
    }

    public void dismissChecking() {
        dismiss();
    }

    public boolean isCheckingShowing() {
        return isShowing();
    }

    public void showConfirm() {
        show();
    }

    public void setMessage(String message) {
        ConfirmDialog.showText((TextView) findViewById(R.id.tv_message), message);
    }

    /** Arms (or re-arms) the timer; when it runs out while the dialog shows, the listener runs. */
    public void setTimeout(long ms) {
        // Removing first makes a second call restart the count instead of adding a second timeout:
        // setTimeout(5000) then setTimeout(2000) fires once, 2000 ms after the later call.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, ms);
    }

    public void setTimeoutListener(CheckingTimeoutListener listener) {
        timeoutListener = listener;
    }

    /**
     * Same as setTimeoutListener; whichever was called last sets the listener.
     */
    public void setOnTimeoutListener(CheckingTimeoutListener listener) {
        setTimeoutListener(listener);
    }

    public void setOnConfirmListener(CheckingDismissListener listener) {
        confirmListener = listener;
    }

    @Override
    public void dismiss() {
        // Cancelling the pending timeout keeps a dismissed dialog from getting a late onTimeout.
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
