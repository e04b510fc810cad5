// Stand-in for the account server's sign-in service: it binds a third-party login (WeChat or
// Facebook) to an app account whose password matches. Accounts are added through addAccount.
package com.p2p.core.network;

import android.os.Handler;
import android.os.Looper;

import com.libhttp.entity.HttpResult;
import com.libhttp.subscribers.SubscriberListener;

import java.util.HashMap;
import java.util.Map;

public class AccountBindManager {
    private static final String CODE_WRONG_ACCOUNT = "10902003";
    private static AccountBindManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();

    public static synchronized AccountBindManager getInstance() {
        if (instance == null) {
            instance = new AccountBindManager();
        }
        return instance;
    }

    public synchronized void addAccount(String account, String password) {
        passwords.put(account, password);
    }

    /** The account a third-party identity is bound to, or null. */
    public synchronized String getBoundAccount(String identity) {
        return bindings.get(identity);
    }

    /**
     * Binds identity to account when the password matches; answers on the main thread with
     * error_code "0", or CODE_WRONG_ACCOUNT for an unknown account or a wrong password.
     */
    public void bindThirdAccount(final String identity, final String account, final String password,
                                 final SubscriberListener<HttpResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onNext(bind(identity, account, password));
            }
        });
    }

    private synchronized HttpResult bind(String identity, String account, String password) {
        if (password.equals(passwords.get(account))) {
            bindings.put(identity, account);
            return new HttpResult("0", null);
        }
        return new HttpResult(CODE_WRONG_ACCOUNT, "Wrong account or password");
    }
}
