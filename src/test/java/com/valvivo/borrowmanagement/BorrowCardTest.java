/*
 * Drives a child's borrowing card against the stub server, logged in as the librarian. Card 0123
 * belongs to user 301 and starts with one book on loan in row 0 and two empty slots below it, so
 * clickRow(1, ...) opens lending and clickRow(0, ...) opens returning. Scans are fed straight into
 * the scanner's barcode callback, and typed codes go through HandInputActivity. Every outcome is
 * read from the result dialog and checked against the server's records for user 301, newest first.
 */
package com.valvivo.borrowmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.valvivo.borrowmanagement.activity.BorrowCardInfoActivity;
import com.valvivo.borrowmanagement.activity.BorrowDetaileActivity;
import com.valvivo.borrowmanagement.activity.DamageOrLoseActivity;
import com.valvivo.borrowmanagement.activity.HandInputActivity;
import com.valvivo.borrowmanagement.activity.NewCaptureActivity;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LibraryServer.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A child's card, lending and returning by scan or typing, damage, history. */
public class BorrowCardTest extends AppTestBase {

    /**
     * Every test starts logged in.
     */
    @Before
    public void logIn() {
        loginLibrarian();
    }

    @Test
    public void cardShowsChildBooksAndEmptySlots() throws Exception {
        // The card shows the class, name and number, the one book on loan and two empty slots,
        // then the next-student button.
        BorrowCardInfoActivity card = openCard("0123");
        assertEquals("[借阅卡信息][借阅明细][大一班][张小明][0123][小熊的生日][空位，点击借书][空位，点击借书][下一个学生]",
                shownTexts(card.getWindow().getDecorView()));

        click(card, R.id.public_header_right_tv_info);
        Intent history = waitForStarted(card);
        assertEquals(BorrowDetaileActivity.class.getName(), history.getComponent().getClassName());
        // The history screen receives the user id, class, name and card number as string extras.
        assertEquals("301 大一班 张小明 0123", history.getStringExtra("userid") + " " + history.getStringExtra("classname")
                + " " + history.getStringExtra("username") + " " + history.getStringExtra("cardnumber"));

        click(card, R.id.borrowcard_btn_next);
        // Next student goes back to MainActivity and closes the card.
        assertEquals(MainActivity.class.getName(), waitForStarted(card).getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void unknownOrClosedCardShowsFailureThenReloads() throws Exception {
        // An unknown number shows the failure panel together with its toast.
        View failure = openCard("9999").findViewById(R.id.public_failload_ll);
        assertToast("借阅卡不存在");
        assertEquals(View.VISIBLE, failure.getVisibility());

        BorrowCardInfoActivity card = openCard("0789");
        assertToast("该用户没有开通阅读服务");
        // -2 marks that no answer has come yet, and 0 means success.
        int[] code = {-2};
        // Opening the service for user 303 through the API lets the reload succeed without leaving
        // the screen.
        BorrowApi.getInstance().addProxyVip(303, 1, 9001, (c, m, d) -> code[0] = c);
        waitFor(() -> code[0] == 0);
        card.findViewById(R.id.public_reload).performClick();
        // Reload shows the loading panel at once, then the child's name when the answer arrives.
        assertTrue(card.findViewById(R.id.public_loading_ll).isShown());
        waitFor(() -> shownTexts(card.findViewById(R.id.borrowcard_selfname)).equals("[王小刚]"));
        assertFalse(card.findViewById(R.id.public_failload_ll).isShown());
    }

    @Test
    public void cardNumberOfAnotherLengthSendsNoRequest() throws Exception {
        BorrowCardInfoActivity card = open(new Intent(app, BorrowCardInfoActivity.class).putExtra("intent_param_card_num", "123"));
        assertToast("借阅卡号输入错误");
        // Half a second plus an idle gives any request time to come back; the failure panel
        // staying GONE shows that none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, card.findViewById(R.id.public_failload_ll).getVisibility());
    }

    @Test
    public void lendByScan() throws Exception {
        // Row 1 is an empty slot, and its lend area opens the scanner.
        Intent lend = clickRow(1, R.id.item_borrowbook_ll);
        NewCaptureActivity scanner = scan(lend, "9787000000028");
        assertEquals("借书成功", confirmResult());
        // A successful lend closes the scanner.
        assertTrue(scanner.isFinishing());
        assertRecord("借书", "9787000000028", "");
    }

    @Test
    public void lendRefusedForBookOutOrUnknown() throws Exception {
        Intent lend = clickRow(1, R.id.item_borrowbook_ll);
        // Book 11 is already on loan to this card, and the other ISBN is unknown to the server;
        // both are refused, and the card's one existing record stays the only one.
        scan(lend, "9787000000011");
        assertEquals("已经借阅了这本书，不能再次借阅", confirmResult());
        scan(lend, "9780000000000");
        assertEquals("图书不存在，或扫码不成功，建议手动输入", confirmResult());
        assertEquals(1, server.records(301).size());
    }

    @Test
    public void lendByTyping() throws Exception {
        NewCaptureActivity scanner = open(clickRow(1, R.id.item_borrowbook_ll));
        click(scanner, R.id.btn_handinput);
        HandInputActivity input = open(waitForStarted(scanner));
        // An empty field is refused on the screen.
        click(input, R.id.btn_confirm);
        assertToast("请输入isbn号");

        type(input, "9787000000011");
        assertEquals("已经借阅了这本书，不能再次借阅", confirmResult());
        // A refusal keeps the input screen open for another try, and success closes it.
        assertFalse(input.isFinishing());
        type(input, "9787000000028");
        assertEquals("借书成功", confirmResult());
        assertTrue(input.isFinishing());
        assertRecord("借书", "9787000000028", "");
    }

    @Test
    public void returnByScan() throws Exception {
        // Row 0 holds the book on loan, and its return area opens the scanner for returning.
        Intent giveBack = clickRow(0, R.id.item_returnbook_ll);
        NewCaptureActivity scanner = scan(giveBack, "9787000000011");
        assertEquals("还书成功", confirmResult());
        assertTrue(scanner.isFinishing());
        assertRecord("还书", "9787000000011", "");

        // The same intent is used again: the book is no longer on loan, so the return is refused.
        scan(giveBack, "9787000000011");
        assertEquals("用户借的不是这本书", confirmResult());
    }

    @Test
    public void returnOfAnotherBookRefused() throws Exception {
        // Returning a book the child does not have is refused and adds no record.
        scan(clickRow(0, R.id.item_returnbook_ll), "9787000000028");
        assertEquals("这本书不是你要还的书", confirmResult());
        assertEquals(1, server.records(301).size());
    }

    @Test
    public void returnByTyping() throws Exception {
        NewCaptureActivity scanner = open(clickRow(0, R.id.item_returnbook_ll));
        click(scanner, R.id.btn_handinput);
        HandInputActivity input = open(waitForStarted(scanner));
        click(input, R.id.btn_confirm);
        assertToast("请输入isbn号");
        // When returning, typing a code other than the book on loan is refused on the screen
        // itself, with a toast and the tip shown.
        type(input, "9787000000028");
        assertToast("条码输入不正确");
        assertTrue(input.findViewById(R.id.input_text_tip).isShown());

        type(input, "9787000000011");
        assertEquals("还书成功", confirmResult());
        assertTrue(input.isFinishing());
        assertRecord("还书", "9787000000011", "");
    }

    @Test
    public void damageIsRecordedAndShownInHistory() throws Exception {
        NewCaptureActivity scanner = open(clickRow(0, R.id.item_returnbook_ll));
        // The damage button opens the damage screen for the book on loan.
        click(scanner, R.id.btn_damage);
        DamageOrLoseActivity damage = open(waitForStarted(scanner));
        assertEquals("[小熊的生日][9787000000011]", shownTexts(damage.findViewById(R.id.text_bookname))
                + shownTexts(damage.findViewById(R.id.text_bookisbn)));
        click(damage, R.id.tip_returnbook_pll);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Picking the first reason closes the chooser and fills the reason field.
        shadowOf(chooser).clickOnItem(0);
        assertFalse(chooser.isShowing());
        assertEquals("[图书被小朋友不小心弄破损了]", shownTexts(damage.findViewById(R.id.ed_input_tip)));

        // Two quick presses, the first without idling; the count of result dialogs below shows
        // that only one was ever shown.
        damage.findViewById(R.id.btn_confirm).performClick();
        click(damage, R.id.btn_confirm);
        assertEquals("登记成功", confirmResult());
        assertTrue(damage.isFinishing());
        assertRecord("报损", "9787000000011", "图书被小朋友不小心弄破损了");
        // A damage entry in the history uses the header colour.
        assertEquals(app.getColor(R.color.public_header_background), operationColour(openHistory(), 0));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ResultDialog).count());
    }

