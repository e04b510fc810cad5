/*
 * Runs a live monitor screen for one camera contact passed in the launch intent, with extra tools
 * when the contact is panoramic. onCreate binds the views, captures the music-stream volume and
 * registers a broadcast receiver. It then either prompts for a device password or starts the
 * session. From then on the receiver drives the screen: accept, ready, display, reject and
 * device-reply actions update menu items, overlays and the sensor list. User taps reach the device
 * through onClick, the menu and function-bar listeners, and popups that call the object returned
 * by b_2.a() with the contact's id and password. Shared flags such as connected, p2pDisplayed,
 * recording, voiceMuted, intercomActive and controlsVisible gate each handler, and exitPage plus
 * onDestroy undo the session, volume, receiver and monitor state.
 */
package com.landalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landalia.activity.MainControlActivity;
import com.landalia.command.SensorCommander;
import com.landalia.data.Contact;
import com.landalia.data.PreferenceHelper;
import com.landalia.db.ContactDao;
import com.landalia.entity.LocalRec;
import com.landalia.entity.Sensor;
import com.landalia.global.AppConfig;
import com.landalia.global.AppPaths;
import com.landalia.global.ContactCache;
import com.landalia.listener.ScreenshotSaveTask;
import com.landalia.utils.ControlUtils;
import com.landalia.utils.DeviceCheckHelper;
import com.landalia.utils.LocalRecFactory;
import com.landalia.utils.NetworkUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.CheckingDialog;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputDialog;
import com.landalia.widget.LockListPopup;
import com.landalia.widget.MobileFlowTipView;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.PresetPopup;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.ScreenshotDialog;
import com.landalia.widget.SelectPopup;
import com.landalia.widget.SensorListDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.WaitDialog;
import com.landalia.widget.control.PanDisplayView;
import com.landalia.widget.control.PanFunctionView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.logging.core.Logger;
import com.owl.ezns.R;
import com.p2p.core.b_2;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live monitor screen for panoramic cameras.
 */
public class PanoramaActivity extends BasePanoActivity implements View.OnClickListener {

