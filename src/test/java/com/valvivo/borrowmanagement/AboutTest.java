/*
 * Exercises the about screen and the feedback screen end to end against AppTestBase's stub server.
 * One test walks the about screen: the version label, the confirmed call intent, saving the QR
 * image to storage, opening feedback and confirming logout. The other posts feedback three ways:
 * empty text is refused on the screen, real text reaches the server and closes the screen, and the
 * same post with the server stopped fails and leaves the screen open.
 */
package com.valvivo.borrowmanagement;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivo.borrowmanagement.activity.AboutActivity;
import com.valvivo.borrowmanagement.activity.AdviceActivity;
import com.valvivo.borrowmanagement.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen and feedback. */
public class AboutTest extends AppTestBase {

    /**
     * Clicks the view, presses the positive button of the newest alert dialog and returns the
     * activity that this answer started.
     */
    private static Intent confirm(AboutActivity about, int id) {
        click(about, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return waitForStarted(about);
    }

    @Test
    public void aboutShowsVersionCallsSavesQrAndLogsOut() throws Exception {
        // Storage is marked as mounted so that the QR save has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_about_icon);
        // The about screen is built from the intent that the main screen actually sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStarted(main)).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_num)).getText().toString());

        Intent call = confirm(about, R.id.customer_service);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4001234567"), call.getData());

        click(about, R.id.btn_save_qr);
        // The expected folder comes from the app's own static sdcardRoot, so the check holds
        // wherever Robolectric puts storage.
        String dir = field(AboutActivity.class, "sdcardRoot").get(null) + "/borrowmanagement";
        assertToast("已保存到：" + dir);
        assertTrue(new File(dir, "borrowmanagement_qr.png").length() > 0);

        click(about, R.id.class_item);
        assertEquals(AdviceActivity.class.getName(), waitForStarted(about).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(),
                confirm(about, R.id.btn_activity_logout).getComponent().getClassName());
    }

    @Test
    public void feedbackIsPostedAndScreenCloses() {
        loginLibrarian();
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        click(advice, R.id.btn_post_advice);
        assertToast("意见不能为空哦~");

        ((EditText) advice.findViewById(R.id.edt_advice)).setText("希望多一些绘本");
        click(advice, R.id.btn_post_advice);
        assertToast("反馈成功,感谢您的意见");
        assertEquals(Collections.singletonList("希望多一些绘本"), server.feedback());
        assertTrue(advice.isFinishing());

        // Stopping the server makes the next post fail.
        server.stop();
        advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) advice.findViewById(R.id.edt_advice)).setText("再试一次");
        click(advice, R.id.btn_post_advice);
        assertToast("反馈失败，请重新尝试");
        assertFalse(advice.isFinishing());
    }
}