    @Test
    public void historyKeepsItsRowsWhileAnotherHistoryLoads() throws Exception {
        ListView first = openHistory().findViewById(R.id.borrowdetaile_listview);
        // Opening a second history must leave the first one's list intact.
        openHistory();
        assertEquals(1, first.getAdapter().getCount());
    }

    @Test
    public void historyShowsDayTitleAndColouredOperation() throws Exception {
        int[] code = {-2};
        // A return made through the API adds the newest record, which is shown first under its
        // day, taken from the first 10 characters of adddate.
        BorrowApi.getInstance().returnBooks(1001, 9001, 301, "9787000000011", 1, (c, m, d) -> code[0] = c);
        waitFor(() -> code[0] == 0);
        BorrowDetaileActivity history = openHistory();
        assertEquals("[借阅明细][" + server.records(301).get(0).adddate.substring(0, 10) + "][小熊的生日][还书][2024-03-01][小熊的生日][借书]",
                shownTexts(history.getWindow().getDecorView()));
        // Return rows and borrow rows each get their own colour.
        assertEquals(app.getColor(R.color.borrowdetaile_return_color), operationColour(history, 0));
        assertEquals(app.getColor(R.color.borrowdetaile_borrow_color), operationColour(history, 1));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds whatever activity the intent names; the cast is unchecked, so the caller's type
        // must match.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private BorrowCardInfoActivity openCard(String number) throws Exception {
        BorrowCardInfoActivity card = open(new Intent(app, BorrowCardInfoActivity.class).putExtra("intent_param_card_num", number));
        // The card has loaded, or failed, once its spinner is gone.
        waitFor(() -> card.findViewById(R.id.public_loading).getVisibility() == View.GONE);
        return card;
    }

