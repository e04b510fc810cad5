/*
 * Shows the name and id of the Contact passed in the launching intent, read once in onCreate, with
 * a back button that only finishes the screen; its page id is a fixed 20.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.owl.ezns.R;

/** Device settings screen: shows the device it was opened for (extra "contact"). */
public class MainControlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control);
        // The cast requires the caller to have put a Contact under the key "contact" before
        // starting this screen.
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        ((TextView) findViewById(R.id.tv_control_name)).setText(contact.contactName);
        ((TextView) findViewById(R.id.tv_control_id)).setText(contact.contactId);
        findViewById(R.id.btn_control_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getPageId() {
        // Fixed id that BaseActivity code uses to tell this screen apart from the others.
        return 20;
    }
}
