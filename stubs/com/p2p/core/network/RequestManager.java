// Stand-in for the account server's client (com.p2p.core.network): the server keeps each
// visitor's permission value per device and the visitors it has deleted. Answers come on the
// main thread through SubscriberListener.
package com.p2p.core.network;

import android.os.Handler;
import android.os.Looper;

import com.libhttp.entity.HttpResult;
import com.libhttp.entity.ModifyVisitorPermissionResult;
import com.libhttp.subscribers.SubscriberListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RequestManager {
    private static final String PERMISSION_NOT_NUMBER = "10001";
    private static final String VISITOR_DELETED = "10002";
    private static RequestManager instance;

    private final Map<String, String> permissions = new HashMap<>();
    private final Set<String> deleted = new HashSet<>();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** What the server holds for the visitor on the device; null when it was never sent one. */
    public String getPermission(String deviceId, String guestId) {
        return permissions.get(deviceId + ":" + guestId);
    }

    public void sendModifyPermission(String deviceId, String guestId, String permission,
                                     SubscriberListener<ModifyVisitorPermissionResult> listener) {
        ModifyVisitorPermissionResult result;
        try {
            Long.parseLong(permission);
            permissions.put(deviceId + ":" + guestId, permission);
            result = new ModifyVisitorPermissionResult("0", null, permission);
        } catch (NumberFormatException e) {
            result = new ModifyVisitorPermissionResult(PERMISSION_NOT_NUMBER, "permission is not a number", null);
        }
        answer(listener, result);
    }

    public void sendDeleteVisitor(int contactType, String guestId, SubscriberListener<HttpResult> listener) {
        listener.onStart();
        answer(listener, deleted.add(guestId) ? new HttpResult("0", null)
                : new HttpResult(VISITOR_DELETED, "visitor already deleted"));
    }

    private <T> void answer(final SubscriberListener<T> listener, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNext(result);
            }
        });
    }
}
