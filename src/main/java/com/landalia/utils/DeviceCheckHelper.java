package com.landalia.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.landalia.data.Contact;
import com.landalia.db.ContactDao;
import com.landalia.global.ContactCache;
import com.landalia.widget.InputDialog;
import com.owl.ezns.R;
import com.p2p.core.b_2;

/**
 * Asks for a device password in an InputDialog. checkPassword hands the input to the caller;
 * check keeps it for the contact and reports the check's start, result and end. One dialog at a
 * time: a new request replaces the one showing.
 */
public class DeviceCheckHelper {
    public interface PasswordCallback {
        void onClose();

        void onConfirm(InputDialog dialog, String input, String password);

        void onCancel();
    }

    public interface CheckListener {
        void onCheckFinished();

        void onCheckStart();

        void onCheckResult(InputDialog dialog, String newPwd, String confirmPwd);
    }

    private static final DeviceCheckHelper INSTANCE = new DeviceCheckHelper();
    private InputDialog dialog;
    private boolean checking;

    public static DeviceCheckHelper getInstance() {
        return INSTANCE;
    }

    /** Cancel dismisses and calls onCancel; any other dismissal (the caller's, back) calls onClose. */
    public void checkPassword(Context context, Contact contact, final PasswordCallback callback) {
        final InputDialog input = showPasswordDialog(context);
        input.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                forget(input);
                callback.onClose();
            }
        });
        input.setInputListener(new InputDialog.InputDialogListener() {
            @Override
            public void onCancel() {
                close(input);
                callback.onCancel();
            }

            @Override
            public void onConfirm(String first, String content) {
                callback.onConfirm(input, content, content);
            }
        });
    }

    /**
     * Confirm keeps the typed password in the contact (encoded as contactPassword, as typed as
     * userPassword), and in the cache and database when the contact is cached; every way out ends
     * the check.
     */
    public void check(Context context, final Contact contact, final CheckListener listener) {
        checking = true;
        listener.onCheckStart();
        final InputDialog input = showPasswordDialog(context);
        input.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finishCheck(input, listener);
            }
        });
        input.setInputListener(new InputDialog.InputDialogListener() {
            @Override
            public void onCancel() {
                finishCheck(input, listener);
            }

            @Override
            public void onConfirm(String first, String content) {
                listener.onCheckResult(input, content, content);
                contact.userPassword = content;
                contact.contactPassword = b_2.a().c(content);
                if (ContactCache.getInstance().find(contact.contactId) != null) {
                    ContactCache.getInstance().update(contact);
                    ContactDao.getInstance().update(contact);
                }
                finishCheck(input, listener);
            }
        });
    }

    public boolean isChecking() {
        return checking;
    }

    /** Closes the dialog without callbacks, so the helper keeps no screen alive. */
    public void release() {
        close(dialog);
        checking = false;
    }

    private InputDialog showPasswordDialog(Context context) {
        close(dialog);
        dialog = new InputDialog(context);
        dialog.setDialogType(1);
        dialog.setContent(context.getString(R.string.input_device_pwd), "", "", 0,
                context.getString(R.string.confirm), context.getString(R.string.cancel), 0);
        dialog.show();
        return dialog;
    }

    private void finishCheck(InputDialog input, CheckListener listener) {
        close(input);
        checking = false;
        listener.onCheckFinished();
    }

    /** Dismisses without the dismiss callback; null is ignored. */
    private void close(InputDialog input) {
        if (input == null) {
            return;
        }
        input.setOnDismissListener(null);
        input.dismiss();
        forget(input);
    }

    private void forget(InputDialog input) {
        if (dialog == input) {
            dialog = null;
        }
    }
}
