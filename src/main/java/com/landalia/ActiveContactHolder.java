package com.landalia;

/** Id of the contact the monitor is showing; empty when none. */
public class ActiveContactHolder {
    private static String contactId = "";

    public static void setContactId(String id) {
        contactId = id;
    }

    public static String getContactId() {
        return contactId;
    }
}
