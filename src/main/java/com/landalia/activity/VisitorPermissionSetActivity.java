/*
 * Shows one visitor's permission switches for one device and lets the user change them or delete
 * the visitor. onCreate reads the guest and contact from the intent, builds placeholder rows,
 * registers a broadcast receiver and asks the device for the visitor's permissions through
 * P2PManager. Device replies arrive as broadcasts filtered by device id. A get reply marks the
 * permissions loaded, rebuilds the rows from the parsed PermissionPacket and pushes the guest's
 * permission value to the server through RequestManager when it differs from the locally saved
 * value. Toggling a switch edits the cached packet's guest entry and sends it to the device; an
 * accepted set reply refreshes the rows and pushes the value to the server.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.adapter.PermissionAdapter;
import com.landalia.data.Contact;
import com.landalia.data.PreferenceHelper;
import com.landalia.entity.PermissionItem;
import com.landalia.global.MyApp;
import com.landalia.utils.ControlUtils;
import com.landalia.utils.DeviceCheckHelper;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.CheckingDialog;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.InputDialog;
import com.landalia.widget.SwitchView;
import com.landalia.widget.WaitDialog;
import com.libhttp.entity.GetGuestListResult;
import com.libhttp.entity.HttpResult;
import com.libhttp.entity.ModifyVisitorPermissionResult;
import com.libhttp.subscribers.SubscriberListener;
import com.owl.ezns.R;
import com.p2p.core.P2PManager;
import com.p2p.core.network.RequestManager;
import com.p2p.core.packet.PermissionPacket;

import java.util.ArrayList;
import java.util.List;

public class VisitorPermissionSetActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    TextView visitorIdText;

    /**
     * Both are set once in onCreate from the "visitor" and "contact" extras, before initViews and
     * before the receiver is registered, because the views, the switch handler and the receiver
     * all read them.
     */
    GetGuestListResult.GuestListBean guest;
    Contact contact;

    /**
     * Lets onDestroy unregister only a receiver that registerActionReceiver actually registered.
     */
    boolean receiverRegistered = false;
    CheckingDialog loadingDialog;
    TextView timeText;
    ImageView backButton;
    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    Button deleteButton;
    /**
     * Latest packet parsed from the device: null until the first get reply, and replaced only by
     * get replies and by set replies with result 0 or 4.
     */
    PermissionPacket permissionPacket;
    /**
     * Set by a get reply and cleared by a not-supported reply; the switch handler refuses edits
     * while it is false.
     */
    boolean permissionLoaded = false;
    ConfirmDialog deleteDialog;
    WaitDialog notSupportDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_permission_set);
        guest = (GetGuestListResult.GuestListBean) getIntent().getSerializableExtra("visitor");
        contact = (Contact) getIntent().getSerializableExtra("contact");
        context = this;
        initViews();
        // The receiver is registered before the request goes out, so the device's reply broadcast
        // cannot arrive unheard.
        registerActionReceiver();
        requestVisitorPermission();
    }

    /**
     * Asynchronous: the answer comes back as a RET_GET_VISITOR_AUTHORITY broadcast, or as an
     * ACK_RET_GET_VISITOR_AUTHORITY broadcast carrying a result code.
     */
    private void requestVisitorPermission() {
        P2PManager.getInstance().getVisitorPermission(contact.getDeviceId(), contact.getPassword(), guest.getGuestID());
    }

    private void initViews() {
        visitorIdText = (TextView) findViewById(R.id.tx_visitor_id);
        timeText = (TextView) findViewById(R.id.tx_time);
        backButton = (ImageView) findViewById(R.id.back_btn);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        visitorIdText.setText(guest.getGuestID());
        timeText.setText(guest.getCreateTime());
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list must be filled before the adapter is built, because the adapter receives this
        // same list instance; its rows show state -1 until the device answers.
        initPermissionItems();
        adapter = new PermissionAdapter(context, permissionItems);
        recyclerView.setAdapter(adapter);

        adapter.setOnSwitchChangeListener(new PermissionAdapter.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(SwitchView switchView, PermissionItem item, int position) {
                // A locked switch means a set request for it is already in flight, so further taps
                // are ignored rather than sending a second write.
                if (switchView.getModeState() == SwitchView.MODE_LOCKED) {
                    return;
                }
                // Before the first get reply, or after a not-supported reply, there is nothing
                // reliable to edit, so the user is asked to retry instead.
                if (!permissionLoaded) {
                    ToastUtils.show(context, R.string.update_device_retry);
                    return;
                }
                if (permissionPacket == null) {
                    return;
                } else {
                    PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
                    // Inverts the row's current state in the guest entry: for example, index 4
                    // shown as 0 is written as 1. Any other state, such as the -1 placeholder,
                    // leaves the entry unchanged but is still sent.
                    if (item.getSwitchState() == 0)          //开开关
                        guestPermission.setPermissionState(item.getPermissionIndex(), 1);
                    else if (item.getSwitchState() == 1)   //关开关
                        guestPermission.setPermissionState(item.getPermissionIndex(), 0);

                    // Sends the whole guest entry, not just the toggled index; the device answers
                    // with a RET_SET_VISITOR_AUTHORITY broadcast.
                    P2PManager.getInstance().setVisitorPermission(contact.getDeviceId(), contact.getPassword(), guestPermission);
                    switchView.setModeState(SwitchView.MODE_LOCKED);         //锁住，防止连续操作
                }
            }
        });
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Each of these five actions is handled in the receiver below, and only when the
        // broadcast's deviceId matches this contact.
        filter.addAction("com.owl.ezns.ACK_RET_SET_VISITOR_AUTHORITY");
        filter.addAction("com.owl.ezns.ACK_RET_GET_VISITOR_AUTHORITY");
        filter.addAction("com.owl.ezns.RET_GET_VISITOR_AUTHORITY");
        filter.addAction("com.owl.ezns.RET_SET_VISITOR_AUTHORITY");
        filter.addAction("com.owl.ezns.RET_DEVICE_NOT_SUPPORT");
        registerReceiver(receiver, filter);
        receiverRegistered = true;
    }


    @Override
    public int getPageId() {
        return 108;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag guards against unregistering a receiver that was never registered.
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For a get acknowledgement, result 9998 resends the same request and 9999 starts a
            // device check whose finish closes this screen through loadingListener; any other
            // result is ignored.
            if (intent.getAction().equals("com.owl.ezns.ACK_RET_GET_VISITOR_AUTHORITY")) {
                String devId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", -1);
                // These broadcasts are sent app-wide, so replies for other devices are skipped.
                if (devId.equals(contact.getDeviceId())) {
                    if (result == 9998) {
                        // send the request again
                        P2PManager.getInstance().getVisitorPermission(contact.getDeviceId(), contact.getPassword(), guest.getGuestID());
                    } else if (result == 9999) {
                        // check the device again
                        DeviceCheckHelper.getInstance().check(context, contact, loadingListener);
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_GET_VISITOR_AUTHORITY")) {
                String devId = intent.getStringExtra("deviceId");
                byte[] data = intent.getByteArrayExtra("data");
                if (devId.equals(contact.getDeviceId())) {
                    permissionLoaded = true;
                    // The raw bytes are parsed once here; the rows and the server value below are
                    // both taken from this packet.
                    permissionPacket = new PermissionPacket(devId, data);
                    updatePermissionItems(permissionPacket);
                    adapter.setData(permissionItems);

                    // The stored value is what a successful server update saved for this guest and
                    // device. The server is only updated when it differs from the guest's
                    // permission value, so an unchanged device causes no server call.
                    long local = PreferenceHelper.getInstance().getPermission(context, guest.getGuestID(), contact.getDeviceId());
                    PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
                    if (local != guestPermission.getPermissionValue()) {
                        modifyPermission(guestPermission.getPermissionValue());
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.ACK_RET_SET_VISITOR_AUTHORITY")) {
                String devId = intent.getStringExtra("deviceId");
                int result = intent.getIntExtra("result", -1);
                if (devId.equals(contact.getDeviceId())) {
                    // On 9998 the set request is resent with the guest entry taken from the
                    // current cached packet; other acknowledgement results are ignored.
                    if (result == 9998) {
                        PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
                        P2PManager.getInstance().setVisitorPermission(contact.getDeviceId(), contact.getPassword(), guestPermission);
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_SET_VISITOR_AUTHORITY")) {
                String devId = intent.getStringExtra("deviceId");
                byte[] data = intent.getByteArrayExtra("data");
                if (devId.equals(contact.getDeviceId())) {
                    // The reply is parsed into a temporary packet so that a rejected write does
                    // not replace the cached one.
                    PermissionPacket tmp = new PermissionPacket(devId, data);
                    // Results 0 and 4 both adopt the new packet, refresh the rows and push the
                    // value to the server, and 4 also shows a toast; any other result keeps the
                    // old packet and shows a failure toast.
                    if (tmp.getResult() == 0) {
                        permissionPacket = tmp;
                        updatePermissionItems(permissionPacket);
                        adapter.setData(permissionItems);
                        PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
                        // Unlike the get path, this push is not compared with the saved value
                        // first.
                        modifyPermission(guestPermission.getPermissionValue());
                    } else if (tmp.getResult() == 4) {
                        permissionPacket = tmp;
                        updatePermissionItems(permissionPacket);
                        adapter.setData(permissionItems);
                        PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
                        modifyPermission(guestPermission.getPermissionValue());
                        ToastUtils.show(context, R.string.alarm_push_limit);
                    } else {
                        ToastUtils.show(context, R.string.set_wifi_pwd_fail);
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_DEVICE_NOT_SUPPORT")) {
                String devId = intent.getStringExtra("deviceId");
                if (devId.equals(contact.getDeviceId())) {
                    // Clearing the flag blocks further edits, and every row is reset to 0 in place
                    // before the adapter is told to redraw.
                    permissionLoaded = false;

                    for (int i = 0; i < permissionItems.size(); i++) {
                        permissionItems.get(i).setSwitchState(0);
                    }
                    adapter.notifyDataChanged();
                    // The dialog is skipped while DeviceCheckHelper reports a check in progress.
                    if (!DeviceCheckHelper.getInstance().isChecking()) {
                        showNotSupportDialog();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_delete:
                showDeleteDialog(guest);
                break;
        }
    }

    private void showNotSupportDialog() {
        // A new dialog is built only when none is showing, so repeated not-supported broadcasts
        // show just one.
        if(notSupportDialog==null||!notSupportDialog.isShowing()) {
            notSupportDialog = new WaitDialog(context);
            notSupportDialog.setMessage(getResources().getString(R.string.not_support_authority_update));
            notSupportDialog.setGravity(Gravity.CENTER);
            notSupportDialog.setButtonText(getResources().getString(R.string.i_get_it));
            notSupportDialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            notSupportDialog.show();
        }
    }

    private void showDeleteDialog(final GetGuestListResult.GuestListBean guest) {
        deleteDialog = new ConfirmDialog(context,
                R.color.selector_blue_text_button, R.color.selector_gray_text_button);
        deleteDialog.setMessage(getResources().getString(R.string.delete_visitor_prompt));
        deleteDialog.setConfirmText(getResources().getString(R.string.delete));
        deleteDialog.setCancelText(getResources().getString(R.string.cancel));
        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so the loading dialog shown
                // from onStart is not covered by it.
                deleteDialog.dismiss();
                deleteVisitor(guest);
            }
        });
        deleteDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        // Built only when no loading dialog is showing; after 30000 ms it shows a toast.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new CheckingDialog(context);
            loadingDialog.show();
            loadingDialog.setTimeout(30000L);
            loadingDialog.setTimeoutListener(new CheckingDialog.CheckingTimeoutListener() {
                @Override
                public void onTimeout() {
                    ToastUtils.show(context, R.string.other_was_checking);
                }
            });
        }
    }

    /**
     * Maps device permission indices 4, 5 and 6 to labels; any other index gives an empty string.
     */
    public String getPermissionName(int permissionIndex) {
        String permissionName = "";
        switch (permissionIndex) {
            case 4:
                permissionName = ControlUtils.getString(R.string.alarm_switch);
                break;
            case 5:
                permissionName = ControlUtils.getString(R.string.unlock);
                break;
            case 6: {
                permissionName = ControlUtils.getString(R.string.playback_tf_video);
                break;
            }
        }
        return permissionName;
    }

    /**
     * This single list instance is shared with the adapter, and updatePermissionItems clears and
     * refills it in place before each adapter.setData call.
     */
    List<PermissionItem> permissionItems = new ArrayList<>();

    /**
     * Builds rows for indices 4 to 6, taking each state from the guest's entry and keeping only
     * the indices the packet reports through hasPermission. For example, if only 4 and 6 are
     * present, two rows result.
     */
    private void updatePermissionItems(PermissionPacket permissionPacket) {
        permissionItems.clear();
        PermissionPacket.GuestPermission guestPermission = permissionPacket.getGuestPermission(guest.getGuestID());
        for (int i = 4; i <= 6; i++) {
            int state = guestPermission.getPermissionState(i);
            String permissionName = getPermissionName(i);

            PermissionItem item = new PermissionItem(i, state, permissionName);
            if (permissionPacket.hasPermission(i)) {
                permissionItems.add(item);
            }
        }
    }

    /**
     * Placeholder rows for indices 4 and 6 with state -1; index 5 appears only after a device
     * reply includes it.
     */
    private void initPermissionItems() {
        for (int i = 4; i <= 6; i++) {
            if (i != 5) {
                PermissionItem item = new PermissionItem(i, -1, getPermissionName(i));
                permissionItems.add(item);
            }
        }
    }

    /**
     * Sends the permission to the server as a decimal string. On success, the value the server
     * returns is saved per guest and device, and the get handler later compares against it.
     */
    private void modifyPermission(long permission) {
        String guestPermission = String.valueOf(permission);
        RequestManager.getInstance().sendModifyPermission(contact.getDeviceId(), guest.getGuestID(), guestPermission, new SubscriberListener<ModifyVisitorPermissionResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(ModifyVisitorPermissionResult modifyVisitorPermissionResult) {
                handleResult(modifyVisitorPermissionResult);
            }

            @Override
            public void onError(String error_code, Throwable e) {
            }


            public void handleResult(ModifyVisitorPermissionResult result) {
                // ControlUtils' error check runs first; only results that pass it reach the
                // error-code switch.
                if (ControlUtils.isResultError(result)) {
                    ToastUtils.showMessage(context, ControlUtils.getResultErrorMessage(result));
                } else {
                    switch (result.getError_code()) {
                        case "0":
                            try {
                                // A value that fails to parse is dropped, leaving the saved value
                                // as it was.
                                long newPermission = Long.parseLong(result.getPermission());
                                PreferenceHelper.getInstance().savePermission(context, guest.getGuestID(), contact.getDeviceId(), newPermission);
                            } catch (Exception e) {
                            }
                            break;
                        // This code is broadcast app-wide as SESSION_ID_ERROR rather than handled
                        // here; any other code is ignored.
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.owl.ezns.SESSION_ID_ERROR");
                            MyApp.appContext.sendBroadcast(intent);
                            break;
                    }
                }
            }
        });
    }

    public void deleteVisitor(final GetGuestListResult.GuestListBean guest) {
        // The loading dialog is shown in onStart and dismissed on both the success and the error
        // path.
        RequestManager.getInstance().sendDeleteVisitor(contact.contactType, guest.getGuestID(), new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                handleResult(httpResult);
            }

            @Override
            public void onError(String error_code, Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showMessage(context, ControlUtils.getFormattedString(R.string.operator_error, error_code));
            }

            public void handleResult(HttpResult result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (ControlUtils.isResultError(result)) {
                    ToastUtils.showMessage(context, ControlUtils.getResultErrorMessage(result));
                } else {
                    switch (result.getError_code()) {
                        case "0":
                            // On success the deleted guest is returned to the caller with result
                            // code 100, P2PManager drops the visitor, and the screen closes.
                            Intent intent = new Intent();
                            intent.putExtra("visitor", guest);
                            setResult(100, intent);
                            P2PManager.getInstance().removeVisitor(guest.getGuestID());
                            finish();
                            break;
                        case "10902012":
                            Intent intent2 = new Intent();
                            intent2.setAction("com.owl.ezns.SESSION_ID_ERROR");
                            MyApp.appContext.sendBroadcast(intent2);
                            break;
                        // Any other code is shown to the user through the formatted operator_error
                        // message.
                        default:
                            ToastUtils.showMessage(context, ControlUtils.getFormattedString(R.string.operator_error, result.getError_code()));
                    }

                }
            }
        });
    }

    /**
     * Used for the device check started by the 9999 acknowledgement; when the check finishes, this
     * screen closes.
     */
    DeviceCheckHelper.CheckListener loadingListener = new DeviceCheckHelper.CheckListener() {

        @Override
        public void onCheckFinished() {
            finish();
        }

        @Override
        public void onCheckStart() {

        }

        @Override
        public void onCheckResult(InputDialog dialog, String newPwd, String confirmPwd) {

        }
    };
}
