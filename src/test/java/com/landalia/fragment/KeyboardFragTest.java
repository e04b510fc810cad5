/*
 * Writes alarm records and area names straight into the database that AlarmRecordDao.DbHelper
 * opens, then checks both AlarmRecordDao's queries and the list KeyboardFrag builds from them.
 * setUp opens the database and sets AppPaths.currentUser to "u1", the user whose records the
 * fragment shows. Records of other users are inserted on purpose and must never appear. The
 * fragment test walks the list's life: a first page of 50 newest records, loading the rest on
 * scroll, clearing through a confirm dialog, and refilling on a refresh broadcast.
 */
package com.landalia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.b.AlarmRecord;
import com.landalia.b.AlarmRecordDao;
import com.landalia.b.AreaInfo;
import com.landalia.global.AppPaths;
import com.owl.ezns.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardFragTest {
    private Context context;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Opening through the helper gives the tables the DAO reads, so rows inserted here are
        // what the DAO and the fragment see.
        db = new AlarmRecordDao.DbHelper(context).getWritableDatabase();
        AppPaths.currentUser = "u1";
    }

    @After
    public void tearDown() {
        // Closes the handle opened in setUp.
        db.close();
    }

    /**
     * Inserts one alarm row for the user; alarm_time is the value lists sort on, newest first.
     */
    private void record(String user, String device, int type, int group, int item, long time) {
        ContentValues values = new ContentValues();
        values.put("active_user", user);
        values.put("device_id", device);
        values.put("alarm_type", type);
        values.put("alarm_group", group);
        values.put("alarm_item", item);
        values.put("alarm_time", time);
        db.insert("alarm_record", null, values);
    }

    /**
     * Names an area; a name belongs to one device together with one group and item.
     */
    private void area(String device, int group, int item, String name) {
        ContentValues values = new ContentValues();
        values.put("device_id", device);
        values.put("area_group", group);
        values.put("area_item", item);
        values.put("name", name);
        db.insert("alarm_area", null, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<AlarmRecord> page(String user, int offset, int count) {
        // The DAO takes the page as a two-element array, offset first and count second.
        return AlarmRecordDao.getAlarmRecords(context, user, new int[]{offset, count});
    }

    @Test
    public void listsPagesClearsAndRefreshesTheUsersRecords() {
        // Newest first: i=54 dev1 area alarm (named), i=53 dev2 type 2, i=51 dev2 area alarm (unnamed).
        for (int i = 0; i < 55; i++) {
            // With i from 0 to 54: dev1 for even i, type 1 when i is a multiple of 3, time 1000 +
            // i. So i=52 (row 2) is dev1 with type 2.
            record("u1", i % 2 == 0 ? "dev1" : "dev2", i % 3 == 0 ? 1 : 2, 2, 3, 1000 + i);
        }
        // This u2 record has the newest time of all, yet must not show, because row 0 is u1's
        // 1054.
        record("u2", "dev1", 1, 2, 3, 5000);
        area("dev1", 2, 3, "Door");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KeyboardFrag frag = new KeyboardFrag();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, frag).commitNow();
        View root = frag.getView();
        ListView list = (ListView) root.findViewById(R.id.list_allarm);
        ListAdapter adapter = list.getAdapter();
        // Only one page of 50 is loaded at first, out of u1's 55 records.
        assertEquals(50, adapter.getCount());
        assertEquals(1054, ((AlarmRecord) adapter.getItem(0)).alarmTime);
        // Newest first, 1054 down to 1005; the 5 oldest, 1000 to 1004, wait for the next page.
        assertEquals(1005, ((AlarmRecord) adapter.getItem(49)).alarmTime);
        View row = adapter.getView(0, null, list);
        assertEquals("Device dev1", text(row, R.id.tv_alarm_device));
        assertEquals("Alarm type 1", text(row, R.id.tv_alarm_type));
        assertEquals("Door", text(row, R.id.tv_alarm_area));
        // Row 1 is type 2, so its area field is hidden.
        assertEquals(View.GONE, adapter.getView(1, null, list)
                .findViewById(R.id.tv_alarm_area).getVisibility());
        // Row 3 is dev2, which has no named area, so a fallback label is shown instead of a name.
        assertEquals("Area 12", text(adapter.getView(3, null, list), R.id.tv_alarm_area));

        // First visible 40 plus 10 visible reaches the total of 50, so the last row is on screen;
        // the idle scroll state then loads the next page.
        frag.onScroll(list, 40, 10, 50);
        frag.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the remaining 5 records, giving 55.
        assertEquals(55, adapter.getCount());

        View clear = root.findViewById(R.id.clear);
        clear.performClick();
        // Clearing needs the confirm dialog; only its confirm button empties the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.l_no_alarm_record).getVisibility());
        // With nothing left, the empty view is shown and the clear button hidden.
        assertEquals(View.GONE, clear.getVisibility());

        // The list refills with just this record, which shows that the cleared records were
        // deleted from the database.
        record("u1", "dev2", 2, 0, 0, 2000);
        context.sendBroadcast(new Intent("com.owl.ezns.REFRESH_ALARM_RECORD"));
        // Lets the broadcast receiver run before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.l_no_alarm_record).getVisibility());
    }

    @Test
    public void pagesAreNewestFirstAndHoldOnlyTheUsersRecords() {
        // Inserted out of time order, so the assertions check the sort and not the insert order.
        record("u1", "dev1", 2, 0, 0, 10);
        record("u1", "dev2", 2, 0, 0, 30);
        // u2's time 40 is the newest of all, but it belongs to another user and must be skipped.
        record("u2", "dev1", 2, 0, 0, 40);
        record("u1", "dev1", 2, 0, 0, 20);

        List<AlarmRecord> first = page("u1", 0, 2);
        assertEquals(2, first.size());
        assertEquals(30, first.get(0).alarmTime);
        assertEquals("dev2", first.get(0).deviceId);
        assertEquals(20, first.get(1).alarmTime);
        // Offset 2 leaves only u1's third record, time 10, so the page is shorter than asked.
        List<AlarmRecord> second = page("u1", 2, 2);
        assertEquals(1, second.size());
        assertEquals(10, second.get(0).alarmTime);
        // An offset past the last record gives an empty list, not null.
        assertTrue(page("u1", 3, 2).isEmpty());
    }

    @Test
    public void areasAreNamedPerDeviceGroupAndItem() {
        area("dev1", 2, 3, "Door");
        AreaInfo key = new AreaInfo();
        key.setGroup(2);
        key.setItem(3);
        // A match needs the device, group and item all equal; changing the device or the item
        // alone gives null.
        assertEquals("Door", AlarmRecordDao.findArea(context, "dev1", key).getName());
        assertNull(AlarmRecordDao.findArea(context, "dev2", key));
        key.setItem(4);
        assertNull(AlarmRecordDao.findArea(context, "dev1", key));
    }

    @Test
    public void deleteRemovesOnlyThatUsersRecords() {
        record("u1", "dev1", 1, 2, 3, 10);
        record("u2", "dev1", 1, 2, 3, 20);
        area("dev1", 2, 3, "Door");

        // The delete is per user: u1's row goes while u2's row at time 20 stays.
        AlarmRecordDao.deleteAlarmRecords(context, "u1");
        assertTrue(page("u1", 0, 50).isEmpty());
        assertEquals(20, page("u2", 0, 50).get(0).alarmTime);
    }
}
