/*
 * Base for every screen test. Before each test it starts a stub library server on a free port,
 * clears the app's static singletons so that no state carries over between tests, points the app
 * at the server and initialises the app again; after each test it stops the server. Its helpers
 * drive the main looper by hand: waitFor polls, and the other helpers build on it to wait for
 * toasts, dialogs and started activities, to click views and to read a screen's texts.
 */
package com.valvivo.borrowmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.db.DbHelper;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh LibraryServer (stubs/server) on 127.0.0.1: the
 * "maingateway" setting points at it, and the two fixed hosts reach it as an HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected LibraryServer server;
    protected AppContext app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; server.port() reports the port it got.
        server = LibraryServer.start(0);
        // Plain HTTP requests to any host now go through the stub server as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = (AppContext) RuntimeEnvironment.getApplication();
        // The app keeps these in static fields, which outlive the application of an earlier test.
        ((Map<?, ?>) field(PrefsHelper.class, "instances").get(null)).clear();
        field(AccountUtil.class, "account").set(null, null);
        field(DbHelper.class, "dbUtils").set(null, null);
        field(DbHelper.class, "dbName").set(null, "borrowmanagement_");
        field(BorrowApi.class, "instance").set(null, null);
        // The gateway setting is written before init runs.
        app.getSharedPreferences("brrowmanagement_pref", 0).edit()
                .putString("maingateway", "http://127.0.0.1:" + server.port() + "/").commit();
        AppInitializer.getInstance().init();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through BorrowApi, as LoginActivity does; returns the server's code. */
    protected int login(String account, String password) {
        // MIN_VALUE marks that no answer has come yet, so any real state code, including 0, ends
        // the wait.
        final int[] code = {Integer.MIN_VALUE};
        BorrowApi.getInstance().login(app, account, password, "", (state, message, data) -> code[0] = state);
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    protected void loginLibrarian() {
        assertEquals(0, login("librarian", "lib123"));
    }

    /** Runs the main looper until the condition holds: server answers arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Polls every 10 ms for up to 10 s, and idles the main looper each time so that callbacks
        // posted there by server threads run.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            // Exceptions from the condition are wrapped here; the AssertionError from fail is an
            // Error, not an Exception, so a timeout passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    /** Waits for the app's own toast (BaseActivity.showToast) with this text. */
    protected static void assertToast(String expected) {
        // On a timeout the second assert turns the bare failure into a message that shows the
        // expected and the actual text.
        try {
            waitFor(() -> expected.equals(latestToast()));
        } catch (AssertionError e) {
            assertEquals(expected, latestToast());
        }
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text view inside the app's own toast layout; the result is null when no toast
        // was shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    protected static Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity that the app started, waiting for it. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start; the assignment keeps that intent for the return.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text that a screen shows, in order, as a person would read it. */
    protected static String shownTexts(View view) {
        // A hidden view drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, and a null hint prints as [null]; buttons are
            // TextViews, so their labels appear too.
            texts.append('[').append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        }
        // Children follow their parent in child order, depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds private fields of that exact class only; static fields are then
        // read with get(null).
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
