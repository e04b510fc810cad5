/*
 * Takes an account and password from two fields, checks that neither is empty, then asks
 * AccountBindManager to bind the third-party identity from the arguments to that account. Before
 * the call it broadcasts a request to show the host's progress dialog, and both the answer and the
 * error path broadcast its close. An error code of "0" sets RESULT_OK and finishes the host
 * activity. Any other code, or a failed call, is shown in a toast.
 */
package com.landalia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landalia.entity.FBLoginResult;
import com.landalia.entity.WXUserInfo;
import com.landalia.utils.ControlUtils;
import com.landalia.utils.ToastUtils;
import com.libhttp.entity.HttpResult;
import com.libhttp.subscribers.SubscriberListener;
import com.owl.ezns.R;
import com.p2p.core.network.AccountBindManager;

/**
 * Bind page: binds the WeChat or Facebook login in its arguments to an app account, given that
 * account's password. The host shows its login dialog between the two broadcasts sent here.
 */
public class WXBindFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wxbind, container, false);
        accountEdit = (EditText) view.findViewById(R.id.et_bind_account);
        passwordEdit = (EditText) view.findViewById(R.id.et_bind_password);
        view.findViewById(R.id.btn_bind).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Empty fields stop here with a toast, before any dialog broadcast is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.show(getActivity(), R.string.not_empty);
            return;
        }
        bind(account, password);
    }

    /** The server-side identity of the login: WeChat (the same rule as the host) before Facebook. */
    private String getIdentity() {
        WXUserInfo wxUserInfo = (WXUserInfo) getArguments().getSerializable("wxUserInfo");
        if (wxUserInfo != null) {
            // The prefix tells the server which provider the id belongs to; a unionid of "abc" is
            // sent as "wx:abc".
            return "wx:" + wxUserInfo.unionid;
        }
        // Reached only without WeChat info, so the Facebook argument must be present here.
        return "fb:" + ((FBLoginResult) getArguments().getSerializable("fbUserInfo")).id;
    }

    private void bind(String account, String password) {
        // Held here so the answer can still reach the activity after this fragment is detached.
        final Activity activity = getActivity();
        // Sent before the request, so the dialog is up while the request runs; both callbacks
        // below send the matching close.
        activity.sendBroadcast(new Intent("com.owl.ezns.SHOW_WXBIND_NETDIALOG"));
        AccountBindManager.getInstance().bindThirdAccount(getIdentity(), account, password, new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(HttpResult result) {
                activity.sendBroadcast(new Intent("com.owl.ezns.CLOSE_WXBIND_NETDIALOG"));
                // A result with no error code shows its own error text, or the generic network
                // message when it has none.
                if (ControlUtils.isResultError(result)) {
                    ToastUtils.showMessage(activity, ControlUtils.getResultErrorMessage(result));
                } else if ("0".equals(result.getError_code())) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Any other code fills the placeholder of the operator_error string, so code
                    // "5" is shown inside that message.
                    ToastUtils.showMessage(activity, ControlUtils.getFormattedString(R.string.operator_error, result.getError_code()));
                }
            }

            @Override
            public void onError(String error_code, Throwable e) {
                activity.sendBroadcast(new Intent("com.owl.ezns.CLOSE_WXBIND_NETDIALOG"));
                ToastUtils.showMessage(activity, ControlUtils.getFormattedString(R.string.operator_error, error_code));
            }
        });
    }
}
