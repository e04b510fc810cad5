package com.landalia.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.SystemClock;

import com.landalia.data.Contact;
import com.landalia.global.AppConfig;
import com.landalia.global.MyApp;
import com.libhttp.entity.HttpResult;
import com.p2p.core.b_2;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControlUtils {
    /** Time of the last click; -500 lets the first one pass. */
    private static long lastClickTime = -500;

    public static String getString(int resId) {
        return MyApp.appContext.getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return MyApp.appContext.getString(resId, args);
    }

    /** A result that carries no error code did not come from the server's logic. */
    public static boolean isResultError(HttpResult result) {
        return result == null || result.getError_code() == null || result.getError_code().isEmpty();
    }

    public static String getResultErrorMessage(HttpResult result) {
        if (result != null && result.getError() != null) {
            return result.getError();
        }
        return getString(com.owl.ezns.R.string.net_error);
    }

    /** The contact's captures, newest first, at most count: <n>.jpg in its screenshot folder. */
    public static List<String> getCapturePaths(String contactId, int count) {
        List<Integer> numbers = captureNumbers(contactId);
        Collections.sort(numbers, Collections.<Integer>reverseOrder());
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < numbers.size() && i < count; i++) {
            paths.add(new File(captureDir(contactId), numbers.get(i) + ".jpg").getPath());
        }
        return paths;
    }

    /** Number of the contact's next capture, one past its newest; the type numbers alike. */
    public static int getCaptureIndex(Contact contact, int type) {
        int next = 0;
        for (int number : captureNumbers(contact.contactId)) {
            next = Math.max(next, number + 1);
        }
        return next;
    }

    /** The 4-byte little-endian int at offset. */
    public static int readInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    /** Lets the gallery see a new file. */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(MyApp.appContext, new String[]{path}, null, null);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True for a click less than 500 ms after the last one; a gap of 0 or less (the clock was
     * reset) counts as no repeat. */
    public static boolean isClickBlocked() {
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        lastClickTime = now;
        return gap > 0 && gap < 500;
    }

    /** A new recording file in recordDir/userId/contactId; NoSuchFieldException when there is no
     * storage to write it to. */
    public static String getRecordPath(String userId, Contact contact) throws NoSuchFieldException {
        if (AppConfig.Paths.recordDir == null) {
            throw new NoSuchFieldException("no storage");
        }
        File dir = new File(new File(AppConfig.Paths.recordDir, userId), contact.contactId);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new NoSuchFieldException("cannot write " + dir);
        }
        return new File(dir, System.currentTimeMillis() + ".mp4").getPath();
    }

    /** op 1 goes to the preset point at position, 3 deletes it. */
    public static void sendPresetCommand(String id, String pwd, int op, int position) {
        b_2.a().setPresetMotor(id, pwd, op, position);
    }

    private static File captureDir(String contactId) {
        return new File(AppConfig.Paths.screenshotDir, contactId);
    }

    private static List<Integer> captureNumbers(String contactId) {
        List<Integer> numbers = new ArrayList<>();
        String[] names = captureDir(contactId).list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+\\.jpg")) {
                    numbers.add(Integer.parseInt(name.substring(0, name.length() - 4)));
                }
            }
        }
        return numbers;
    }
}
