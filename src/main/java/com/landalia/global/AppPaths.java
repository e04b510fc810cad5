package com.landalia.global;

/**
 * The signed-in account: currentUser keys the user's alarm records, userId names the user in P2P
 * calls and in record folders.
 */
public class AppPaths {
    public static String currentUser = "";
    public static String userId = "";
}
