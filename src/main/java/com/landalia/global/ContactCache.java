package com.landalia.global;

import com.landalia.data.Contact;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's contacts in memory, by contact id. */
public class ContactCache {
    private static ContactCache instance;
    private final Map<String, Contact> contacts = new HashMap<>();

    public static synchronized ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    public Contact find(String contactId) {
        return contacts.get(contactId);
    }

    /** Stores the contact in place of any with the same id. */
    public void update(Contact contact) {
        contacts.put(contact.contactId, contact);
    }
}
