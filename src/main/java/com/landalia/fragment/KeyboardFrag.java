/*
 * Shows the current user's alarm records in a paged list. Records are fetched from AlarmRecordDao
 * fifty rows at a time, and each page is appended to one shared list that the adapter also
 * displays. Creating the view finds the widgets, loads the first page through updateEmptyState,
 * builds the adapter and registers a broadcast receiver that onDestroy unregisters. Scrolling to
 * the last row while idle fetches the next page, while either refresh broadcast or clearing all
 * records resets paging and reloads from the first page. Each load also fills in display names for
 * area alarms.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landalia.adapter.AlarmRecordAdapter;
import com.landalia.b.AlarmRecord;
import com.landalia.b.AlarmRecordDao;
import com.landalia.b.AreaInfo;
import com.landalia.global.AppPaths;
import com.landalia.utils.ControlUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.ConfirmDialog;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.owl.ezns.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardFrag extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    ListView listView;
    LinearLayout noAlarmLayout;
    PullToRefreshListView pullRefreshList;
    private Context context;
    /**
     * Set once the receiver is registered, so onDestroy only unregisters a receiver that was
     * actually added.
     */
    private boolean receiverRegistered = false;
    /**
     * The same list object is handed to the adapter, so appending or clearing here changes what
     * the list shows after a notify or refresh.
     */
    private List<AlarmRecord> records = new ArrayList<AlarmRecord>();
    private AlarmRecordAdapter adapter;
    private ImageView clearButton;
    /**
     * Written by onScroll and compared with the adapter's last index to detect that the bottom row
     * is on screen.
     */
    private int lastVisiblePosition = 0;
    private int visibleItemCount;
    /**
     * Zero-based page number; the query offset is pageIndex times pageSize.
     */
    private int pageIndex = 0;
    private int pageSize = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        context = getActivity();
        // Views must be found before the receiver can fire, because the receiver calls
        // updateEmptyState, which touches them.
        initViews(view);
        registerRefreshReceiver();
        return view;
    }

    public void initViews(View view) {
        clearButton = (ImageView) view.findViewById(R.id.clear);
        noAlarmLayout = (LinearLayout) view.findViewById(R.id.l_no_alarm_record);
        listView = (ListView) view.findViewById(R.id.list_allarm);
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        clearButton.setOnClickListener(this);
        // Runs before the adapter exists; it only needs the two views found above, and it fills
        // records, which the adapter then wraps.
        updateEmptyState();
        adapter = new AlarmRecordAdapter(context, records);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    int loadRecords() {
        // Offset and row count for the query; page 2 gives {100, 50}.
        int[] pageLimit = {pageIndex * pageSize, pageSize};
        List<AlarmRecord> result = AlarmRecordDao.getAlarmRecords(context, AppPaths.currentUser, pageLimit);
        records.addAll(result);
        // Walks the whole list, so rows from earlier pages are looked up again on every load.
        resolveAreaNames();
        // Only this page's row count is returned; zero means no further rows were found.
        return result.size();
    }

    int reloadRecords() {
        pageIndex = 0;
        records.clear();
        return loadRecords();
    }

    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.owl.ezns.REFRESH_ALARM_RECORD");
        intentFilter.addAction("com.owl.ezns.REFRESH_ALARM_MESSAGE");
        context.registerReceiver(refreshReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // With 50 rows the last index is 49; showing rows 40 to 49 gives lastVisiblePosition 40 +
        // 10 - 1 = 49, which matches.
        int itemLastIndex = adapter.getCount() - 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisiblePosition == itemLastIndex) {
            // Reached the last row: load the next page
            ++pageIndex;
            // A non-empty page is already appended to records, so a notify is enough; an empty
            // page shows the no-records toast unless the list is at its top.
            if (loadRecords() > 0) {
                adapter.notifyDataSetChanged();
            } else if (view.getFirstVisiblePosition() != 0) {
                ToastUtils.show(context, R.string.no_alarm_record,
                        1000);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 记录当前可见的item个数
        this.visibleItemCount = visibleItemCount;
        // Index of the bottom visible row, e.g. first 40 with 10 visible gives 49.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Nothing to clear, so the confirm dialog is skipped.
                if (records.size() <= 0) {
                    ToastUtils.show(context, ControlUtils.getString(R.string.no_alarm_record),
                            2000);
                    return;
                }
                final ConfirmDialog dialog = new ConfirmDialog(
                        context);
                dialog.setMessage(context.getResources().getString(
                        R.string.sure_to_empty));
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // After deleting, updateEmptyState reloads from page 0, which swaps in the
                        // empty layout and hides the clear button before the adapter redraws.
                        AlarmRecordDao.deleteAlarmRecords(context, AppPaths.currentUser);
                        updateEmptyState();
                        adapter.refresh();

                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    public void resolveAreaNames() {
        // Only records with type 1 get an areaName; other records keep theirs.
        if (records != null && records.size() != 0) {
            AreaInfo areaInfo = new AreaInfo();
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).type == 1) {// 区域报警
                    // One AreaInfo is reused as the lookup key, with its group and item
                    // overwritten for each record.
                    areaInfo.setGroup(records.get(i).group);
                    areaInfo.setItem(records.get(i).item);
                    AreaInfo result = AlarmRecordDao.findArea(context,
                            records.get(i).deviceId, areaInfo);
                    if (result != null) {
                        records.get(i).areaName = result.getName();
                    } else {
                        // Fallback label numbers areas in blocks of 8 per group: group 2, item 3
                        // gives 3 + 1 + 8 = 12.
                        records.get(i).areaName = context.getResources().getString(
                                R.string.area)
                                + (records.get(i).item + 1 + (records.get(i).group - 1)
                                * 8);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            // Cleared before unregistering so a second onDestroy cannot unregister twice.
            receiverRegistered = false;
            context.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateEmptyState() {
        // Resets paging to the first page, so after any refresh only the first 50 rows are loaded
        // until the user scrolls again.
        if (reloadRecords() > 0) {
            noAlarmLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            noAlarmLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            // Both actions trigger the same reload, and intents with other actions do nothing.
            if (i.getAction().equals("com.owl.ezns.REFRESH_ALARM_RECORD")) {
                updateEmptyState();
                adapter.refresh();
            } else if (i.getAction().equals("com.owl.ezns.REFRESH_ALARM_MESSAGE")) {
                updateEmptyState();
                adapter.refresh();
            }
        }
    };
}
