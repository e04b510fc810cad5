package com.landalia.widget.menulist;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * One entry of the monitor's control list. funType says what it controls; index orders the list.
 * An item with state icons shows its open or closed icons, and its loading icon from a tap until
 * the device reports the new state through setOpen.
 */
public class MenuItemView extends ImageView {
    private int funType;
    private int index;
    private boolean open;
    private int[] stateIcons;
    private MenuItemClickListener listener;

    public MenuItemView(Context context) {
        super(context);
        setPadding(16, 16, 16, 16);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateIcons != null) {
                    setImageResource(stateIcons[4]);
                }
                listener.onMenuItemClick(MenuItemView.this);
            }
        });
    }

    /** A drawable showing pressed while pressed, normal otherwise. */
    public static StateListDrawable pressable(Context context, int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressed));
        drawable.addState(new int[0], context.getResources().getDrawable(normal));
        return drawable;
    }

    public void setIcons(int normal, int pressed) {
        setImageDrawable(pressable(getContext(), normal, pressed));
    }

    public void setStateIcons(int closed, int closedPressed, int opened, int openedPressed, int loading) {
        stateIcons = new int[]{closed, closedPressed, opened, openedPressed, loading};
        setOpen(open);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        if (stateIcons != null) {
            setIcons(stateIcons[open ? 2 : 0], stateIcons[open ? 3 : 1]);
        }
    }

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnClickMenuItemViewListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface MenuItemClickListener {
        void onMenuItemClick(MenuItemView menuItemView);
    }
}
