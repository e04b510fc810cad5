/*
 * Builds four screens from the extras or global state the app gives them and reads one value from
 * each: the monitor title from the contact name, the visitor ID on the permission screen, the
 * login name on WXBindActivity, and the empty state of KeyboardFrag. The device and the current
 * user are set before each screen starts, because each screen reads them while it is being
 * created.
 */
package com.landalia;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.landalia.activity.VisitorPermissionSetActivity;
import com.landalia.activity.WXBindActivity;
import com.landalia.data.Contact;
import com.landalia.entity.WXUserInfo;
import com.landalia.fragment.KeyboardFrag;
import com.landalia.global.AppPaths;
import com.libhttp.entity.GetGuestListResult;
import com.owl.ezns.R;
import com.p2p.core.P2PManager;
import com.p2p.core.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Starts each screen the way the app does and checks its first state. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest {
    private static Contact contact(String id, String name) {
        Contact contact = new Contact();
        contact.contactId = id;
        contact.contactName = name;
        // The password is stored in the form b_2.a().c produces from the plain text, like the
        // other tests' contacts.
        contact.contactPassword = b_2.a().c("pwd");
        return contact;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenStartsFromItsOwnData() {
        // Matches the contact's password, so the monitor starts without prompting.
        b_2.a().device("cam-start").password = "pwd";
        Intent monitor = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("contact", contact("cam-start", "Garden"));
        PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, monitor).setup().get();
        assertEquals("Garden", text(panorama, R.id.title));

        // Registers the device with P2PManager so the permission screen finds it when it loads.
        P2PManager.getInstance().addDevice("dev-start", "pwd", 5, 4, 6);
        Intent visitor = new Intent(RuntimeEnvironment.getApplication(), VisitorPermissionSetActivity.class)
                .putExtra("visitor", new GetGuestListResult.GuestListBean("guest-start", "2026-12-01"))
                .putExtra("contact", contact("dev-start", "Door"));
        VisitorPermissionSetActivity permissions =
                Robolectric.buildActivity(VisitorPermissionSetActivity.class, visitor).setup().get();
        assertEquals("guest-start", text(permissions, R.id.tx_visitor_id));

        WXUserInfo login = new WXUserInfo();
        login.nickname = "Ming";
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), WXBindActivity.class)
                .putExtra("wxUserInfo", login);
        WXBindActivity binding = Robolectric.buildActivity(WXBindActivity.class, bind).setup().get();
        // The login name is filled in by work posted to the main looper, so it is read only after
        // idling.
        ShadowLooper.idleMainLooper();
        // contains is used because the label can hold more text than the nickname alone.
        assertEquals(true, text(binding, R.id.tv_login_name).contains("Ming"));

        // The current user must be set before the fragment is created, because the fragment reads
        // it when it loads.
        AppPaths.currentUser = "user-start";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new KeyboardFrag()).commitNow();
        // For this user the empty-list view shows and the clear control stays hidden.
        assertEquals(View.VISIBLE, host.findViewById(R.id.l_no_alarm_record).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.clear).getVisibility());
    }
}
