/*
 * Shows a PermissionItem list in a RecyclerView, where each row's switch mirrors its item's state.
 * A click on a switch goes to the listener with the item and its current adapter position, and the
 * adapter does not change the state itself. The owner updates the item and then calls
 * notifyDataChanged, or replaces the whole list through setData.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.entity.PermissionItem;
import com.landalia.widget.SwitchView;
import com.owl.ezns.R;

import java.util.List;

/** One row per permission: its name and a switch showing on, off or not loaded (state -1). */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.Holder> {
    private final LayoutInflater inflater;
    private List<PermissionItem> items;
    /**
     * Receives switch clicks; any change of state is left to it.
     */
    private OnSwitchChangeListener listener;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(SwitchView switchView, PermissionItem item, int position);
    }

    public PermissionAdapter(Context context, List<PermissionItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setData(List<PermissionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener is attached once per holder, not on each bind.
        final Holder holder = new Holder(inflater.inflate(R.layout.item_visitor_permission, parent, false));
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of that, the position is read at click time, so it stays right after
                // rows have moved.
                int position = holder.getAdapterPosition();
                listener.onSwitchChanged(holder.switchView, items.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PermissionItem item = items.get(position);
        holder.name.setText(item.getName());
        int state = item.getSwitchState();
        // Maps 1 to on and 0 to off; any other value, for example -1 before the server has
        // answered, shows as not loaded.
        holder.switchView.setModeState(state == 1 ? SwitchView.MODE_ON
                : state == 0 ? SwitchView.MODE_OFF : SwitchView.MODE_NOT_LOADED);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final SwitchView switchView;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tx_permission_name);
            switchView = (SwitchView) itemView.findViewById(R.id.switch_permission);
        }
    }
}
