// Stands in for the outside pull-to-refresh list: a plain container holding its ListView child.
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PullToRefreshListView extends FrameLayout {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
