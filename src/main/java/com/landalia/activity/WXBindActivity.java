/*
 * Runs a two-step binding flow for a WeChat or Facebook account inside the single container
 * R.id.frag_wxbind. onCreate takes a WXUserInfo or FBLoginResult from the intent, shows
 * WXBeforeBindFragment with it as an argument and registers a receiver. When that fragment calls
 * showBindFragment through OnBindListener, the container is replaced by WXBindFragment with the
 * same argument and the title changes. The fragments drive the loading dialog by broadcasting the
 * SHOW and CLOSE actions rather than calling the activity directly.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.entity.FBLoginResult;
import com.landalia.entity.WXUserInfo;
import com.landalia.fragment.WXBeforeBindFragment;
import com.landalia.fragment.WXBindFragment;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.CheckingDialog;
import com.owl.ezns.R;

public class WXBindActivity extends BaseActivity implements View.OnClickListener, WXBeforeBindFragment.OnBindListener {

    private Context context;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView backButton;
    private TextView titleText;
    private WXUserInfo wxUserInfo;
    private CheckingDialog loadingDialog;
    private FBLoginResult fbLoginResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_wxbind);
        fragmentManager = getSupportFragmentManager();
        wxUserInfo = (WXUserInfo) getIntent().getSerializableExtra("wxUserInfo");
        fbLoginResult = (FBLoginResult) getIntent().getSerializableExtra("fbUserInfo");
        initFragment();
        registerActionReceiver();
    }

    /**
     * The dialog is created lazily and reused by later shows; after 30000 ms it shows a toast.
     */
    private void showNetDialog() {
        if(loadingDialog == null ){
            loadingDialog = new CheckingDialog(this);
            loadingDialog.setTimeout(30000L);
            loadingDialog.setTimeoutListener(new CheckingDialog.CheckingTimeoutListener() {
                @Override
                public void onTimeout() {
                    ToastUtils.show(context, R.string.other_was_checking);
                }
            });
            loadingDialog.setMessage(context.getResources().getString(R.string.login_ing));
        }
        loadingDialog.show();
    }
    private void closeNetDialog() {
        // Nulling the field makes the next show build a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // If both extras are present, the WeChat info wins; if neither is, the fragment gets an
        // empty bundle.
        if (wxUserInfo != null) {
            bundle.putSerializable("wxUserInfo", wxUserInfo);
        } else if (fbLoginResult != null) {
            bundle.putSerializable("fbUserInfo", fbLoginResult);
        }
        WXBeforeBindFragment f = new WXBeforeBindFragment();
        f.setOnBindListener(this);
        f.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_wxbind, f);
        fragmentTransaction.commit();

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Only the Facebook path changes the title; otherwise the layout's own text stays.
        if (fbLoginResult != null) {
            titleText.setText(R.string.fb_login);
        }
    }

    /**
     * 动态将注册广播
     */
    private void registerActionReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.owl.ezns.SHOW_WXBIND_NETDIALOG");
        filter.addAction("com.owl.ezns.CLOSE_WXBIND_NETDIALOG");
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 广播接收
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.owl.ezns.SHOW_WXBIND_NETDIALOG":
                    showNetDialog();
                    break;
                case "com.owl.ezns.CLOSE_WXBIND_NETDIALOG":
                    closeNetDialog();
                    break;
            }
        }
    };

    @Override
    public int getPageId() {
        return 95;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void showBindFragment() {
        titleText.setText(R.string.ver_wx_account);
        // A new transaction is started because a committed FragmentTransaction cannot be committed
        // again; the bundle is rebuilt with the same precedence as in initFragment.
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        if (wxUserInfo != null) {
            bundle.putSerializable("wxUserInfo", wxUserInfo);
        } else if (fbLoginResult != null) {
            bundle.putSerializable("fbUserInfo", fbLoginResult);
        }
        WXBindFragment bindFragment = new WXBindFragment();
        bindFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_wxbind, bindFragment);
        fragmentTransaction.commit();
    }
}
