package com.landalia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.landalia.data.Contact;
import com.landalia.utils.DeviceCheckHelper;
import com.owl.ezns.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void timeoutFiresOnlyForAShowingDialog() {
        CheckingDialog shown = new CheckingDialog(activity);
        shown.showChecking();
        shown.setTimeout(1000L);
        shown.setOnTimeoutListener(() -> calls.add("shown"));
        CheckingDialog closed = new CheckingDialog(activity);
        closed.show();
        closed.setTimeout(1000L);
        closed.setTimeoutListener(() -> calls.add("closed"));
        closed.dismiss();

        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("shown"), calls);
        assertTrue(shown.isCheckingShowing());
    }

    @Test
    public void checkStoresThePasswordAndEnds() {
        final DeviceCheckHelper helper = DeviceCheckHelper.getInstance();
        Contact contact = new Contact();
        helper.check(activity, contact, new DeviceCheckHelper.CheckListener() {
            @Override
            public void onCheckFinished() {
                calls.add("finished " + helper.isChecking());
            }

            @Override
            public void onCheckStart() {
                calls.add("start " + helper.isChecking());
            }

            @Override
            public void onCheckResult(InputDialog dialog, String newPwd, String confirmPwd) {
                calls.add(newPwd + confirmPwd);
            }
        });
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("pw");
        dialog.findViewById(R.id.btn_input_confirm).performClick();

        assertEquals(Arrays.asList("start true", "pwpw", "finished false"), calls);
        assertEquals("pw", contact.userPassword);
        assertFalse(dialog.isShowing());
    }
}