    /**
     * Contact read from the launch intent's "contact" extra. Device commands use its real id and
     * password, and the password prompt rewrites its password fields before reconnecting.
     */
    private Contact contact;
    private Context context;
    private RelativeP2PView p2pView;
    private TextView titleText;
    private HeaderView headerView;
    private ImageView backButton;
    private ImageView setButton;
    private ImageView fullScreenButton;
    private ImageView hangupButton;
    private ImageView videoButton;
    private ImageView speakButton;
    private ImageView screenshotButton;
    private ImageView voiceButton;
    private ImageView autoCruiseButton;
    private ImageView landVoiceButton;
    private ImageView landScreenshotButton;
    private ImageView defenceStateButton;
    private ImageView landSpeakButton;
    private ImageView landVideoButton;
    /**
     * Starts as portrait in bindViews and follows onConfigurationChanged. It picks the layout in
     * applyOrientationLayout, decides whether toggleControls and HideControlsTask act, and is
     * passed to new speaking, recording-status and screenshot views.
     */
    private int orientation;
    private RelativeLayout titleLayout;
    private RelativeLayout controlLayout;
    private LinearLayout portraitControlLayout;
    private LinearLayout landControlLayout;
    private MenuRecycleView menuList;
    /**
     * Items built by setupControls, in display order: presets first, then sensor when supported,
     * then the door lock for tap-to-talk contacts whose permission is not 2.
     */
    private ArrayList<MenuItemView> controlItems = new ArrayList<>();
    private MenuItemView lampMenuItem;
    /**
     * Set to 1 when the support reply carries result 3. A white-light item created before that is
     * created hidden.
     */
    int whiteLightSupport;
    private MobileFlowTipView mobileFlowTip;
    /**
     * Taken from the "connectType" extra, default 0. A code-9 reject shows the wait dialog only
     * when this is 1, and the value is forwarded to MainControlActivity.
     */
    private int connectType;
    /**
     * Set after registerReceiver so that onDestroy unregisters once and then clears it.
     */
    private boolean receiverRegistered = false;
    private SpeakVoiceState speakVoiceState;
    private VideoStatusView videoStatusView;
    private MonitorLoadErrorView loadErrorView;
    private MonitorTitleView monitorTitleView;
    private CheckingDialog checkingDialog;
    private PresetPopup presetPopup;
    private Handler uiHandler;
    WaitDialog waitDialog;
    private MenuItemView whiteLightMenuItem;
    /**
     * Stays -1 until a white-light state reply for this device arrives. A value other than -1
     * means whiteLightMenuItem exists, which the support handler relies on before making the item
     * visible.
     */
    int whiteLightState = -1;
    /**
     * Read only by setupControls. It starts false and nothing here sets it, so the talk-button
     * mode there depends on contactType.
     */
    private boolean intercomTouchEnabled = false;
    private boolean screenshotShowing = false;  // Screenshot preview currently showing
    private boolean intercomActive = false;  // Whether intercom is currently active
    private boolean voiceMuted = false;  // Whether voice playback is muted
    private boolean autoRecord = false;  // Whether auto-record was requested on entry
    /**
     * True between a successful startLocalRecord and stopLocalRecord. exitPage stops recording
     * when this is set, and updateFunctionBar uses it to pick the record icon of a newly built
     * bar.
     */
    private boolean recording = false;
    private AudioManager audioManager;  // Audio manager reference
    private int maxVolume;  // Maximum playback volume
    private int originalVolume;  // Original volume before entering the screen
    private boolean p2pDisplayed = false;  // Whether P2P video has started displaying
    /**
     * onConnectReject also sets this on the first rejection with a code other than 9, so that path
     * retries the connection just once.
     */
    private boolean connected = false;  // Whether P2P connection has been established
    /**
     * Guard that lets exitPage run its body once, even when the wait dialog's cancel and dismiss
     * handlers both call it.
     */
    private boolean exiting = false;  // Whether the screen is in exit flow
    /**
     * Flipped only in animationListener.onAnimationEnd, so it changes when a hide or show
     * animation finishes, not when it starts.
     */
    private boolean controlsVisible = true;  // Whether controls are visible (false = hidden)
    private LockListPopup lockListPopup;
    /**
     * Drawing cache of timeView, grabbed in a(int, int) just before a capture. For panoramic
     * contacts, a(boolean, String) hands it to ScreenshotSaveTask.
     */
    private Bitmap screenshotBitmap;
    private PanFunctionView panFunctionView;  // Bottom active-control toolbar
    private MoniterTimeTextview timeView;
    /**
     * Pending five-second hide task. scheduleHide cancels it before scheduling a new one, so only
     * the newest countdown hides the overlays.
     */
    HideControlsTask hideControlsTask;
    ScreenshotDialog screenshotDialog;
    private PanDisplayView panDisplayView;
    private PanoParentRelativelayout parentLayout;
    /**
     * Passed to each new PresetPopup; it starts at -1.
     */
    public byte panMode = -1;
    /**
     * Menu action list click handler
     */
    MenuItemView.MenuItemClickListener menuClickListener = new MenuItemView.MenuItemClickListener() {

        @Override
        public void onMenuItemClick(MenuItemView menuItemView) {
            // Shared by the preset, sensor, lock and lamp items. handleMenuItem dispatches on the
            // item's fun type.
            handleMenuItem(menuItemView);
        }
    };
    /**
     * Control sensors parsed from work-mode replies. findSensor keeps entries unique by their
     * first four data bytes. The list outlives each reply and is handed to every new sensor
     * dialog.
     */
    private List<Sensor> sensors = new ArrayList<>();
    // Lock type
    private int lockType = -1;
    /**
     * Lock number from the last lock-list tap. The confirm handler sends a command only for 1 or
     * 2.
     */
    private int selectedLock = -1;
    SensorListDialog sensorDialog;
    /**
     * Stays 0 until a sensor work-mode reply is handled, then becomes 1. It is pushed into the
     * sensor dialog both on that reply and when the dialog opens.
     */
    private int sensorMode = 0;
    /**
     * Preset point click listener
     */
    private SelectPopup.SelectListener selectListener = new SelectPopup.SelectListener() {
        @Override
        public void onDelete(List<String> dates, int position) {
            // An empty selection only shows a toast. Otherwise confirmDelete asks first and then
            // sends preset command 3 for the position.
            if (dates.size() <= 0) {
                ToastUtils.showLong(context, R.string.selecte_least_one);
            } else {
                confirmDelete(dates.size(), position);
            }
        }

        @Override
        public void onSelect(int position) {
            // Sends preset command 1 for the chosen position, then shows the checking dialog,
            // which times out after 10 seconds.
            ControlUtils.sendPresetCommand(contact.getRealId(), contact.getPassword(), 1, position);
            showCheckingDialog();
        }
    };
    /**
     * Capture callback
     */
    RelativeP2PView.ScreenshotListener screenshotListener = new RelativeP2PView.ScreenshotListener() {

        @Override
        public void onScreenshotClick(String imgPath) {
            File file = new File(imgPath);
            // Only an existing file gets a preview. screenshotShowing stays true until the preview
            // dialog is dismissed.
            if (file.exists()) {
                LocalRec rec = LocalRecFactory.create(file, LocalRec.Type.TypeImage);
                screenshotShowing = true;
                screenshotDialog = new ScreenshotDialog(context, rec);
                screenshotDialog.showDialog();
                screenshotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        screenshotShowing = false;
                    }
                });
            }
        }
    };
    // Hold-to-talk button
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN keeps the UP or CANCEL of the same gesture coming
                // to this listener, so intercom stops when the finger lifts or the gesture is
                // cancelled.
                case MotionEvent.ACTION_DOWN:
                    startIntercom();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopIntercom();
                    return true;
                // Moves and other actions return false and leave the intercom state unchanged.
                default:
                    return false;
            }
        }
    };
    /**
     * Receives messages for the ScreenshotSaveTask started in a(boolean, String). Only message
     * what 1000 is acted on.
     */
    private Handler captureHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // For 1000 it previews the first capture path for the contact, toasts the screenshot
            // directory, and turns off the drawing cache that a(int, int) switched on.
            if (msg.what == 1000) {
                String capturePath = ControlUtils.getCapturePaths(
                        contact.contactId, 1).get(0);
                p2pView.showScreenshot(capturePath,
                        orientation, 1.0f);
                ToastUtils.showShort(
                        context,
                        getResources().getString(R.string.capture_success)
                                + AppConfig.Paths.screenshotDir);
                if (null != timeView) {
                    timeView.setDrawingCacheEnabled(false);
                }
            }

            // Returning false lets Handler's own handleMessage run too, which is a no-op here
            // because Handler is not subclassed.
            return false;
        }
    });
    MonitorTitleView.BackClickListener backClickListener = new MonitorTitleView.BackClickListener() {

        @Override
        public void onBack() {
            b(1);
        }
    };
    MonitorLoadErrorView.RefreshClickListener refreshClickListener = new MonitorLoadErrorView.RefreshClickListener() {

        @Override
        public void onRefresh() {
            // Re-runs c(), which records this contact as active, sets monitor state 1 and issues
            // the b_2.a().a request again. The error overlay then goes back to its loading state.
            c();
            loadErrorView.showLoading();
            loadErrorView.setVisibility(View.VISIBLE);
        }
    };
    String recordPath = "";
    /**
     * Device password dialog callback
     */
    DeviceCheckHelper.PasswordCallback passwordListener = new DeviceCheckHelper.PasswordCallback() {
        @Override
        public void onClose() {
        }

        @Override
        public void onConfirm(InputDialog dialog, String input, String password) {
            // Invalid input leaves the dialog open; isValidPassword shows the toast. Valid input
            // stores the plain text as userPassword and the value returned by b_2.a().c as
            // contactPassword, and sets status 2. It also stamps the update time in whole seconds,
            // e.g. 12345678 ms becomes "12345".
            if (isValidPassword(password)) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String encrypted = b_2.a().c(password);
                contact.userPassword = password;
                contact.contactPassword = encrypted;
                contact.status = 2;
                contact.setUpdateTime(String.valueOf(System.currentTimeMillis() / 1000L));
                // Persists the change only when the contact is already in ContactCache. Otherwise
                // the new credentials live only in this screen's contact object.
                if (ContactCache.getInstance().find(contact.contactId) != null) {
                    ContactCache.getInstance().update(contact);
                    ContactDao.getInstance().update(contact);
                }
                // Reconnects with the new credentials: c() issues the connect request,
                // startP2pSession sends the follow-up requests, and the overlay shows loading.
                c();
                startP2pSession();
                loadErrorView.showLoading();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the password prompt closes the screen through finish alone, without going
            // through exitPage.
            finish();
        }
    };
    BroadcastReceiver p2pReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is matched by its action string, top to bottom, and handled by at
            // most one branch.
            if (intent.getAction().equals("com.owl.ezns.P2P_ACCEPT")) {
                Log.e("TimeTest", "------------P2P_ACCEPT-------------");
                startStream();
            } else if (intent.getAction().equals("com.owl.ezns.P2P_READY")) {
                Log.e("TimeTest", "------------P2P_READY-------------");
                Log.e("dxsTest", "P2P_READY");
                K();
                // Auto-record needs both the requestRecord extra and the saved
                // alarm_monitor_auto_record preference. delayedAutoRecord clears autoRecord once
                // it starts, so a later READY does not start a second recording.
                boolean autoRecordEnabled = PreferenceHelper.getInstance().getBoolean(context, "alarm_monitor_auto_record");
                if (autoRecord && autoRecordEnabled) {
                    delayedAutoRecord();
                }
                L();
            } else if (intent.getAction().equals("com.owl.ezns.RET_P2PDISPLAY")) {
                Log.e("TimeTest", "------------RET_P2PDISPLAY-------------");
                // Marks the stream as displayed, which unlocks presets and recording. It hides the
                // header placeholder and rebuilds the panoramic touch view and time overlay before
                // removing the loading overlay.
                connected = true;
                p2pDisplayed = true;
                headerView.setVisibility(View.GONE);
                // Initialize touch display view
                initDisplayView();
                //Reset touch view
                resetDisplayControl();
                // Initialize time display view
                initTimeView();
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.owl.ezns.P2P_REJECT")) {
                // The code defaults to 9 when the extra is missing. onConnectReject runs first. A
                // code-9 reject then shows the wait dialog when connectType is 1 and the screen is
                // not already exiting; otherwise it leaves through exitPage.
                String data = intent.getStringExtra("error");
                int error = intent.getIntExtra("code", 9);
                onConnectReject(data, error);
                if (error == 9) {
                    if (connectType == 1 && !exiting) {
                        showWaitDialog();
                    } else {
                        exitPage();
                    }
                }
            } else if (intent.getAction().equals(
                    "com.owl.ezns.P2P_MONITOR_NUMBER_CHANGE")) {
                // Viewers with permission 2 pass false to setMonitorNumber and other permissions
                // pass true. A missing number extra is passed through as -1.
                int result = intent.getIntExtra("number", -1);
                if (monitorTitleView != null) {
                    if (contact.getPermission() == 2) {
                        monitorTitleView.setMonitorNumber(result, false);
                    } else {
                        monitorTitleView.setMonitorNumber(result, true);
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_TF_VIDEO_STATE")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_SD_CARD_FORMAT")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_REMOTE_DEFENCE")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_SET_REMOTE_DEFENCE")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.ACK_GET_REMOTE_DEFENCE")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_SENSOR_WORKMODE")) {
                // boption defaults to -1 when absent. Only boption 1 with at least 14 bytes is
                // parsed. Bytes 4 and 9 and the ints read at offsets 5 and 10 become
                // parseSensorPayload's sNumber, sLength, iNumber and iLength. Afterwards every
                // control sensor is sent option 1.
                byte boption = intent.getByteExtra("boption", (byte) -1);
                byte[] data = intent.getByteArrayExtra("data");
                if (boption == 1) {
                    if (data.length < 14) {
                        // A payload shorter than 14 bytes returns here, before sensorMode is set,
                        // so the mode stays as it was.
                        return;
                    }
                    int sIndex = ControlUtils.readInt(data, 5);
                    int eIndex = ControlUtils.readInt(data, 10);
                    parseSensorPayload(data, data[4], sIndex, data[9], eIndex);
                    sendSensorCommandAll((byte) 1);
                }
                // Reached for any boption other than 1 as well. sensorMode becomes 1 and an open
                // sensor dialog is updated to match.
                sensorMode = 1;
                if (sensorDialog != null) {
                    sensorDialog.setWorkMode(sensorMode);
                }
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_LAMPSTATE")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.ACK_RET_PRESET_POS")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.GET_PREPOINT_SURPPORTE")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_PRESETMOTOROS")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_SET_PRESETMOTOROS")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_DELETE_PRESETMOTOROS")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_IS_PRESETMOTOROS")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_ALLARMIMAGE")) {

            } else if (intent.getAction().equals("com.owl.ezns.GET_LAMP_STATUS")) {
                int result = intent.getIntExtra("result", -1);
                String id = intent.getStringExtra("deviceId");
                // Only a reply for this device with a result other than -1 is used. The lamp item
                // is built on the first such reply and reused later. Result 1 marks it closed and
                // any other result open, and it is then passed to menuList.addItem.
                if (id.equals(contact.getRealId()) && result != -1) {
                    if (lampMenuItem == null) {
                        lampMenuItem = new MenuItemView(context);
                        lampMenuItem.setStateIcons(R.drawable.lightoff,
                                R.drawable.lightoff, R.drawable.lighton,
                                R.drawable.lighton, R.drawable.switch_loading);
                        lampMenuItem.setFunType(3);
                        lampMenuItem.setIndex(3);
                        lampMenuItem
                                .setOnClickMenuItemViewListener(menuClickListener);
                    }
                    if (result == 1) {
                        lampMenuItem.setOpen(false);
                    } else {
                        lampMenuItem.setOpen(true);
                    }
                    menuList.addItem(lampMenuItem);
                }

            } else if (intent.getAction().equals("com.owl.ezns.SET_LAMP_STATUS")
                    || intent.getAction().equals("com.owl.ezns.ACK_SET_LAMP_STATUS")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.MONITOR_NEWDEVICEALARMING")) {
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_FOCUS_ZOOM_POSITION")) {

            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_SET_FOCUS_ZOOM_POSITION")) {
            } else if (intent.getAction().equals("com.owl.ezns.DELETE_BINDALARM_ID")) {

            } else if (intent.getAction().equals("com.owl.ezns.ACK_RET_CHECK_PASSWORD")) {
                // The reply is matched to this contact by id or by IP address. 9999 prompts again
                // through DeviceCheckHelper, and 9998 repeats the b_2.a().d call with the same
                // credentials. 9997 and 9996 act only while the checking dialog is up, so a reply
                // after its 10 s timeout, or one following startP2pSession's own d call, changes
                // nothing.
                int result = intent.getIntExtra("result", -1);
                String id = intent.getStringExtra("deviceId");
                if (id.equals(contact.contactId) || id.equals(contact.getIpAddress())) {
                    if (result == 9999) {
                        // Wrong password
                        DeviceCheckHelper.getInstance().checkPassword(context, contact, passwordListener);
                    } else if (result == 9998) {
                        b_2.a().d(contact.getRealId(), contact.getPassword());
                    } else if(result == 9997) {// Verification succeeded; show the configuration page
                        if(checkingDialog != null && checkingDialog.isCheckingShowing()) {
                            checkingDialog.dismissChecking();
                            // Opens MainControlActivity with the contact, its type, connectType
                            // and isMonitor true, then leaves this screen through exitPage.
                            Intent intentC = new Intent();
                            intentC.setClass(context, MainControlActivity.class);
                            intentC.putExtra("contact", contact);
                            intentC.putExtra("type", contact.contactType);
                            intentC.putExtra("connectType", connectType);
                            intentC.putExtra("isMonitor", true);
                            context.startActivity(intentC);
                            exitPage();
                        }
                    } else if(result == 9996) { // Your account does not have permission to view the hardware configuration.

                        if(checkingDialog != null && checkingDialog.isCheckingShowing()) {
                            checkingDialog.dismissChecking();
                            ToastUtils.showShort(context, R.string.insufficient_permissions);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_SET_WHITELIGHT")) {
                // Result 0 keeps the tag that was set when the item was tapped. Any other result
                // flips the tag back and redraws the icon, e.g. a failed switch-on returns tag 1
                // to 0 before the failure toast.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    // Success
                    ToastUtils.showShort(context, getString(R.string.set_wifi_success));
                } else {
                    // Failed
                    if ((Integer) whiteLightMenuItem.getTag() == 1) {
                        whiteLightMenuItem.setTag(0);
                        updateWhiteLightIcon();
                    } else {
                        whiteLightMenuItem.setTag(1);
                        updateWhiteLightIcon();
                    }
                    ToastUtils.showShort(context, getString(R.string.set_wifi_pwd_fail));
                }
            } else if (intent.getAction().equals("com.owl.ezns.RET_GET_WHITELIGHT_STATE")) {// White light status query result
                int result = intent.getIntExtra("result", -1);
                String id = intent.getStringExtra("deviceId");
                if (contact.getRealId().equals(id)) {
                    // whiteLightState is updated before the null check so the support handler can
                    // tell the item exists. The first reply builds the item, tagged with the
                    // result, hidden unless support is already 1, and adds it to menuList. If
                    // uiHandler is set, it also starts a self-reposting runnable that calls
                    // b_2.a().A every 30 000 ms. Later replies only update the tag and icon.
                    whiteLightState = result;
                    Logger.info("\u83b7\u53d6\u767d\u5149\u706f\u72b6\u6001\uff1a" + result);
                    if (whiteLightMenuItem == null) {
                        whiteLightMenuItem = new MenuItemView(context);
                        whiteLightMenuItem.setTag(result);
                        // White light status, 1 = on, 0 = off
                        updateWhiteLightIcon();
                        whiteLightMenuItem.setFunType(4);
                        whiteLightMenuItem
                                .setOnClickMenuItemViewListener(new MenuItemView.MenuItemClickListener() {
                                    @Override
                                    public void onMenuItemClick(MenuItemView menuItemView) {
                                        // Flips the tag first so the icon changes at once, then
                                        // sends the new value through F. A failing
                                        // RET_SET_WHITELIGHT reply reverts the tag.
                                        if ((Integer) whiteLightMenuItem.getTag() == 1) {
                                            whiteLightMenuItem.setTag(0);
                                            updateWhiteLightIcon();
                                            b_2.a().F(contact.getRealId(),
                                                    contact.getPassword(), 0);
                                        } else {
                                            whiteLightMenuItem.setTag(1);
                                            updateWhiteLightIcon();
                                            b_2.a().F(contact.getRealId(),
                                                    contact.getPassword(), 1);
                                        }
                                    }
                                });
                        if (whiteLightSupport != 1) {
                            whiteLightMenuItem.setVisibility(View.GONE);
                        }
                        menuList.addItem(whiteLightMenuItem);
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    b_2.a().A(contact.getRealId(),
                                            contact.getPassword());
                                    uiHandler.postDelayed(this,
                                            30 * 1000);
                                }
                            });
                        }
                    } else {
                        whiteLightMenuItem.setTag(result);
                        // White light status, 1 = on, 0 = off
                        updateWhiteLightIcon();
                    }
                }
            } else if (intent.getAction().equals(
                    "com.owl.ezns.RET_GET_WHITELIGHT_SUPPORT")) {// White light capability query result
                int result = intent.getIntExtra("result", -1);
                Logger.info("\u83b7\u53d661\u53f7\u547d\u4ee4\uff1a" + result);
                // Only result 3 marks support. If the state reply already arrived, the item exists
                // and is shown now; otherwise it is created visible when that reply comes, because
                // whiteLightSupport is already 1.
                if (result == 3) {
                    whiteLightSupport = 1;// Whether the white light is supported
                    if (whiteLightState != -1) {
                        whiteLightMenuItem.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    };
    /**
     * Fullscreen functions list item click listener
     */
    private PanFunctionView.PanFunctionClickListener displayClickListener = new PanFunctionView.PanFunctionClickListener() {
        @Override
        public void onItemClick(View v, int position, int status) {
            // Display-mode items forward their position and status to applyPanoMode.
            applyPanoMode(position, status);
        }

        @Override
        public void onItemTouch(View v, int position, boolean status) {

        }
    };
    /**
     * Fullscreen functions controller click listener
     */
    private PanFunctionView.PanFunctionClickListener functionClickListener = new PanFunctionView.PanFunctionClickListener() {
        @Override
        public void onItemClick(View v, int position, int status) {
            // Position 3 has no click action, and unknown positions are ignored. Auto-cruise at
            // position 4 calls e(true) only for a non-zero status.
            switch (position) {
                case 0:  // Record
                    toggleRecording();
                    break;
                case 1:  // Mute / unmute
                    com.p2p.core.g.b_2.a(context, "setVoiceState", "Sets mute state vertical screen");
                    toggleVoice();
                    break;
                case 2:  // Screenshot
                    // As with the screenshot buttons, a(1, -1) runs first and grabs the time
                    // overlay's drawing cache. requestCapture(0) then calls a(-1, index) with the
                    // index ControlUtils picks.
                    a(1, -1);
                    requestCapture(0);
                    break;
                case 4:  // Auto-cruise
                    if (status != 0) {
                        e(true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemTouch(View v, int position, boolean status) {
            // Ignores the position: a true status starts intercom and false stops it, whichever
            // item was touched.
            if (status) {
                //Start intercom
                startIntercom();
            } else {
                //End intercom
                stopIntercom();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews looks up views, and bindViews reads contact, so
        // the extras are read before it runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panamo);
        context = this;
        setupWindowFlags();
        contact = (Contact) getIntent().getSerializableExtra("contact");
        connectType = getIntent().getIntExtra("connectType", 0);
        autoRecord = getIntent().getBooleanExtra("requestRecord", false);
        // Both branches capture the volume before restoreVoice, because muteVoice and enableVoice
        // set the stream from originalVolume. Both also register the receiver before any request
        // whose reply arrives as a broadcast, since a dynamic receiver gets only broadcasts sent
        // after it is registered.
        bindViews();
        // Without a stored password the session is not started here. The prompt's confirm handler
        // calls c() and startP2pSession once a valid password is entered.
        if(!contact.hasPassword()) {
            initVolume();
            registerActions();
            restoreVoice();
            DeviceCheckHelper.getInstance().checkPassword(context, contact, passwordListener);
        } else {
            l();
            initVolume();
            registerActions();
            startP2pSession();
            restoreVoice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; onDestroy clears it.
        MonitorState.setPanoramaMonitoring(true);
    }

    private void setupWindowFlags() {
        Window window = getWindow();
        // Lets the monitor show over the lock screen and dismiss the keyguard, turns the screen
        // on, and keeps it on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title);
        videoButton = (ImageView) findViewById(R.id.iv_p_video);
        speakButton = (ImageView) findViewById(R.id.iv_p_speak);
        screenshotButton = (ImageView) findViewById(R.id.iv_p_screenshot);
        voiceButton = (ImageView) findViewById(R.id.iv_p_voice);
        headerView = (HeaderView) findViewById(R.id.header_view);
        p2pView = (RelativeP2PView) findViewById(R.id.layout_p2p);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        portraitControlLayout = (LinearLayout) findViewById(R.id.p_control);
        landControlLayout = (LinearLayout) findViewById(R.id.l_control);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        hangupButton = (ImageView) findViewById(R.id.iv_hangup);
        landVoiceButton = (ImageView) findViewById(R.id.iv_l_voice);
        landScreenshotButton = (ImageView) findViewById(R.id.iv_l_screenshot);
        defenceStateButton = (ImageView) findViewById(R.id.iv_defence_state);
        landSpeakButton = (ImageView) findViewById(R.id.iv_l_speak);
        landVideoButton = (ImageView) findViewById(R.id.iv_l_video);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_control);
        menuList = (MenuRecycleView) findViewById(R.id.control_list);
        autoCruiseButton = (ImageView) findViewById(R.id.iv_auto_cruise);
        setButton = (ImageView) findViewById(R.id.iv_set);
        mobileFlowTip = (MobileFlowTipView) findViewById(R.id.mftv_monitor_mobile_flow_tip);
        // The mobile-data tip is shown only when NetworkUtils reports a mobile connection at the
        // time the views are bound.
        if (NetworkUtils.isMobileNetwork(context)) {
            mobileFlowTip.showTip();
        }
        // The two talk buttons are left out here; setupControls gives them either the hold-to-talk
        // touch listener or this click listener.
        backButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        landVoiceButton.setOnClickListener(this);
        landScreenshotButton.setOnClickListener(this);
        defenceStateButton.setOnClickListener(this);
        landSpeakButton.setOnClickListener(this);
        landVideoButton.setOnClickListener(this);
        autoCruiseButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        headerView.initHeader();
        headerView.updateImage(contact.contactId);
        titleText.setText(contact.contactName);
        // Both overlays are children of p2pView, so they sit over the video. The error overlay's
        // refresh button reconnects through c().
        loadErrorView = new MonitorLoadErrorView(context);
        loadErrorView.setRefreshClickListener(refreshClickListener);
        p2pView.addView(loadErrorView);
        monitorTitleView = new MonitorTitleView(context);
        monitorTitleView.setBackClickListener(backClickListener);
        p2pView.addView(monitorTitleView);
        // updateSettingsVisibility runs after setupControls and overrides the defence button. For
        // any permission other than 2 it becomes visible again, even when setupControls hid it for
        // a sensor-capable contact.
        setupControls();
        // Portrait is assumed until the first configuration change reports otherwise.
        orientation = Configuration.ORIENTATION_PORTRAIT;
        p2pView.setScreenShotListener(screenshotListener);
        updateSettingsVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
            case R.id.iv_hangup:
                exitPage();
                break;
            case R.id.iv_set:
                // Check the password before opening the settings
                b_2.a().d(contact.getRealId(), contact.getPassword());
                // The device's ACK_RET_CHECK_PASSWORD reply decides what follows; result 9997
                // opens the settings only while this checking dialog is still showing.
                showCheckingDialog();
                break;
            case R.id.iv_full_screen:
                // Switch to full screen
                b(0);
                break;
            case R.id.iv_l_voice:
            case R.id.iv_p_voice:
                // Mute / unmute
                toggleVoice();
                break;
            case R.id.iv_l_video:
            case R.id.iv_p_video:
                // Recording
                toggleRecording();
                break;
            case R.id.iv_auto_cruise:
                e(true);
                break;
            case R.id.iv_l_speak:
            case R.id.iv_p_speak:
                // Tap-to-talk: a tap starts intercom, the next one stops it
                if (intercomActive) {
                    stopIntercom();
                } else {
                    startIntercom();
                }
                break;
            case R.id.iv_l_screenshot:
            case R.id.iv_p_screenshot:
                // Screenshot
                a(1, -1);
                requestCapture(0);
                break;
            default:
                break;
        }
    }

    private void showCheckingDialog() {
        // A new dialog is created only when none is showing, so repeated taps reuse the visible
        // one. After 10 000 ms without a reply it shows a toast.
        if (checkingDialog == null || !checkingDialog.isCheckingShowing()) {
            checkingDialog = new CheckingDialog(context);
            checkingDialog.showChecking();
            checkingDialog.setTimeout(10000L);
            checkingDialog.setOnTimeoutListener(new CheckingDialog.CheckingTimeoutListener() {
                @Override
                public void onTimeout() {
                    ToastUtils.showShort(context, R.string.other_was_checking);

                }
            });
        }
    }

    /**
     * Request a screen capture
     */
    private void requestCapture(int type) {
        // Type 0 comes from the screenshot buttons and type 1 from i(). ControlUtils picks the
        // index for this contact and type, and it is passed to a(int, int) with tag -1.
        a(-1, ControlUtils.getCaptureIndex(contact, type));

    }

    /**
     * Restore voice state
     */
    private void restoreVoice() {
        // A saved true unmutes; anything else mutes, which also updates all three voice icons.
        if (PreferenceHelper.getInstance().getBoolean(context, "monitor_voice")) {
            enableVoice();
        } else {
            muteVoice();
        }
    }

    /**
     * Voice on/off
     */
    private void toggleVoice() {
        // voiceMuted is set by enableVoice and muteVoice, so these calls keep it in step with the
        // icons.
        if (voiceMuted) {
            enableVoice();
        } else {
            muteVoice();
        }
    }

    /**
     * Initialize the control options
     */
    private void setupControls() {
        // Presets
        MenuItemView preset = new MenuItemView(context);
        // The preset item is the first item for every contact and uses fun type 0 and index 0.
        preset.setIcons(R.drawable.monitor_control_preset, R.drawable.monitor_control_preset_p);
        preset.setFunType(0);
        preset.setIndex(0);
        preset.setOnClickMenuItemViewListener(menuClickListener);
        controlItems.add(preset);
        // Sensor
        if (!contact.supportsSensor()) {
            defenceStateButton.setVisibility(View.VISIBLE);
        } else {
            MenuItemView sensor = new MenuItemView(context);
            sensor.setIcons(R.drawable.monitor_control_sensor,
                    R.drawable.monitor_control_sensor_p);
            sensor.setFunType(1);
            sensor.setIndex(1);
            sensor.setOnClickMenuItemViewListener(menuClickListener);
            controlItems.add(sensor);
            defenceStateButton.setVisibility(View.GONE);
        }

        // Intercom
        if (contact.contactType != 5 && !intercomTouchEnabled) {
            // Hold-to-talk touch mode
            speakButton.setOnTouchListener(speakTouchListener);
            landSpeakButton.setOnTouchListener(speakTouchListener);
        } else {
            // Type-5 contacts get tap-to-talk through onClick. They also get a door-lock item
            // unless the user's permission is 2.
            speakButton.setOnClickListener(this);
            landSpeakButton.setOnClickListener(this);
            if (contact.getPermission() != 2) {
                // Door lock
                MenuItemView lock = new MenuItemView(context);
                lock.setIcons(R.drawable.monitor_control_key,
                        R.drawable.monitor_control_key_p);
                lock.setFunType(2);
                lock.setIndex(2);
                lock.setOnClickMenuItemViewListener(menuClickListener);
                controlItems.add(lock);
            }
        }

        // Auto-cruise visibility is set here and again in initDisplayView once the stream is
        // displayed.
        if (contact.supportsAutoCruise()) {
            autoCruiseButton.setVisibility(View.VISIBLE);
        } else {
            autoCruiseButton.setVisibility(View.GONE);
        }
        if (!contact.supportsPanoControl()) {
            if (panDisplayView != null)
                panDisplayView.initMode();
        }
        menuList.setDatas(controlItems);
    }

    /**
     * Handle control actions
     */
    private void handleMenuItem(MenuItemView menuItemView) {
        // Fun types 0 to 4 map to presets, sensors, door lock, lamp and white light; other values
        // are ignored. Presets need p2pDisplayed, which only the display broadcast sets.
        int funType = menuItemView.getFunType();
        switch (funType) {
            case 0: // Presets
                if (!p2pDisplayed) {
                    ToastUtils.showShort(context, R.string.prepoint_cannottosee);
                } else {
                    showPresetPopup();
                }

                break;
            case 1: // Sensors
                showSensorList(sensors);
                break;
            case 2: // Unlock
                handleDoorLock();
                break;
            case 3: // Light
                // An open item sends 1 and a closed one 0 through s. The next GET_LAMP_STATUS
                // reply for this device sets the item's open state again.
                if (menuItemView.isOpen()) {
                    b_2.a().s(contact.getRealId(), contact.getPassword(), 1);
                } else {
                    b_2.a().s(contact.getRealId(), contact.getPassword(), 0);
                }
                break;
            case 4: // White light
                // Same flip-then-send step as the white-light item's own listener: the tag and
                // icon change first, then F sends the new value.
                if ((Integer) menuItemView.getTag() == 1) {
                    menuItemView.setTag(0);
                    // White light status, 1 = on, 0 = off
                    updateWhiteLightIcon();
                    b_2.a().F(contact.getRealId(), contact.getPassword(), 0);
                } else {
                    menuItemView.setTag(1);
                    // White light status, 1 = on, 0 = off
                    updateWhiteLightIcon();
                    b_2.a().F(contact.getRealId(), contact.getPassword(), 1);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public PanoParentRelativelayout b() {
        // Looks up rl_parent and caches it. updateFunctionBar calls setLinkedView on the cached
        // parentLayout without a null check, so this must have run before the function bar is
        // built.
        parentLayout = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        return parentLayout;
    }

    /**
     * Show the presets popup
     */
    private void showPresetPopup() {
        // A new popup is built only when none is showing, carrying the current panMode and the
        // preset select listener.
        if (presetPopup == null || !presetPopup.isShowing()) {
            presetPopup = new PresetPopup(context, contact, panMode);
            presetPopup.setSelectListener(selectListener);
            presetPopup.showAtLocation(be, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Confirm before deleting
     */
    public void confirmDelete(int size, final int position) {
        CheckingDialog dialog = new CheckingDialog(context,
                context.getResources().getString(R.string.delete), context
                .getResources().getString(R.string.sure_to_delete),
                context.getResources().getString(R.string.delete), context
                .getResources().getString(R.string.cancel)

        );
        dialog.setOnConfirmListener(new CheckingDialog.CheckingDismissListener() {

            @Override
            public void onConfirm() {
                // The checking dialog goes up before preset command 3 is sent, so its 10-second
                // timeout covers the wait for the device.
                showCheckingDialog();
                ControlUtils.sendPresetCommand(contact.getRealId(),
                        contact.getPassword(), 3, position);
            }
        });
        dialog.showConfirm();
    }

    /**
     * Update settings button visibility
     */
    private void updateSettingsVisibility() {
        // Permission 2 hides both the settings and defence buttons; every other permission shows
        // them.
        if (contact.getPermission() == 2) {// View mode / viewer
            setButton.setVisibility(View.GONE);
            defenceStateButton.setVisibility(View.GONE);
        } else {
            setButton.setVisibility(View.VISIBLE);
            defenceStateButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void c() {
        // Records this contact as the active one and sets monitor state 1 before issuing the
        // b_2.a().a request; onDestroy resets them to "" and 0. The path argument is the user id
        // plus a colon, e.g. user id 123 gives "123:".
        ActiveContactHolder.setContactId(contact.contactId);
        MonitorState.setMonitorState(1);
        String path = AppPaths.userId + ":";
        b_2.a().a(AppPaths.userId, contact.getPassword(), true, 1, contact.getRealId(), contact.getIpAddress(),
                path, 2, contact.contactId, contact.subType, contact.connectFlag, contact.connectOption,
                contact.connectExtra);
    }

    @Override
    public void a(boolean success, String path) {
        // Panoramic contacts save screenshotBitmap, the time overlay's drawing cache, to the first
        // capture path through ScreenshotSaveTask, which reports back to captureHandler. Other
        // contacts preview the given path, toast and scan the file at once.
        if (success) {
            if (contact != null && contact.isPanorama()) {
                new ScreenshotSaveTask(captureHandler, screenshotBitmap)
                        .execute(ControlUtils.getCapturePaths(contact.contactId, 1).get(0));
            } else {
                p2pView.showScreenshot(path, orientation, 1.0f);
                ToastUtils.showShort(
                        context,
                        getResources().getString(R.string.capture_success)
                                + AppConfig.Paths.screenshotDir);

                ControlUtils.scanFile(path);
            }
        } else {
            ToastUtils.showShort(context, R.string.capture_failed);
        }
    }

    @Override
    public int h() {
        // Falls back to 33 when no contact is set; otherwise returns the contact's capture type.
        return contact == null ? 33 : contact.getCaptureType();
    }

    @Override
    public void i() {
        // Requests a capture of type 1, using the same index lookup as the screenshot buttons.
        requestCapture(1);

    }

    @Override
    public void onParentClick(View v) {
        Logger.debug("onParentClick:" + v.getClass());
        // For panoramic contacts, a tap on the video collapses the display menu and calls e(false)
        // when auto-cruise is supported. The overlays then toggle, which does nothing in portrait.
        if (contact != null && contact.isPanorama()) {
            if (panDisplayView != null)
                panDisplayView.collapseMenu();
            if (contact != null && contact.supportsAutoCruise()) {
                e(false);
            }
        }
        toggleControls();
    }

    @Override
    public void a(int tag, int index) {
        // Enables and grabs the time overlay's drawing cache before the base capture runs, so the
        // bitmap holds the overlay as drawn at capture time. captureHandler turns the cache off
        // again.
        if (timeView != null) {
            timeView.setDrawingCacheEnabled(true);
            screenshotBitmap = timeView.getDrawingCache();
        }
        super.a(tag, index);
    }

    /**
     * Start stream
     */
    private void startStream() {
        b_2.a().a(1, 1);
    }

    /**
     * Start intercom
     */
    private void startIntercom() {
        com.p2p.core.g.b_2.b(context, "intercom", "Intercom horizontal screen");
        // Swaps both talk buttons to their pressed images, calls c(false) and sets intercomActive.
        // The speaking overlay is created on the first call, with the orientation current then,
        // and only re-shown afterwards. An open panorama menu is collapsed.
        speakButton.setImageResource(R.drawable.portrait_speak_p);
        landSpeakButton.setImageResource(R.drawable.ic_send_audio_p);
        c(false);
        intercomActive = true;
        if (speakVoiceState == null) {
            speakVoiceState = new SpeakVoiceState(context, orientation);
            p2pView.addView(speakVoiceState);
        } else {
            speakVoiceState.setVisibility(View.VISIBLE);
        }
        if (panDisplayView != null)
            panDisplayView.collapseMenu();
    }

    /**
     * Stop intercom
     */
    private void stopIntercom() {
        com.p2p.core.g.b_2.c(context, "intercom", "Intercom horizontal screen");
        speakButton.setImageResource(R.drawable.portrait_speak);
        landSpeakButton.setImageResource(R.drawable.ic_send_audio);
        // Undoes startIntercom: images restored, flag cleared before c(true), and the speaking
        // overlay hidden but kept for reuse.
        intercomActive = false;
        c(true);
        if (speakVoiceState != null) {
            speakVoiceState.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize volume
     */
    private void initVolume() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // originalVolume is the music-stream level when the screen opens, and onDestroy writes it
        // back. A repeated call keeps the existing AudioManager.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Enable voice
     */
    private void enableVoice() {
        voiceMuted = false;
        voiceButton.setImageResource(R.drawable.selector_half_screen_voice_open);
        landVoiceButton.setImageResource(R.drawable.m_voice_on);
        if (panFunctionView != null) {
            panFunctionView.setItemIcons(1, new int[]{R.drawable.monitor_l_pan_voice, R.drawable.monitor_l_pan_voice_p});
        }

        // A saved level of 0 is raised to 1 so unmuting is audible. For example, entering at
        // volume 0 and then unmuting sets the stream to 1, and onDestroy then restores 1.
        if (originalVolume == 0) {
            originalVolume = 1;
        }
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * Mute voice
     */
    private void muteVoice() {
        // Muting writes 0 to the stream but leaves originalVolume alone, so a later unmute returns
        // to the entry level.
        voiceMuted = true;
        voiceButton.setImageResource(R.drawable.selector_half_screen_voice_close);
        landVoiceButton.setImageResource(R.drawable.m_voice_off);
        if (panFunctionView != null) {
            panFunctionView.setItemIcons(1, new int[]{R.drawable.monitor_l_pan_voiceoff, R.drawable.monitor_l_pan_voiceoff_p});
        }
        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    @Override
    public int d() {
        return 100000;
    }

    /**
     * Register broadcast action filters
     */
    private void registerActions() {
        // The receiver gets only the actions added here. Registration happens once per onCreate
        // and is undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.owl.ezns.P2P_ACCEPT");
        intentFilter.addAction("com.owl.ezns.P2P_READY");
        intentFilter.addAction("com.owl.ezns.P2P_REJECT");
        intentFilter.addAction("com.owl.ezns.RET_P2PDISPLAY");
        intentFilter.addAction("com.owl.ezns.P2P_MONITOR_NUMBER_CHANGE");
        intentFilter.addAction("com.owl.ezns.RET_GET_REMOTE_DEFENCE");
        intentFilter.addAction("com.owl.ezns.RET_SET_REMOTE_DEFENCE");
        intentFilter.addAction("com.owl.ezns.ACK_GET_REMOTE_DEFENCE");
        intentFilter.addAction("com.owl.ezns.RET_GET_SENSOR_WORKMODE");
        intentFilter.addAction("com.owl.ezns.RET_TF_VIDEO_STATE");
        intentFilter.addAction("com.owl.ezns.MONITOR_NEWDEVICEALARMING");
        intentFilter.addAction("com.owl.ezns.DELETE_BINDALARM_ID");
        intentFilter.addAction("com.owl.ezns.ACK_RET_CHECK_PASSWORD");
        intentFilter.addAction("com.owl.ezns.RET_GET_SD_CARD_FORMAT");
        intentFilter.addAction("com.owl.ezns.RET_SET_WHITELIGHT");
        intentFilter.addAction("com.owl.ezns.RET_GET_WHITELIGHT_STATE");
        intentFilter.addAction("com.owl.ezns.RET_GET_WHITELIGHT_SUPPORT");
        intentFilter.addAction("com.owl.ezns.GET_LAMP_STATUS");
        registerReceiver(p2pReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Open the door lock
     */
    private void handleDoorLock() {
        // With lockType unchanged at -1, this goes straight to the unlock confirmation. Only type
        // 1 opens the lock list.
        if (lockType == -1 || lockType == 0) {
            // Directly unlock the door.
            showUnlockConfirm();
        } else if (lockType == 1) {
            showLockPopup();
        }
    }

    /**
     * Show the lock list popup
     */
    private void showLockPopup() {
        // A new popup is built on every call, 112 dp tall converted to pixels, for this contact's
        // lockType and id.
        lockListPopup = new LockListPopup(context, null, ControlUtils.dpToPx(context, 112), lockType, contact.contactId);
        lockListPopup.setLockListener(new LockListPopup.LockListListener() {
            @Override
            public void onLockClick(final ImageView imageView, int lockNo) {
                selectedLock = lockNo;
                final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                // Reads back the custom name saved by onLockNameClick under "lock" plus the
                // contact id and the lock number. With no saved name, the text falls back to the
                // lock string and a number in which lock 0 is shown as 1.
                String custom = PreferenceHelper.getInstance().getString(context, "lock" + contact.contactId, "" + selectedLock);
                int number = selectedLock;
                if (number < 1) {
                    number = number + 1;

                }
                if (!TextUtils.isEmpty(custom)) {
                    confirmDialog.setContentText(getString(R.string.is_open_lock) + custom);
                } else {
                    confirmDialog.setContentText(getString(R.string.is_open_lock) + getString(R.string.lock) + number);
                }
                confirmDialog.setCancelText(getString(R.string.cancel));
                confirmDialog.setConfirmText(getString(R.string.confirm));
                confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only locks 1 and 2 send a command. Lock 1 passes 2 and lock 2 passes 1
                        // as the fourth argument, both with the same int array; any other number
                        // just closes the dialog.
                        switch (selectedLock) {
                            case 1:
                                b_2.a().a(contact.getRealId(), contact.getPassword()
                                        , 0, 2, new int[]{-15, 1000, -15});
                                break;
                            case 2:
                                b_2.a().a(contact.getRealId(), contact.getPassword()
                                        , 0, 1, new int[]{-15, 1000, -15});
                                break;
                            default:
                                break;
                        }

                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onLockNameClick(final TextView textView, final int lockNo) {
                final InputDialog inputDialog = new InputDialog(context);
                inputDialog.setDialogType(0);
                inputDialog.show();
                inputDialog.setContent(getString(R.string.custom_lock_name), "",
                        getString(R.string.hint_input_lock_name), 100,
                        context.getString(R.string.confirm), context.getString(R.string.cancel),
                        128);
                inputDialog.setInputListener(new InputDialog.InputDialogListener() {
                    @Override
                    public void onCancel() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(String first, String content) {
                        // Empty names and names over 10 characters get a toast and keep the dialog
                        // open. A valid name updates the row text and is saved under the key
                        // onLockClick reads, e.g. "Front door" (10) passes and "Garage gate" (11)
                        // fails.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShort(context,
                                    R.string.not_empty);
                        } else if (content.length() > 10) {
                            ToastUtils.showShort(context, getString(R.string.hint_input_error));
                        } else {
                            textView.setText(content);
                            PreferenceHelper.getInstance().putString(context, "lock" + contact.contactId, "" + lockNo, content);
                            ToastUtils.showShort(context, R.string.set_wifi_success);
                            inputDialog.dismiss();
                        }
                    }
                });
            }
        });
        lockListPopup.showAtLocation(be, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Ask for confirmation before unlocking the door
     */
    private void showUnlockConfirm() {
        final ConfirmDialog unlockConfirmDialog = new ConfirmDialog(context);
        unlockConfirmDialog.setTitle(R.string.confirm_open_door);
        unlockConfirmDialog.setConfirmText(context.getResources().getString(R.string.confirm));
        unlockConfirmDialog.setCancelText(context.getResources().getString(R.string.cancel));
        unlockConfirmDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockConfirmDialog.dismiss();
            }
        });
        unlockConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends two device calls, the three-argument d with a fixed command
                // string and then n, and closes the dialog; cancelling only closes it.
                b_2.a().d(contact.getRealId(), contact.getPassword(), "IPC1anerfa:unlock");
                b_2.a().n(contact.getRealId(), contact.getPassword());
                unlockConfirmDialog.dismiss();
            }
        });
        unlockConfirmDialog.show();
    }

    /**
     * Sensor list
     */
    private void showSensorList(List<Sensor> sensors) {
        // Each call builds a new dialog over the shared sensors list, 107 dp tall, and applies the
        // current sensorMode after it is shown.
        sensorDialog = new SensorListDialog(context,
                ControlUtils.dpToPx(context, 107),
                sensors);
        sensorDialog.setSensorListener(sensorListener);
        sensorDialog.showAtLocation(be, Gravity.BOTTOM, 0, 0);
        sensorDialog.setWorkMode(sensorMode);
    }

    /**
     * Parse sensor data
     */
    private void parseSensorPayload(byte[] data, byte sNumber, int sLength,
                                    byte iNumber, int iLength) {
        // Store sensor information
        byte[] alarmData = new byte[21];
        int alarmLength = alarmData.length;
        // Nothing is parsed unless both regions fit: 21 bytes per first-block entry after a
        // 14-byte header, and 24 bytes per second-block entry starting sLength bytes past the
        // header. Example: sNumber 2, sLength 42, iNumber 1 needs 21*2+14 = 56 and 42+14+24 = 80
        // bytes, so an 80-byte payload passes.
        if (alarmLength * sNumber + 14 <= data.length && sLength + 14 + iNumber
                * 24 <= data.length) {
            for (int i = 0; i < sNumber; i++) {
                System.arraycopy(data, alarmLength * i + 14, alarmData, 0,
                        alarmLength);
                Sensor sensor = new Sensor(0, alarmData, alarmData[0]);
            }
            // Byte 3 picks the entry size. 0 means 24-byte entries; 1 means 49-byte entries of
            // which only the first 24 bytes are kept; other values add nothing.
            if (data[3] == 0) {
                // Sensor
                byte[] all = new byte[24];
                for (int i = 0; i < iNumber; i++) {
                    System.arraycopy(data, sLength + 14 + all.length * i, all,
                            0, all.length);
                    Sensor sensor = new Sensor(0, all, all[0]);
                    Sensor sensor2 = findSensor(sensor.getSensorData(), 0);
                    // Only control sensors not already stored, compared on their first four bytes,
                    // are appended, so a repeated work-mode reply adds no duplicates.
                    if (sensor.isControlSensor() && sensor2 == null) {
                        sensors.add(sensor);
                    }
                }
            } else if (data[3] == 1) {
                // Sensor
                byte[] all = new byte[49];
                byte[] sensorData = new byte[24];
                for (int i = 0; i < iNumber; i++) {
                    System.arraycopy(data, sLength + 14 + all.length * i, all,
                            0, all.length);
                    System.arraycopy(all, 0, sensorData, 0, sensorData.length);
                    Sensor sensor = new Sensor(0, sensorData, sensorData[0]);
                    Sensor sensor2 = findSensor(sensor.getSensorData(), 0);
                    if (sensor.isControlSensor() && sensor2 == null) {
                        sensors.add(sensor);
                    }
                }
            }
        }
    }

    /**
     * Send a command to all control sensors
     */
    private void sendSensorCommandAll(byte opt) {
        // Sends the same option to every stored control sensor in list order; non-control entries
        // are skipped.
        for (Iterator<Sensor> iterator = sensors.iterator(); iterator
                .hasNext(); ) {
            Sensor sensor = iterator.next();
            if (sensor.isControlSensor()) {
                sendSensorAction(opt, sensor);
            }
        }
    }


    /**
     * Send a command to a control sensor
     */
    private void sendSensorAction(byte opt, Sensor sensor) {
        // Checks the sensor again here so that single-sensor callers such as the dialog click
        // cannot send to a non-control sensor.
        if (sensor.isControlSensor()) {
            SensorCommander.getInstance().sendSensorControl(
                    contact.getRealId(),
                    contact.getPassword(), opt, sensor.getSensorData());
        }

    }

    /**
     * Find a stored sensor whose first 4 data bytes match
     */
    private Sensor findSensor(byte[] des, int srcPos) {
        // Copies four bytes of des starting at srcPos and returns the first stored sensor whose
        // data begins with the same bytes, or null. des needs at least srcPos + 4 bytes and each
        // stored sensor at least 4, or arraycopy throws IndexOutOfBoundsException.
        byte[] sensorArr = new byte[4];
        byte[] desArr = new byte[4];
        System.arraycopy(des, srcPos, desArr, 0, desArr.length);
        Sensor localSensor = null;
        for (Iterator<Sensor> iterator = sensors.iterator(); iterator.hasNext(); ) {
            localSensor = iterator.next();
            System.arraycopy(localSensor.getSensorData(), 0, sensorArr, 0,
                    sensorArr.length);
            if (Arrays.equals(sensorArr, desArr)) {
                return localSensor;
            }
        }
        return null;
    }

    /**
     * Handle sensor click events
     */
    private SensorListDialog.SensorListListener sensorListener = new SensorListDialog.SensorListListener() {
        @Override
        public void onSensorClick(int position, Sensor sensor) {
            // Lamp states 1 or 3 send option 3, and 2 or 4 send option 2. For any control sensor
            // the state is then reset to 0 and its row redrawn, so a second tap before new data
            // sends nothing.
            if (sensor.isControlSensor()) {
                if (sensor.getLampState() == 1 || sensor.getLampState() == 3) {
                    sendSensorAction((byte) 3,
                            sensor);
                } else if (sensor.getLampState() == 2
                        || sensor.getLampState() == 4) {
                    sendSensorAction((byte) 2,
                            sensor);
                }
                // Reset the lamp state
                sensor.setLampState((byte) 0);
                sensorDialog.refreshItem(position);
            }
        }
    };

    private void updateWhiteLightIcon() {
        // Tag 0 shows the off icon first and the on icon second; any other tag, including 1, swaps
        // them. Requires whiteLightMenuItem to exist with an Integer tag.
        if ((Integer) whiteLightMenuItem.getTag() == 0) {
            whiteLightMenuItem.setIcons(R.drawable.white_light_off_hand,
                    R.drawable.white_light_on_hand);
        } else {
            whiteLightMenuItem.setIcons(R.drawable.white_light_on_hand,
                    R.drawable.white_light_off_hand);
        }
    }

    @Override
    public void a_() {
        // Runs exitPage before the base a_, so any recording is stopped and this screen is
        // finishing first.
        exitPage();
        super.a_();
    }

    private void exitPage() {
        // Stops an active recording, calls b_2.a().c() and finishes. The exiting flag makes any
        // later call, from the back key, hang-up, wait dialog or a_, do nothing.
        if (!exiting) {
            exiting = true;
            if (recording) {
                stopLocalRecord();
            }
            b_2.a().c();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Restores the entry volume, unregisters the receiver if it is registered, and clears the
        // panorama flag, the active contact id and the monitor state that c() and onResume set.
        DeviceCheckHelper.getInstance().release();
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        }
        if (receiverRegistered) {
            unregisterReceiver(p2pReceiver);
            receiverRegistered = false;
        }
        MonitorState.setPanoramaMonitoring(false);
        ActiveContactHolder.setContactId("");
        MonitorState.setMonitorState(0);
        // Cancelling the timer drops any pending HideControlsTask, so it cannot touch the views
        // after destruction.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void a(final long time) {
        // The new time is set through runOnUiThread, so it reaches the view on the main thread
        // whatever thread calls this. Nothing happens until initTimeView has created the overlay.
        if (timeView != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    timeView.setTime(time);
                }
            });
        }
    }

    @Override
    protected void a(int rate) {
        // The bit rate goes to the title overlay, which bindViews creates before any session
        // starts.
        if (monitorTitleView != null) {
            monitorTitleView.setBitRate(rate);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("onConfigurationChanged:" + orientation);
        super.onConfigurationChanged(newConfig);
        // orientation must be updated before applyOrientationLayout, which reads it to choose the
        // layout.
        orientation = newConfig.orientation;
        applyOrientationLayout();
    }

    private void applyOrientationLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout
                .getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLayout.setVisibility(View.VISIBLE);
            portraitControlLayout.setVisibility(View.VISIBLE);
            fullScreenButton.setVisibility(View.VISIBLE);
            monitorTitleView.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            landControlLayout.setVisibility(View.GONE);
            hangupButton.setVisibility(View.GONE);
            monitorTitleView.updateOrientation(1);
            updateFunctionBar(false);

            controlLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            portraitControlLayout.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.GONE);
            landControlLayout.setVisibility(View.VISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            monitorTitleView.updateOrientation(0);
            // In landscape, non-panoramic contacts keep the bottom control layout. Panoramic ones
            // hide it and show the function bar instead.
            if (!contact.isPanorama()) {
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.GONE);
                updateFunctionBar(true);
            }

        }
        controlLayout.setLayoutParams(params);
    }

    /**
     * Press back to exit
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last recorded one only shows a hint and records
            // its time. A press within 2000 ms exits, e.g. presses at 10 000 and 11 500 ms exit,
            // while 10 000 and 12 500 ms show the hint twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShort(context, R.string.press_again_monitor);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitPage();
            }

            // Consuming the back key stops the default handling from finishing the activity, so
            // leaving goes through exitPage.
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Show wait dialog
     */
    public void showWaitDialog() {
        // Built only when none is showing. Both cancel and dismiss lead to exitPage, whose exiting
        // flag turns the second call into a no-op.
        if (waitDialog == null || !waitDialog.isShowing()) {
            waitDialog = new WaitDialog(context);
            waitDialog.setContentText(getResources().getString(R.string.device_wait_network));
            waitDialog.setOnCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitPage();
                }
            });
            waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitPage();
                }
            });
            waitDialog.show();
        }
    }


    public void onConnectReject(String content, int error) {
        // The first rejection with a code other than 9, while connected is false, sets connected
        // and retries with c() without showing an error. Later rejections and code 9 fill the
        // error overlay. Code 0 also reopens the password prompt; permission-0 contacts see the
        // device's message, and others see the insufficient-permissions text.
        if (!connected && error != 9) {
            connected = true;
            c();
        } else {
            if (loadErrorView != null) {
                if (error == 0) {// Wrong password
                    if (contact.getPermission() == 0) {
                        loadErrorView.setError(content);
                    } else {
                        String noPermissionError = getResources().getString(R.string.insufficient_permissions);
                        loadErrorView.setError(noPermissionError);
                    }
                } else {
                    loadErrorView.setError(content);
                }
            }

            if (error == 0) {
                DeviceCheckHelper.getInstance().checkPassword(context, contact, passwordListener);
            }
        }
    }

    /**
     * Toggle recording
     */
    private void toggleRecording() {
        // Ignored until the stream is displayed and while ControlUtils.isClickBlocked returns
        // true; otherwise it flips between stopping and starting.
        if (p2pDisplayed && !ControlUtils.isClickBlocked()) {
            if (recording) {
                stopLocalRecord();
            } else {
                startLocalRecord(contact);
            }
        }
    }
    /**
     * Delayed auto-record start
     */
    private void delayedAutoRecord() {
        // The Handler is created on the receiver's thread, the main thread for this registration,
        // and starts recording 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocalRecord(contact);
                autoRecord = false;
            }
        }, 500);
    }
    /**
     * Start local recording
     */
    public void startLocalRecord(Contact contact) {
        try {
            // If the record path cannot be built, the method shows a toast and returns before any
            // recording state changes.
            recordPath = ControlUtils.getRecordPath(AppPaths.userId, contact);
        } catch (NoSuchFieldException | NullPointerException e) {
            ToastUtils.show(context, R.string.sd_no_exist, 2000);
            e.printStackTrace();
            return;
        }
        // Recording counts as started only when b_2.a().e returns true for the path. The flag, all
        // three record icons and the recording overlay then switch on. A false result shows the
        // literal text 30403002.
        boolean result = b_2.a().e(recordPath);
        if (result) {
            recording = true;
            videoButton.setImageResource(R.drawable.bg_button_localrecode_on);
            landVideoButton.setImageResource(R.drawable.bg_button_localrecode_on_h);
            if (panFunctionView != null) {
                panFunctionView.setItemIcons(0, new int[]{R.drawable.playback_recoding, R.drawable.playback_recoding_p});
            }
            showVideoStatus(orientation, 2);
            ToastUtils.showShort(context, R.string.recoder_start);

        } else {
            ToastUtils.showLong(context, "30403002");
        }
    }

    /**
     * Stop local recording
     */
    public void stopLocalRecord() {
        // The flag clears before the result check, so a failed stop still leaves normal icons and
        // no overlay. A return of 0 from b_2.a().h() shows the error toast. Otherwise the toast
        // names the folder recordDir/userId/contactId, e.g. user 123 and contact 456 give
        // recordDir/123/456.
        recording = false;
        if (b_2.a().h() == 0) {
            ToastUtils.showLong(context,
                    R.string.recoder_error);
        } else {
            String destFileName = AppConfig.Paths.recordDir + File.separator
                    + AppPaths.userId + File.separator
                    + contact.contactId;
            ToastUtils.showLong(context,
                    getResources().getString(R.string.recoder_stop)
                            + destFileName);
        }
        videoButton.setImageResource(R.drawable.bg_button_localrecode);
        landVideoButton.setImageResource(R.drawable.bg_button_localrecord_h);
        if (panFunctionView != null) {
            panFunctionView.setItemIcons(0, new int[]{R.drawable.playback_recod, R.drawable.playback_recod_p});
        }
        hideRecordingStatus();
    }

    /**
     * Show recording status indicator
     */
    private void showVideoStatus(int orientation, int videoState) {
        // The overlay is created on the first call with the orientation of that moment. Later
        // calls only change its state and restart it.
        if (videoStatusView == null) {
            videoStatusView = new VideoStatusView(context,
                    orientation, videoState);
            p2pView.addView(videoStatusView);
        } else {
            videoStatusView.setState(videoState);
        }
        videoStatusView.setVisibility(View.VISIBLE);
        videoStatusView.start();
    }

    /**
     * Hide recording status indicator
     */
    private void hideRecordingStatus() {
        if (videoStatusView != null) {
            videoStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Validate device-check password input
     */
    private boolean isValidPassword(String data) {
        // Text that is blank after trimming, e.g. three spaces, is rejected. The 30-character
        // limit is measured on the untrimmed text, so 29 characters plus two spaces fail.
        if (TextUtils.isEmpty(data.trim())) {
            ToastUtils.showShort(context, R.string.input_device_pwd);
            return false;
        } else if (data.length() > 30) {
            ToastUtils.showShort(context, R.string.device_password_invalid);
            return false;
        }
        return true;
    }

    /**
     * Start P2P session
     */
    private void startP2pSession() {
        // Sends three b_2.a() calls with the real id and password, then asks SensorCommander for
        // the sensor work mode using getDeviceId rather than the real id.
        b_2.a().b(contact.getRealId(), contact.getPassword());
        b_2.a().r(contact.getRealId(), contact.getPassword());
        b_2.a().d(contact.getRealId(),
                contact.getPassword());
        SensorCommander.getInstance().requestSensorWorkMode(contact.getDeviceId(), contact.getPassword());
    }

    /**
     * Runs on the Timer's thread and hops to the main thread. It hides the overlays only if the
     * screen is still landscape and they are still visible, so a rotation or manual hide during
     * the 5 seconds makes it a no-op.
     */
    class HideControlsTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (controlsVisible) {
                            toggleControls();
                        }
                    }
                }
            });
        }
    }

    private void toggleControls() {
        // Portrait keeps the overlays fixed. Only the title animation carries animationListener,
        // so controlsVisible flips once per toggle, when that animation ends. Panoramic contacts
        // animate only the title because applyOrientationLayout hides their bottom controls in
        // landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        if (controlsVisible) {
            Animation monitor_top_out = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_top_out);
            monitor_top_out.setAnimationListener(animationListener);
            Animation monitor_buttom_out = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_buttom_out);
            if (!contact.isPanorama()) {
                controlLayout.startAnimation(monitor_buttom_out);
                monitorTitleView.startAnimation(monitor_top_out);
            } else {
                monitorTitleView.startAnimation(monitor_top_out);
            }
        } else {
            // The title is made visible before its in-animation so it can be seen sliding in, and
            // each show restarts the five-second hide countdown.
            monitorTitleView.setVisibility(View.VISIBLE);
            Animation monitor_top_in = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_top_in);
            monitor_top_in.setAnimationListener(animationListener);
            Animation monitor_buttom_in = AnimationUtils.loadAnimation(this,
                    R.anim.monitor_buttom_in);
            if (!contact.isPanorama()) {
                monitorTitleView.startAnimation(monitor_top_in);
                controlLayout.startAnimation(monitor_buttom_in);
            } else {
                monitorTitleView.startAnimation(monitor_top_in);
            }

            scheduleHide();
        }
    }

    /**
     * One Timer thread runs all hide tasks; onDestroy cancels it.
     */
    Timer timer = new Timer();

    private void scheduleHide() {
        // Cancelling and replacing the previous task means only the newest countdown can fire,
        // e.g. two shows 3 seconds apart hide 5 seconds after the second.
        if (hideControlsTask != null) {
            hideControlsTask.cancel();
            hideControlsTask = null;
        }
        hideControlsTask = new HideControlsTask();
        timer.schedule(hideControlsTask, 5 * 1000);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reads the flag before flipping it: a hide animation ending sets it false and hides
            // the views, and a show animation ending sets it true and shows them.
            if (controlsVisible) {
                controlsVisible = false;
                if (!contact.isPanorama()) {
                    controlLayout.setVisibility(View.GONE);
                    monitorTitleView.setVisibility(View.GONE);
                } else {
                    monitorTitleView.setVisibility(View.GONE);
                }

            } else {
                controlsVisible = true;
                if (!contact.isPanorama()) {
                    controlLayout.setVisibility(View.VISIBLE);
                    monitorTitleView.setVisibility(View.VISIBLE);
                } else {
                    monitorTitleView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Initialize the touch control view
     */
    private void initDisplayView() {
        if (contact != null && contact.isPanorama()) {
            // Removes any earlier display view found by its tag, so repeated display broadcasts do
            // not stack views; the new one is tagged the same way.
            View view = p2pView.findViewWithTag("PanDisplayControl");
            if (view != null) {
                p2pView.removeView(view);
            }
            panDisplayView = new PanDisplayView(context, contact);
            panDisplayView.setTag("PanDisplayControl");
            panDisplayView.setOnMonitorPanClickListener(displayClickListener);
            p2pView.addView(panDisplayView);
            panDisplayView.initMode();
            if (contact.supportsAutoCruise()) {
                autoCruiseButton.setVisibility(View.VISIBLE);
            } else {
                autoCruiseButton.setVisibility(View.GONE);
            }

        } else {
            Log.e("initDisplay", "mContact==null or mContact is not Panorama");
        }
    }

    /**
     * Reset the touch control view
     */
    private void resetDisplayControl() {
        if (contact != null && contact.isPanorama() && panDisplayView != null) {
            panDisplayView.reset();
        }
    }

    /**
     * Select the panorama mode
     */
    private void applyPanoMode(int index, int mode) {
        // Only status 0 switches the view. Indexes 0 to 3 pick PM_QUARTER, PM_2PLANE, PM_NAVMIX
        // and PM_CYLINDER, and 4 or any other index falls back to PM_NAVSPHERE.
        if (mode == 1) {
        } else if (mode == 0) {
            if (index == 0) {
                c("PM_QUARTER");
            } else if (index == 1) {
                c("PM_2PLANE");
            } else if (index == 2) {
                c("PM_NAVMIX");
            } else if (index == 3) {
                c("PM_CYLINDER");
            } else if (index == 4) {
                c("PM_NAVSPHERE");
            } else {
                c("PM_NAVSPHERE");
            }

        }
    }

    /**
     * Initialize time display view
     */
    private void initTimeView() {
        // The old overlay is removed by tag for any contact, but a new one is added only for
        // panoramic contacts, so other contacts end up with no time overlay.
        View view = p2pView.findViewWithTag("TimeTextView");
        if (view != null) {
            p2pView.removeView(view);
        }
        if (contact != null && contact.isPanorama()) {
            timeView = new MoniterTimeTextview(context, n());
            timeView.setTag("TimeTextView");
            p2pView.addView(timeView);// Add time display view
        }
    }

    /**
     * Update the full-screen tools bar
     */
    public void updateFunctionBar(boolean show) {
        if (contact != null && contact.isPanorama()) {
            // The bar is built once, with the record icon matching the recording flag, linked to
            // parentLayout and added to the video view. Afterwards only parentLayout.a is called,
            // with 1 when show is true and 2 otherwise; non-panoramic contacts get a(2) and a
            // hidden display view.
            if (panFunctionView == null) {
                panFunctionView = new PanFunctionView(context, contact.subType);
                panFunctionView.setTag("PanFunction");
                panFunctionView.setOnMonitorPanClickListener(functionClickListener);
                if (recording) {
                    panFunctionView.setItemIcons(0, new int[]{R.drawable.playback_recoding,
                            R.drawable.playback_recoding_p});
                } else {
                    panFunctionView.setItemIcons(0, new int[]{R.drawable.playback_recod,
                            R.drawable.playback_recod_p});
                }

                View[] functions = new View[]{panFunctionView};
                parentLayout.setLinkedView(functions);
                p2pView.addView(panFunctionView);// Add the full-screen functions list
            }
            if (show) {
                if (parentLayout != null)
                    parentLayout.a(1);
            } else {
                if (parentLayout != null)
                    parentLayout.a(2);
            }
        } else {
            if (parentLayout != null)
                parentLayout.a(2);
            if (panDisplayView != null) {
                panDisplayView.setVisibility(View.GONE);
            }
        }
    }
}