    private Intent clickRow(int position, int area) throws Exception {
        BorrowCardInfoActivity card = openCard("0123");
        ListView list = card.findViewById(R.id.borrowcard_book_listview);
        // getView builds a fresh row for that position, together with its click handling, so the
        // click does not need a laid-out list.
        list.getAdapter().getView(position, null, list).findViewById(area).performClick();
        return waitForStarted(card);
    }

    private BorrowDetaileActivity openHistory() throws Exception {
        BorrowCardInfoActivity card = openCard("0123");
        click(card, R.id.public_header_right_tv_info);
        BorrowDetaileActivity history = open(waitForStarted(card));
        waitFor(() -> history.findViewById(R.id.public_loading).getVisibility() == View.GONE);
        return history;
    }

    private static int operationColour(BorrowDetaileActivity history, int position) {
        ListView list = history.findViewById(R.id.borrowdetaile_listview);
        // getChildAt counts only laid-out rows, so the position must be on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.item_text_right)).getCurrentTextColor();
    }

    /** Opens the scanner and delivers the code to the callback that the screen gave decodeSingle. */
    private static NewCaptureActivity scan(Intent intent, String code) throws Exception {
        NewCaptureActivity scanner = open(intent);
        // Reading the private field by reflection reaches the callback without a camera; the
        // result carries no raw bytes and no points.
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        ((BarcodeCallback) field(BarcodeView.class, "callback").get(view))
                .barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        return scanner;
    }

    private static void type(HandInputActivity input, String isbn) {
        ((TextView) input.findViewById(R.id.edt_input_isbn)).setText(isbn);
        click(input, R.id.btn_confirm);
    }

    /** Waits for the result dialog, presses its button and gives its message. */
    private static String confirmResult() {
        // The dialog must also be showing, so a dismissed dialog from an earlier step does not
        // match; the message is read only after the press and the idle.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_result_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(R.id.tv_dialog_result_message)).getText().toString();
    }

    private void assertRecord(String operation, String isbn, String remark) {
        // Index 0 is the newest record; joining the three fields puts all of them into one failure
        // message.
        Record latest = server.records(301).get(0);
        assertEquals(operation + " " + isbn + " " + remark, latest.operation + " " + latest.ISBN + " " + latest.remark);
    }
}
