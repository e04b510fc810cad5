// Stand-in for the panorama renderer's video container: the layout BasePanoActivity draws into.
// A tap on it reaches the activity's onParentClick; a(int) shows (1) or hides (2) the views linked
// to it.
package com.p2p.core.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PanoParentRelativelayout extends RelativeLayout {
    private View[] linkedViews = new View[0];

    public PanoParentRelativelayout(Context context) {
        this(context, null);
    }

    public PanoParentRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof BasePanoActivity) {
                    ((BasePanoActivity) getContext()).onParentClick(v);
                }
            }
        });
    }

    public void setLinkedView(View[] views) {
        linkedViews = views;
    }

    public void a(int mode) {
        if (mode == 1 || mode == 2) {
            for (View view : linkedViews) {
                view.setVisibility(mode == 1 ? VISIBLE : GONE);
            }
        }
    }
}
