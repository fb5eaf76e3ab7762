/*
 * Drives the class screens against the stub library server: the per-class report, one class's
 * children split into those with and without a card, the search by child name, and the
 * connectivity banner. Each screen is built with Robolectric. Where one screen starts another, the
 * test captures the started Intent and builds the next screen from it, so the Intent extras are
 * the contract checked between screens. List reads wait for an adapter first, because the lists
 * only get one after their data arrives.
 */
package com.valvivo.borrowmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.borrowmanagement.activity.BorrowCardInfoActivity;
import com.valvivo.borrowmanagement.activity.BorrowClassesActivity;
import com.valvivo.borrowmanagement.activity.SearchBorrowCardActivity;
import com.valvivo.borrowmanagement.activity.SearchBorrowCardByNameActivity;
import com.valvivo.borrowmanagement.activity.StudentInfoActivity;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class report, a class's children, search by name. */
public class ClassesTest extends AppTestBase {

    /**
     * Returns only once the screen has set an adapter; callers then count and render rows from it.
     */
    private static ListView loadedList(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Renders a fresh row with nothing to recycle, so every call gives a new view whose buttons
     * carry whatever listeners the adapter sets.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Uses the same three extras the report sends, so a test can open either group directly; the
     * group is "ESTABLISH" or "NONESTABLISH", and class_id travels as a String.
     */
    private BorrowClassesActivity openClass(String cid, String name, String group) {
        Intent intent = new Intent(app, BorrowClassesActivity.class).putExtra("ClassName", name)
                .putExtra("class_id", cid).putExtra("isEstablished", group);
        return Robolectric.buildActivity(BorrowClassesActivity.class, intent).setup().get();
    }

    @Test
    public void classReportOpensEitherGroupOfAClass() {
        loginLibrarian();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.search_borrowcard);
        SearchBorrowCardActivity report = Robolectric.buildActivity(SearchBorrowCardActivity.class,
                waitForStarted(main)).setup().get();
        // The report lists two classes; row 1 renders three texts, the class name and two counts.
        ListView list = loadedList(report, R.id.borrowcard_num_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("[大二班][1][2]", shownTexts(row));

        // Both counts open the same screen for class "102"; only isEstablished differs,
        // NONESTABLISH for this count and ESTABLISH for the other.
        row.findViewById(R.id.nonestablish_num).performClick();
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(BorrowClassesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("大二班", open.getStringExtra("ClassName"));
        assertEquals("102", open.getStringExtra("class_id"));
        assertEquals("NONESTABLISH", open.getStringExtra("isEstablished"));
        row.findViewById(R.id.establish_num).performClick();
        assertEquals("ESTABLISH", shadowOf(report).getNextStartedActivity().getStringExtra("isEstablished"));
    }

    @Test
    public void childWithoutCardGetsOneAndScreenCloses() {
        loginLibrarian();
        // The header shows the class name, and the card-number column stays hidden for the group
        // without cards.
        BorrowClassesActivity screen = openClass("102", "大二班", "NONESTABLISH");
        assertEquals("[大二班]", shownTexts(screen.findViewById(R.id.public_header_right_tv_info)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.text_cardnum).getVisibility());
        ListView list = loadedList(screen, R.id.classes_info_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        // A child without a card shows only the name and the open-card button.
        assertEquals("[赵小丽][开通借阅证]", shownTexts(row));

        row.findViewById(R.id.btn_establish).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        ResultDialog dialog = (ResultDialog) ShadowDialog.getLatestDialog();
        // The stub server must have child 304's card in service by the time the dialog reports
        // card 0001.
        assertTrue(server.cardInService(304));
        assertEquals("已为赵小丽开通借阅卡，卡号0001",
                ((TextView) dialog.findViewById(R.id.tv_dialog_result_message)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_result_confirm).performClick();
        // Idles the main looper so work posted by the confirm click runs before the screen is
        // checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void childWithCardOpensTheirCard() {
        loginLibrarian();
        BorrowClassesActivity screen = openClass("101", "大一班", "ESTABLISH");
        ListView list = loadedList(screen, R.id.classes_info_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        // A card holder shows name, card number 0123, a count of 1 and the borrow button.
        assertEquals("[张小明][0123][1][借书]", shownTexts(row));

        row.findViewById(R.id.btn_borrow).performClick();
        Intent card = waitForStarted(screen);
        assertEquals(BorrowCardInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("0123", card.getStringExtra("intent_param_card_num"));
        // The Intent carries only the card number, yet the card's book is expected in the app-wide
        // book list by the time the card screen is started.
        assertEquals("9787000000011", app.getBooks().get(0).getISBN());
    }

    @Test
    public void networkBannerFollowsConnectivity() {
        // Needs no login. The original NetworkInfo is kept so the second half can restore it, and
        // each broadcast takes effect only after the main looper idles.
        BorrowClassesActivity screen = openClass("101", "大一班", "ESTABLISH");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        View banner = screen.findViewById(R.id.network_listener_ll);

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[网络不可用，请检查您的网络设置。]", shownTexts(banner));

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void searchByNameOpensChildThenCard() {
        loginLibrarian();
        SearchBorrowCardActivity search = Robolectric.buildActivity(SearchBorrowCardActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("小明");
        click(search, R.id.btn_search);
        // The results screen is built from the Intent the search screen started, so it receives
        // the typed name "小明".
        SearchBorrowCardByNameActivity found = Robolectric.buildActivity(SearchBorrowCardByNameActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = loadedList(found, R.id.student_info_list);
        // "小明" matches two children; row 1 is 刘小明 of 大二班.
        assertEquals("[刘小明][大二班]", shownTexts(row(list, 1)));

        row(list, 0).performClick();
        StudentInfoActivity info = Robolectric.buildActivity(StudentInfoActivity.class,
                shadowOf(found).getNextStartedActivity()).setup().get();
        // endsWith skips texts earlier in the window, such as the header; the tail is class, name,
        // card number, count with unit 本, and the borrow button.
        assertTrue(shownTexts(info.getWindow().getDecorView()).endsWith("[大一班][张小明][0123][1本][借书]"));
        click(info, R.id.btn_borrowbooks);
        Intent card = waitForStarted(info);
        assertEquals(BorrowCardInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("0123", card.getStringExtra("intent_param_card_num"));
    }

    @Test
    public void searchErrors() {
        // Covers one refusal per step: an empty name, the unknown name 无名, card 0789 that is not
        // in service, and an empty card number; where a start is possible, it checks that nothing
        // was started.
        loginLibrarian();
        SearchBorrowCardActivity search = Robolectric.buildActivity(SearchBorrowCardActivity.class).setup().get();
        click(search, R.id.btn_search);
        assertToast("请输入小朋友姓名");
        assertNull(shadowOf(search).getNextStartedActivity());

        Intent byName = new Intent(app, SearchBorrowCardByNameActivity.class).putExtra("student_name", "无名");
        Robolectric.buildActivity(SearchBorrowCardByNameActivity.class, byName).setup();
        assertToast("查询不到用户");

        Intent notInService = new Intent(app, StudentInfoActivity.class).putExtra("student_cardNum", "0789");
        StudentInfoActivity info = Robolectric.buildActivity(StudentInfoActivity.class, notInService).setup().get();
        click(info, R.id.btn_borrowbooks);
        assertToast("该用户没有开通阅读服务");
        assertNull(shadowOf(info).getNextStartedActivity());

        Intent noCard = new Intent(app, StudentInfoActivity.class).putExtra("student_cardNum", "");
        StudentInfoActivity none = Robolectric.buildActivity(StudentInfoActivity.class, noCard).setup().get();
        click(none, R.id.btn_borrowbooks);
        assertToast("借阅卡号输入错误");
    }
}
