/*
 * Runs WXBindActivity under Robolectric with a WeChat or Facebook login passed in the launching
 * intent, then opens the bind page, types an account and password and submits. Each accepted bind
 * must hide the checking dialog, finish with RESULT_OK and store the account in AccountBindManager
 * under a key made of a "wx:" or "fb:" prefix and the login's id. Each refused bind must toast,
 * leave the activity open and store nothing. Accounts are seeded through
 * AccountBindManager.getInstance() before each activity is built, since the bind checks them.
 */
package com.landalia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landalia.entity.FBLoginResult;
import com.landalia.entity.WXUserInfo;
import com.landalia.widget.CheckingDialog;
import com.owl.ezns.R;
import com.p2p.core.network.AccountBindManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXBindActivityTest {

    /**
     * The extra key picks the login kind: "wxUserInfo" gives the WeChat title, "fbUserInfo" the
     * Facebook one.
     */
    private static Intent intent(String key, java.io.Serializable login) {
        return new Intent(RuntimeEnvironment.getApplication(), WXBindActivity.class).putExtra(key, login);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the bind page from the first page and submits the account and password. */
    private static void bind(Activity activity, String account, String password) {
        activity.findViewById(R.id.btn_go_bind).performClick();
        // Runs the work the click posted so the bind page is up before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_bind_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_bind_password)).setText(password);
        activity.findViewById(R.id.btn_bind).performClick();
        // Lets the answers posted to the main looper arrive, so callers can assert on the bind's
        // outcome right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindsTheArrivedLoginToTheAccount() {
        AccountBindManager.getInstance().addAccount("alice", "secret");
        WXUserInfo wx = new WXUserInfo();
        wx.unionid = "wx-union-1";
        wx.nickname = "Mia";
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(WXBindActivity.class, intent("wxUserInfo", wx)).setup().get();
        assertEquals(activity.getString(R.string.wx_login), text(activity, R.id.tv_title));
        assertTrue(text(activity, R.id.tv_login_name).contains("Mia"));

        bind(activity, "alice", "secret");
        // After a bind the title switches from the login title to the verify title.
        assertEquals(activity.getString(R.string.ver_wx_account), text(activity, R.id.tv_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckingDialog);
        // The checking dialog was shown for the bind and is hidden again once it answers.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The WeChat key is "wx:" followed by the unionid, so "wx-union-1" is stored as
        // "wx:wx-union-1".
        assertEquals("alice", AccountBindManager.getInstance().getBoundAccount("wx:wx-union-1"));

        FBLoginResult fb = new FBLoginResult();
        fb.id = "fb-7";
        fb.name = "Tom";
        activity = Robolectric.buildActivity(WXBindActivity.class, intent("fbUserInfo", fb)).setup().get();
        assertEquals(activity.getString(R.string.fb_login), text(activity, R.id.tv_title));
        assertTrue(text(activity, R.id.tv_login_name).contains("Tom"));
        bind(activity, "alice", "secret");
        // The same account can hold both bindings; the Facebook one is keyed "fb:" plus the login
        // id.
        assertEquals("alice", AccountBindManager.getInstance().getBoundAccount("fb:fb-7"));

        activity = Robolectric.buildActivity(WXBindActivity.class, intent("fbUserInfo", fb)).setup().get();
        // Leaving through the back arrow finishes the activity without any bind.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        AccountBindManager.getInstance().addAccount("bob", "right");
        FBLoginResult fb = new FBLoginResult();
        fb.id = "fb-9";
        fb.name = "Ann";
        Activity activity = Robolectric.buildActivity(WXBindActivity.class, intent("fbUserInfo", fb)).setup().get();

        // An empty password must be stopped before anything is sent.
        bind(activity, "bob", "");
        assertEquals(activity.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
        // No request to show the network dialog may have gone out for the empty field.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("com.owl.ezns.SHOW_WXBIND_NETDIALOG".equals(sent.getAction()));
        }
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.et_bind_password)).setText("wrong");
        activity.findViewById(R.id.btn_bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the failure toast is checked, as the rest carries the reason.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Operation failed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A refused bind leaves the Facebook login unbound.
        assertNull(AccountBindManager.getInstance().getBoundAccount("fb:fb-9"));
    }
}
