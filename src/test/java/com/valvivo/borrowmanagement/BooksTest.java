/*
 * Covers the book detail screen, cataloguing with lending, the required-field checks and the cover
 * photo upload, all against the stub server. The detail tests build BookInfoActivity from a fixed
 * Book and read the screen through shownTexts. The cataloguing tests log in and open
 * InputBooksActivity for user 302, then check the result dialog and the book and records stored on
 * the server. The upload test plays the camera and starts the service itself, because Robolectric
 * runs neither, and then compares the stored bytes with the photo.
 */
package com.valvivo.borrowmanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivo.borrowmanagement.activity.BookInfoActivity;
import com.valvivo.borrowmanagement.activity.BorrowCardInfoActivity;
import com.valvivo.borrowmanagement.activity.InputBooksActivity;
import com.valvivo.borrowmanagement.activity.InputCoverActivity;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BookClass;
import com.valvivo.borrowmanagement.service.UploadPostService;
import com.valvivo.borrowmanagement.widget.ResultDialog;
import com.valvivo.borrowmanagement.widget.RoundProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book details, cataloguing and lending a book, cover photo upload. */
public class BooksTest extends AppTestBase {

    /**
     * An 8 by 8 blank bitmap compressed as JPEG gives a small but real image file.
     */
    private static void jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Only the cover and the summary vary; the title, author and price on screen come from this
     * fixed Book.
     */
    private BookInfoActivity bookInfo(String cover, String summary) {
        Book book = new Book(1, "9787000000011", "小熊的生日", "王一", cover, summary, "25.00", 0);
        return Robolectric.buildActivity(BookInfoActivity.class,
                new Intent(app, BookInfoActivity.class).putExtra("book", book)).setup().get();
    }

    /**
     * setClass keeps the caller's extras and adds user id 302, the user whose records are checked.
     */
    private InputBooksActivity inputBooks(Intent extras) {
        loginLibrarian();
        return Robolectric.buildActivity(InputBooksActivity.class, extras.setClass(app, InputBooksActivity.class)
                .putExtra("intent_param_userid", 302)).setup().get();
    }

    private static String resultMessage() {
        // Waits until the newest dialog is a ResultDialog, then reads its message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_result_message)).getText().toString();
    }

    @Test
    public void bookDetailsCollapseAndSpreadLongSummary() throws Exception {
        File cover = new File(app.getCacheDir(), "cover.jpg");
        jpeg(cover);
        BookInfoActivity info = bookInfo(Uri.fromFile(cover).toString(), "第一段\n第二段\n第三段\n第四段");
        shadowOf(Looper.getMainLooper()).idle();
        View content = info.findViewById(android.R.id.content);
        TextView intro = info.findViewById(R.id.book_introduct);
        // The summary is indented with two full-width spaces, limited to 3 lines, and shows the
        // spread link.
        assertEquals("[小熊的生日][王一][25.00][　　第一段\n第二段\n第三段\n第四段][展开][借书]", shownTexts(content));
        assertEquals(3, intro.getMaxLines());
        // The cover loads asynchronously, so this waits for a drawable.
        waitFor(() -> ((ImageView) info.findViewById(R.id.book_cover)).getDrawable() != null);

        click(info, R.id.spread);
        // MAX_VALUE lifts the line limit, and the link then switches to collapse.
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
        assertTrue(shownTexts(content).endsWith("[收起][借书]"));
        click(info, R.id.contract);
        assertEquals(3, intro.getMaxLines());
        assertTrue(shownTexts(content).endsWith("[展开][借书]"));

        click(info, R.id.btn_subscribe);
        assertEquals(BorrowCardInfoActivity.class.getName(), waitForStarted(info).getComponent().getClassName());
    }

    @Test
    public void emptySummaryShowsTitleAndStaysOpen() {
        BookInfoActivity info = bookInfo("", "");
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty summary the indented title takes its place and no spread link appears.
        assertTrue(shownTexts(info.findViewById(android.R.id.content)).endsWith("[　　小熊的生日][借书]"));
    }

    @Test
    public void catalogueAndLendABookOnce() throws Exception {
        BookClass book = new BookClass("小兔乖乖", "赵四", "示例少儿出版社", "9787000000042", "小兔在家等妈妈。",
                "3-6", "20.00", "", "", "", "");
        Intent intent = new Intent().putExtra("haveData", true).putExtra("book", book);
        InputBooksActivity input = inputBooks(intent);
        click(input, R.id.btn_subscribe);
        assertEquals("录入成功", resultMessage());
        // bookList is read by reflection and holds one entry after the first success.
        assertEquals(1, ((List<?>) field(InputBooksActivity.class, "bookList").get(input)).size());
        assertEquals("示例少儿出版社", server.book("9787000000042").publisher);
        // Cataloguing also lends the book to user 302, and that loan is the newest record.
        assertEquals("借书", server.records(302).get(0).operation);
        assertEquals("小兔乖乖", server.records(302).get(0).title);

        // Submitting the same ISBN again on a new screen fails: a toast comes first, then the
        // failure dialog, and no second record is added.
        click(inputBooks(intent), R.id.btn_subscribe);
        assertToast("入库失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("录入失败", resultMessage());
        assertEquals(1, server.records(302).size());
    }

    @Test
    public void requiredFieldsThenRefusal() {
        InputBooksActivity input = inputBooks(new Intent().putExtra("ISBN", ""));
        EditText publisher = input.findViewById(R.id.input_publisher);
        // The publisher field starts with a default value, so it is cleared here in order to be
        // checked last.
        assertEquals("无", publisher.getText().toString());
        publisher.setText("");
        int[] ids = {R.id.input_title, R.id.input_author, R.id.input_price, R.id.input_ISBN, R.id.input_publisher};
        String[] names = {"题目", "作者", "价格", "ISBN号", "出版社"};
        // Each click reports only the first empty field; filling that field with a space moves the
        // next click on, in the order title, author, price, ISBN, publisher.
        for (int i = 0; i < ids.length; i++) {
            click(input, R.id.btn_subscribe);
            assertToast(names[i] + "不能为空");
            ((EditText) input.findViewById(ids[i])).setText(" ");
        }
        // A single space passes the checks on the screen, but the server refuses it: no book is
        // stored under " " and no record is added.
        click(input, R.id.btn_subscribe);
        assertEquals("录入失败", resultMessage());
        assertNull(server.book(" "));
        assertTrue(server.records(302).isEmpty());
    }

    @Test
    public void coverPhotoIsUploaded() throws Exception {
        loginLibrarian();
        InputCoverActivity screen = Robolectric.buildActivity(InputCoverActivity.class).setup().get();
        // btn1 asks the camera for a photo saved to the EXTRA_OUTPUT file; the test writes that
        // file itself.
        click(screen, R.id.btn1);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(photo);

        // A cancelled capture starts no upload; only RESULT_OK does.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Robolectric only records started services, so the test builds UploadPostService from
        // that intent and runs startCommand itself.
        Robolectric.buildService(UploadPostService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The progress dialog shows during the upload and is gone once the success toast appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoundProgressDialog);
        assertToast("上传成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server must hold exactly the photo's bytes, under the image path that ends with the
        // photo's file name.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(server.storedFile("/image/9001" + photo.getName())));
        waitFor(() -> ((ImageView) screen.findViewById(R.id.img1)).getDrawable() != null);
    }
}
