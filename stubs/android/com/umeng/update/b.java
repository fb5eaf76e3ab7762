// Stand-in for Umeng's update SDK with no service: an update check counts itself and always
// answers "no update" (status 1); there is never an update to show.
package com.umeng.update;

import android.content.Context;

public class b {

    /** How many update checks were asked for. */
    public static int updateChecks;

    private static c updateListener;

    public static void a(Context context) {
        updateChecks++;
        if (updateListener != null) {
            updateListener.a(1, null);
        }
    }

    public static void a(c listener) {
        updateListener = listener;
    }

    /** With no service there is no update dialog, so the button listener is never called. */
    public static void a(UmengDialogButtonListener listener) {
    }

    /** Shows an update; with no service there is none. */
    public static void a(Context context, e updateInfo) {
    }

    public static void b(boolean value) {
    }

    public static void c(boolean value) {
    }
}
