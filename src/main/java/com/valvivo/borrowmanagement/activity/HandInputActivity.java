/*
 * Lets the user type an ISBN to borrow a book for, or return a book from, a target user. The
 * intent extras choose the mode and carry the user id, the expected ISBN and the book id. Confirm
 * goes to borrowBook or returnBook. Each checks the input, shows a progress dialog the user cannot
 * cancel and calls BorrowApi. The callback records the outcome in succeeded and opens a
 * ResultDialog. isRunning makes the back key do nothing while a request is pending, and succeeded
 * decides in onDialogDismissed whether the screen closes.
 */
package com.valvivo.borrowmanagement.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;
import com.valvivo.borrowmanagement.widget.ResultDialog;

/**
 * 手动输入isbn借书或还书界面
 */


public class HandInputActivity extends BaseActivity implements ResultDialog.DialogCallback{

    @ViewInject(R.id.edt_input_isbn)    // isbn输入框
    EditText isbnInput;
    @ViewInject(R.id.public_header_left_btn)    //返回按钮
    ImageView backButton;
    @ViewInject(R.id.public_header_title)   //标题
    TextView titleView;
    @ViewInject(R.id.input_text_tip)    //提示
            TextView tipText;
    /**
     * Null when the extra is missing, which is why every comparison checks for null first; any
     * value other than the two known ones leaves the title unchanged and makes confirm do nothing.
     */
    private String intentType = "";     // 跳转到当前页面的类型
    private Account account;            // 当前账户
    private int userId = 0;             // 目标用户id
    private ProgressDialog progressDialog; //进度条
    /**
     * The ISBN a return must match exactly; if the extra is missing this is null, so the match in
     * returnBook always fails and no return request is ever sent.
     */
    private String isbn = "";
    private String bookName = "";
    /**
     * Sent only with return requests; borrow requests do not carry it.
     */
    private int bookId = 0;

    /**
     * True from the moment a request starts until its result dialog is shown; onKeyDown reads it
     * to decide whether back may close the screen.
     */
    private boolean isRunning = false;
    /**
     * Written by the request callbacks and read when the result dialog closes, so only a
     * successful operation ends the screen.
     */
    private boolean succeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handinput);
        AppLog.info("HandInputActivity", "onCreate()");
        ViewUtils.inject(this);

        // Supplies the kid and userid that both borrow and return requests send along with the
        // target user id.
        account = AccountUtil.getAccount();

        loadIntentData();

    }

    // 加载传入的参数
    private void loadIntentData() {
        intentType = getIntent().getStringExtra("intent_stype");

        userId = getIntent().getIntExtra("intent_param_userid", 0);
        isbn = getIntent().getStringExtra("intent_param_isbn");
        bookName = getIntent().getStringExtra("intent_param_bookname");
        bookId = getIntent().getIntExtra("intent_param_id", 0);

        // Restricts the field to the numeric keyboard, so only digits are expected as ISBN input.
        isbnInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

        if (intentType != null && intentType.equals("intent_from_borrowcardinfo_borrowbook")) {
            titleView.setText("手动借书");
        }else if (intentType != null && intentType.equals("intent_from_borrowcardinfo_returnbook")) {
            titleView.setText("手动还书");
        }

        backButton.setVisibility(View.VISIBLE);
        // The mismatch tip starts hidden and is shown only when a typed return ISBN differs from
        // the expected one.
        tipText.setVisibility(View.GONE);
    }

    /**
     * One handler serves all four buttons through the xUtils annotation; the header back button
     * and cancel both just close the screen.
     */
    @OnClick({R.id.btn_confirm,R.id.btn_cancel,R.id.btn_cancel_isbn,R.id.public_header_left_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:  // 确定
                if (intentType != null && intentType.equals("intent_from_borrowcardinfo_borrowbook")) {
                    borrowBook();
                }else if (intentType != null && intentType.equals("intent_from_borrowcardinfo_returnbook")) {
                    returnBook();
                }

                break;
            case R.id.public_header_left_btn:
            case R.id.btn_cancel:   // 取消
                finish();
                break;
            case R.id.btn_cancel_isbn:  // 清除输入框
                isbnInput.setText("");
                break;
        }

    }
    private void returnBook(){

        // A user id of 0 is the default used when the extra is missing; it is treated as an
        // expired operation and the screen closes before the input is looked at.
        if (userId == 0) {
            showToast("操作过时");
            finish();
        }else if (isbnInput.getText() == null || isbnInput.getText().toString() == null || isbnInput.getText().toString().equals("")) {
            showToast("请输入isbn号");
        }else if (!isbnInput.getText().toString().equals(isbn)) {
            tipText.setVisibility(View.VISIBLE);
            showToast("条码输入不正确");
        }else {
            // Set before the dialog and request so that back presses are ignored until
            // showResultDialog clears it.
            isRunning=true;
            progressDialog = new ProgressDialog(HandInputActivity.this);
            progressDialog.setMessage("请稍候，正在读取信息...");
            // Not cancelable, so only the request callback can remove the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();

            BorrowApi.getInstance().returnBooks(account.getKid(), account.getUserid(), userId, isbnInput.getText().toString(),bookId, new ActionCallback() {
                @Override
                public void onResult(int type, String msg, Object data) {

                    // Type 0 is success; any other code is turned into text by ErrorMessages under
                    // the return endpoint key and shown with dialog type 3.
                    if (type == 0) {
                        succeeded = true;
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // Returns pass 2 to ResultDialog, borrows pass 1, and failures of either
                        // pass 3.
                        showResultDialog(2,"还书成功");
                    }else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        succeeded = false;
                        showResultDialog(3, ErrorMessages
                                .getErrorMessage(
                                        "borrowmanagement/bm_returnbooks_v2", type));
                    }

                }
            });

        }
    }

    /**
     * Checks the input before the user id, the reverse of returnBook, and does not compare the
     * typed ISBN with an expected one.
     */
    private void borrowBook(){

        if (isbnInput.getText() == null || isbnInput.getText().toString() == null || isbnInput.getText().toString().equals("")) {
            showToast("请输入isbn号");
        }else {

            if (userId == 0) {
                showToast("操作过时");
                finish();
            }else {
                isRunning = true;

                progressDialog = new ProgressDialog(HandInputActivity.this);
                progressDialog.setMessage("请稍候，正在读取信息...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                BorrowApi.getInstance().borrowBooks(account.getKid(), account.getUserid(), userId, isbnInput.getText().toString(),new ActionCallback() {
                    @Override
                    public void onResult(int type, String msg, Object data) {
                        if (type == 0) {
                            succeeded = true;

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            showResultDialog(1,"借书成功");

                        }else {
                            succeeded = false;

                            if (progressDialog != null)
                                progressDialog.dismiss();

                            showResultDialog(3,ErrorMessages
									.getErrorMessage(
											"borrowmanagement/bm_borrowbooks", type));
                        }
                    }
                });

            }


        }
    }

    /**
     * The activity is the dismissal callback, so closing the dialog reaches onDialogDismissed;
     * isRunning is cleared here on both success and failure.
     */
    private void showResultDialog(int type, String msg){
        ResultDialog resultDialog = new ResultDialog(this, type, msg);
        resultDialog.setDialogCallback(this);
        resultDialog.showDialog();

        isRunning = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLog.info("HandInputActivity", "isrunning : " + isRunning);
            if (!isRunning) {
                finish();
            }
        }
        // Back is always reported as handled, so when a request is running the press is swallowed
        // and the screen stays open.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDialogDismissed() {
        // After a failure the screen stays open so the user can correct the ISBN and try again.
        if (succeeded) {
            finish();
        }
    }
}
