package com.landalia.activity;

import android.support.v4.app.FragmentActivity;

/** Base of the app's screens: each names its page id, and may show a loading dialog. */
public abstract class BaseActivity extends FragmentActivity {
    public abstract int getPageId();

    /** Screens that wait on a server call override this to show their progress dialog. */
    public void showLoadingDialog() {
    }
}
