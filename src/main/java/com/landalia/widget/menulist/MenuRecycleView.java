package com.landalia.widget.menulist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/** Row of the monitor's control items, kept in the order of their index. */
public class MenuRecycleView extends LinearLayout {

    public MenuRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<MenuItemView> items) {
        removeAllViews();
        for (MenuItemView item : items) {
            addItem(item);
        }
    }

    /** Adds the item after those of a lower or equal index; an item already listed stays. */
    public void addItem(MenuItemView item) {
        if (item.getParent() == this) {
            return;
        }
        int at = 0;
        while (at < getChildCount() && ((MenuItemView) getChildAt(at)).getIndex() <= item.getIndex()) {
            at++;
        }
        addView(item, at);
    }
}
