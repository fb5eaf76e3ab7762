/*
 * Checks the login screen against the stub server's accounts. A good login stores uid, role and
 * kid in shared preferences and the account row in the school's database, then starts the main
 * screen. Each kind of bad input gives its own toast, and a remembered login refills both fields.
 * The screen runs a background account thread watched through its private running flag. The @After
 * hook clears that flag by reflection so no thread outlives its test.
 */
package com.valvivo.borrowmanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.valvivo.borrowmanagement.activity.LoginActivity;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.db.DbHelper;
import com.valvivo.borrowmanagement.widget.CustomAutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, and the logins the screen remembers. */
public class LoginActivityTest extends AppTestBase {

    private LoginActivity login;

    @After
    public void stopAccountThread() throws Exception {
        if (login != null) {
            field(LoginActivity.class, "running").set(login, false);
        }
    }

    private void submit(String account, String password) {
        ((TextView) login.findViewById(R.id.edt_activity_login_login_id)).setText(account);
        ((TextView) login.findViewById(R.id.edt_activity_login_login_password)).setText(password);
        click(login, R.id.btn_activity_login);
    }

    @Test
    public void loginOpensMainWithSchoolName() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit("librarian", "lib123");

        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The librarian login stores uid 9001, role 1 and kid 1001, and uid 9001 also keys the
        // Account row that holds the school name.
        SharedPreferences prefs = app.getSharedPreferences("brrowmanagement_pref", 0);
        assertEquals(9001, prefs.getInt("uid", 0));
        assertEquals(1, prefs.getInt("role", 0));
        assertEquals(1001, prefs.getInt("kid", 0));
        Account row = DbHelper.getDbUtils(app).findFirst(Selector.from(Account.class).where("userid", "=", 9001));
        assertEquals("示例幼儿园", row.getKname());
        // The main screen built from the started Intent must show the school name stored with the
        // account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("示例幼儿园", ((TextView) main.findViewById(R.id.main_header_title_kname)).getText().toString());
    }

    @Test
    public void accountOfAnotherSchoolIsSavedInThatSchoolsDatabase() throws Exception {
        loginLibrarian();
        Account other = new Account();
        other.setUserid(9101);
        other.setKid(1002);
        // Saving an account with kid 1002 makes getDbUtils hand out the database named after that
        // kid, borrowmanagement_1002, where the new row is then found.
        DbHelper.updateAccountInfo(other);
        DbUtils db = DbHelper.getDbUtils(app);
        assertEquals("borrowmanagement_1002", db.getDaoConfig().getDbName());
        assertNotNull(db.findFirst(Selector.from(Account.class).where("userid", "=", 9101)));
    }

    @Test
    public void closedScreenEndsItsAccountThread() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Thread thread = (Thread) field(LoginActivity.class, "accountThread").get(controller.get());
        // Waits until the thread has set running, so the test sees it stop rather than never
        // start.
        waitFor(() -> (Boolean) field(LoginActivity.class, "running").get(controller.get()));
        controller.pause().stop().destroy();
        // Joins for at most 2 seconds, so a thread that keeps running fails the assertion instead
        // of hanging the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void loginRefusals() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is account, password and expected toast. They run in order on one screen, each
        // submit overwriting both fields, and none may start another screen.
        String[][] cases = {{"", "lib123", "请输入账号"}, {"librarian", "", "请输入密码"},
                {"nobody", "lib123", "帐号不存在"}, {"teacher", "tea123", "该帐号没有图书管理权限"},
                {"librarian", "wrong", "密码不正确"}};
        for (String[] c : cases) {
            submit(c[0], c[1]);
            assertToast(c[2]);
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginFillsAccountAndPassword() throws Exception {
        loginLibrarian();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CustomAutoCompleteTextView account = login.findViewById(R.id.edt_activity_login_login_id);
        TextView password = login.findViewById(R.id.edt_activity_login_login_password);
        // After the earlier login, a fresh screen prefills the last account and its password.
        assertEquals("librarian", account.getText().toString());
        assertEquals("lib123", password.getText().toString());

        // Clearing the password first proves that picking suggestion 0 for the prefix "lib"
        // restores it along with the account.
        password.setText("");
        account.setText("lib");
        // Robolectric reports the window GONE, so the view would not open its list by itself.
        account.showDropDown();
        ((ListPopupWindow) field(AutoCompleteTextView.class, "mPopup").get(account)).performItemClick(0);
        assertEquals("librarian", account.getText().toString());
        assertEquals("lib123", password.getText().toString());
    }
}
