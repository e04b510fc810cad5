/*
 * Writes contacts to the contact table of their own SQLite file, one row per contactId. Each write
 * opens a helper on the application context and closes it afterward. Only the id, name, both
 * passwords, type, subtype, status and update time are stored; the other Contact fields are not
 * written here.
 */
package com.landalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landalia.data.Contact;
import com.landalia.global.MyApp;

/** The user's contacts in SQLite ("contact.db", table contact). */
public class ContactDao {
    private static ContactDao instance;

    public static synchronized ContactDao getInstance() {
        if (instance == null) {
            instance = new ContactDao();
        }
        return instance;
    }

    /** Writes the contact's row, replacing the stored one with the same id. */
    public void update(Contact contact) {
        ContentValues values = new ContentValues();
        // contactId is the table's primary key, so it is the column on which CONFLICT_REPLACE
        // resolves the conflict.
        values.put("contactId", contact.contactId);
        values.put("contactName", contact.contactName);
        values.put("contactPassword", contact.contactPassword);
        values.put("userPassword", contact.userPassword);
        values.put("contactType", contact.contactType);
        values.put("subType", contact.subType);
        values.put("status", contact.status);
        values.put("updateTime", contact.updateTime);
        Helper helper = new Helper(MyApp.appContext);
        try {
            // With CONFLICT_REPLACE, an existing row with this contactId is deleted and the new
            // one inserted, so repeated updates of one id leave a single row holding the latest
            // values.
            helper.getWritableDatabase().insertWithOnConflict("contact", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // Closed in finally, so the database is released even if opening or writing it throws.
            helper.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "contact.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contact (contactId TEXT PRIMARY KEY, contactName TEXT,"
                    + " contactPassword TEXT, userPassword TEXT, contactType INTEGER,"
                    + " subType INTEGER, status INTEGER, updateTime TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
