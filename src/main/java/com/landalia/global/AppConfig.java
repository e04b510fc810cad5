package com.landalia.global;

public class AppConfig {
    /** Folders for captures and local recordings; MyApp sets them at start. */
    public static class Paths {
        public static String screenshotDir;
        public static String recordDir;
    }
}
