/*
 * Exercises the main screen after a librarian login: the ten-key pad and its four card-number
 * boxes, scanning a card through the newer capture screen, and the two ways to exit. It also
 * covers the remote update switches and the home and volume keys. @Before builds one main screen,
 * which most tests drive directly. Key presses go through the real click handlers, and outcomes
 * are read from toasts, started Intents, the shown boxes or app state.
 */
package com.valvivo.borrowmanagement;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.valvivo.borrowmanagement.activity.BorrowCardInfoActivity;
import com.valvivo.borrowmanagement.activity.NewCaptureActivity;
import com.valvivo.borrowmanagement.fragment.MenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's keypad, card scan, exit, update check and home key. */
public class MainActivityTest extends AppTestBase {

    /**
     * Indexed by digit, so KEYS[3] is R.id.num3.
     */
    private static final int[] KEYS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        loginLibrarian();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Presses the keypad: digits, and '<' for input_btn_back. */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Keys must be digits or '<'; any other character is treated as a digit index.
            click(main, key == '<' ? R.id.input_btn_back : KEYS[key - '0']);
        }
    }

    private String shownNumber() {
        String number = "";
        // Joins the four boxes in order, so "1" means only the first box holds a digit.
        for (int id : new int[] {R.id.showcardnum1, R.id.showcardnum2, R.id.showcardnum3, R.id.showcardnum4}) {
            number += ((TextView) main.findViewById(id)).getText();
        }
        return number;
    }

    @Test
    public void keypadOpensCard() {
        // The fourth digit opens the card with no confirm key; card 0123 belongs to user 301,
        // whose card must be first in the app's card list.
        type("0123");
        Intent next = waitForStarted(main);
        assertEquals(BorrowCardInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0123", next.getStringExtra("intent_param_card_num"));
        assertEquals(301, AppContext.getInstance().getCards().get(0).getUserid());
    }

    @Test
    public void keypadRules() {
        // Trace: "12<" leaves 1. "<<" removes it, and the second backspace on empty boxes does
        // nothing. "0000" is refused as malformed but stays shown. Four backspaces clear it, and
        // "9999" is refused as unknown, after which the boxes clear themselves within a second of
        // looper time, hence idleFor. "0789" exists but has no reading service, so no screen
        // starts.
        type("12<");
        assertEquals("1", shownNumber());
        type("<<0000");
        assertToast("借阅卡号输入错误");
        assertEquals("0000", shownNumber());
        type("<<<<9999");
        assertToast("借阅卡不存在");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", shownNumber());
        type("0789");
        assertToast("该用户没有开通阅读服务");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the capture screen from the main screen's Intent and calls the barcode view's private
     * callback as a decode would; the screen finishes whatever the code is.
     */
    private static NewCaptureActivity scan(Intent intent, String code) throws Exception {
        NewCaptureActivity capture = Robolectric.buildActivity(NewCaptureActivity.class, intent).setup().get();
        BarcodeView view = ((CompoundBarcodeView) capture.findViewById(R.id.barcode_scanner)).getBarcodeView();
        ((BarcodeCallback) field(BarcodeView.class, "callback").get(view))
                .barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(capture.isFinishing());
        return capture;
    }

    @Test
    public void scannedCardOpensIt() throws Exception {
        click(main, R.id.scan_two_code);
        Intent intent = waitForStarted(main);
        assertEquals(NewCaptureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("intent_from_borrowbook_activity", intent.getStringExtra("intent_stype"));

        // "0456" has four digits and is forwarded as a card number; "04567" has five and gets a
        // toast instead.
        Intent next = shadowOf(scan(intent, "0456")).getNextStartedActivity();
        assertEquals(BorrowCardInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0456", next.getStringExtra("intent_param_card_num"));

        assertNull(shadowOf(scan(intent, "04567")).getNextStartedActivity());
        assertToast("扫描信息错误, 请再试一次");
    }

    @Test
    public void confirmedExitGoesHomeAndEndsTheProcess() {
        // Way 0 presses back on the main screen; way 1 adds the menu fragment and presses logout;
        // both must lead to the same confirm dialog.
        for (int way = 0; way < 2; way++) {
            MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (way == 0) {
                shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                shown.getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new MenuFragment()).commitNow();
                click(shown, R.id.btn_logout);
            }
            AlertDialog dialog = (AlertDialog) waitForDialog();
            SecurityManager previous = System.getSecurityManager();
            // System.exit would end the test JVM, so this manager turns the exit into a
            // SecurityException carrying the status and allows every other check, including
            // putting the previous manager back in finally.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Reached only when idling ran without any exit call.
                fail("the process did not exit");
            } catch (SecurityException e) {
                assertEquals("exit 1", e.getMessage());
            } finally {
                System.setSecurityManager(previous);
            }
            assertTrue(shadowOf(shown).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            // The screen from @Before, which showed no dialog, must be finishing as well as the
            // one that confirmed.
            assertTrue(shown.isFinishing() && main.isFinishing());
        }
    }

    @Test
    public void updateRulesDecideTheExtraCheck() {
        // Each row is updateAll, updateByKid, updateByUserid and the expected number of update
        // checks; 1001 and 9001 are the librarian's kid and user id seen in the login test.
        // Nothing matching gives 1, while updateAll 0, kid 1001 or user 9001 alone give 2. A set
        // kid that differs, 2002, gives 1 even with the matching user, and user 9002 gives 1.
        String[][] cases = {{"-1", "-1", "-1", "1"}, {"0", "-1", "-1", "2"}, {"-1", "1001", "-1", "2"},
                {"-1", "2002", "9001", "1"}, {"-1", "-1", "9001", "2"}, {"-1", "-1", "9002", "1"}};
        try {
            for (String[] c : cases) {
                com.umeng.a.b.params.put("updateAll", c[0]);
                com.umeng.a.b.params.put("updateByKid", c[1]);
                com.umeng.a.b.params.put("updateByUserid", c[2]);
                com.umeng.update.b.updateChecks = 0;
                // create() runs only onCreate; the counter was reset just before, so it holds this
                // row's checks alone.
                Robolectric.buildActivity(MainActivity.class).create();
                assertEquals(Arrays.toString(c), Integer.parseInt(c[3]), com.umeng.update.b.updateChecks);
            }
        } finally {
            // The parameters are shared static state, so they are cleared even when a row fails,
            // keeping them out of later tests.
            com.umeng.a.b.params.clear();
        }
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        // Returning false leaves the key unconsumed, so Android still changes the volume.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void homeKeyMovesTaskToBackWhileShowing() {
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // Robolectric would hand the receiver a ContextImpl; the system hands it the registering activity.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(homeKey)) {
            // Every receiver registered for the home-key broadcast gets it, and the main screen
            // must respond by moving its task to the back.
            receiver.onReceive(main, homeKey);
        }
        assertTrue(shadowOf(main).isTaskMovedToBack());
        controller.pause();
        // Pausing unregisters the receiver, so home presses while another screen shows no longer
        // move this task.
        assertFalse(shadowOf(app).hasReceiverForIntent(homeKey));
    }
}
