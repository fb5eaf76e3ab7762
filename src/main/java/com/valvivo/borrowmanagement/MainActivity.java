/*
 * Runs the home screen where a four-digit borrowing-card number is typed on an on-screen keypad
 * into four one-digit boxes. A digit key fills the leftmost empty box and the back key clears the
 * rightmost filled one. Filling the fourth box submits the number, which is checked and sent to
 * BorrowApi.getCardInfo with the account's kid. A successful reply's cards and books are put in
 * AppContext and BorrowCardInfoActivity is opened with the card number; after success or failure
 * the shared handler clears the boxes a second later. onCreate also reads four keyed settings that
 * decide whether b.a(this) is called again for this account.
 */
package com.valvivo.borrowmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.b;
import com.umeng.update.c;
import com.umeng.update.e;
import com.valvivo.borrowmanagement.activity.AboutActivity;
import com.valvivo.borrowmanagement.activity.BaseActivity;
import com.valvivo.borrowmanagement.activity.BorrowCardInfoActivity;
import com.valvivo.borrowmanagement.activity.NewCaptureActivity;
import com.valvivo.borrowmanagement.activity.SearchBorrowCardActivity;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BorrowCardInfo;
import com.valvivo.borrowmanagement.bean.Card;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private AppContext appContext;
    /**
     * Signed-in account read in onCreate and replaced on restore; its kid goes into every card
     * lookup, and its kid and userid drive the tiered gating in onCreate.
     */
    private Account account;
    /**
     * Delay of 1000 ms before message 1 wipes the digit boxes and the status text after a lookup
     * finishes.
     */
    private long delayMillis = 1000;

    /**
     * Bound by ViewUtils.inject in onCreate and set to the account's kname when an account exists.
     */
    @ViewInject(R.id.main_header_title_kname)
    TextView headerTitle;
    /**
     * Status line: hidden on resume, showing the searching text during a lookup and the error text
     * on failure, and blanked by message 1.
     */
    @ViewInject(R.id.is_loading)
    TextView loadingTextView;
    /**
     * The four boxes hold one digit each in order; inputDigit and deleteLastDigit treat them as a
     * stack filled left to right.
     */
    @ViewInject(R.id.showcardnum1)
    TextView cardNum1View;
    @ViewInject(R.id.showcardnum2)
    TextView cardNum2View;
    @ViewInject(R.id.showcardnum3)
    TextView cardNum3View;
    @ViewInject(R.id.showcardnum4)
    TextView cardNum4View;

    /**
     * Replaced by the reply's lists on each successful lookup and handed to AppContext before
     * BorrowCardInfoActivity starts.
     */
    private List<Card> cards = new ArrayList<Card>();
    private List<Book> books = new ArrayList<Book>();

    /**
     * Created on the thread that builds the activity, so delayed messages run there and may touch
     * the views; only what == 1 does anything.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 清空汇总信息
                    clearCardNumbers();
                    loadingTextView.setText("");
                    // The colour is reset to the header colour because a failed lookup leaves the
                    // status line in the error colour.
                    loadingTextView.setTextColor(getResources().getColor(
                            R.color.public_header_background));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(TAG, "into oncreate");
        setContentView(R.layout.activity_main);
        // Must come after setContentView so the @ViewInject ids are found in the inflated layout;
        // every view field is null until then.
        ViewUtils.inject(this);

        account = AccountUtil.getAccount();
        // With no account the title keeps its layout text.
        if (account != null) {
            headerTitle.setText(account.getKname());
        }

        // 友盟自动更新 注册监听器
        b.a(this);
        b.b(true);
        // The callback acts only on status 0, passing the info object on to b.a together with the
        // application instance.
        b.a(new c() {

            @Override
            public void a(int updateStatus, e updateInfo) {
                switch (updateStatus) {
                    case 0:
                        b.a(AppContext.getInstance(), updateInfo);
                        break;
                }

            }
        });
        b.a(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    default:
                        break;
                }
            }
        });
        // 按用户,按学校灰度测试
        String update_all = com.umeng.a.b.a(this, "updateAll");
        String update_byuserid = com.umeng.a.b.a(this, "updateByUserid");
        String update_bykid = com.umeng.a.b.a(this, "updateByKid");
        String deltaupdate = com.umeng.a.b.a(this, "DeltaUpdate");
        // Boolean.valueOf is true only for the text "true" in any letter case; null or any other
        // value passes false to b.c.
        if (Boolean.valueOf(deltaupdate).booleanValue()) {
            b.c(true);
        } else {
            b.c(false);
        }
        // Gating runs only with an account and is tiered: updateAll wins whenever it is not "-1";
        // otherwise the kid list is tried, and only when that is "-1" too, the userid list. A kid
        // or userid of 0 never matches.
        if (account != null) {
            if (!update_all.equals("-1")) {
                b.a(this);
            } else if (!update_bykid.equals("-1")) {
                // contains is a substring test on the raw setting, so kid 12 matches a value such
                // as "5,120" as well as "12".
                if (account.getKid() != 0
                        && update_bykid.contains(String.valueOf(account.getKid()))) {
                    b.a(this);
                }
            } else if (!update_byuserid.equals("-1")) {
                if (account.getUserid() != 0
                        && update_byuserid.contains(String.valueOf(account.getUserid()))) {
                    b.a(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        AppLog.log(TAG, "into onresume");
        super.onResume();
        // Registered here and unregistered in onPause, so the home-key receiver is active only
        // while this screen is in front.
        registerHomeKeyReceiver(this);
        // Each return to this screen hides the status line, so a message left from an earlier
        // lookup is not shown again.
        loadingTextView.setVisibility(View.GONE);// 初始化时设置隐藏
    }

    /**
     * Each digit key maps to inputDigit with its matching character; an id with no case in the
     * switch does nothing.
     */
    @OnClick({R.id.btn_about_icon, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
            R.id.num8, R.id.num9, R.id.num0, R.id.input_btn_back, R.id.search_borrowcard, R.id.scan_two_code,
            R.id.public_header_left_btn, 2131427459 })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_about_icon:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.num1:
                inputDigit("1");
                break;
            case R.id.num2:
                inputDigit("2");
                break;
            case R.id.num3:
                inputDigit("3");
                break;
            case R.id.num4:
                inputDigit("4");
                break;
            case R.id.num5:
                inputDigit("5");
                break;
            case R.id.num6:
                inputDigit("6");
                break;
            case R.id.num7:
                inputDigit("7");
                break;
            case R.id.num8:
                inputDigit("8");
                break;
            case R.id.num9:
                inputDigit("9");
                break;
            case R.id.num0:
                inputDigit("0");

                break;
            case R.id.input_btn_back:
                deleteLastDigit();
                break;
            case R.id.search_borrowcard:
                startActivity(new Intent(this, SearchBorrowCardActivity.class));
                break;
            // The boxes are emptied before scanning, and the extra tells NewCaptureActivity which
            // screen started it.
            case R.id.scan_two_code:
                clearCardNumbers();
                Intent intent = new Intent(this, NewCaptureActivity.class);
                intent.putExtra("intent_stype", "intent_from_borrowbook_activity");
                startActivity(intent);
                break;
            case R.id.public_header_left_btn:
                // 头部的返回按钮
                clearCardNumbers();
                finish();
                break;
        }
    }

    /**
     * setText(null) leaves an empty box, which is the state inputDigit and deleteLastDigit test
     * for.
     */
    private void clearCardNumbers() {
        cardNum1View.setText(null);
        cardNum2View.setText(null);
        cardNum3View.setText(null);
        cardNum4View.setText(null);
    }

    /**
     * Joins the boxes in order: all empty gives the enter-number toast, some empty the incomplete
     * toast, otherwise the four digits go to queryBorrowCard. Called from inputDigit it runs only
     * once box 4 is filled, so the joined string there is four characters.
     */
    private void submitCardNumber() {
        String cardnum1 = cardNum1View.getText().toString();
        String cardnum2 = cardNum2View.getText().toString();
        String cardnum3 = cardNum3View.getText().toString();
        String cardnum4 = cardNum4View.getText().toString();

        if (TextUtils.isEmpty(cardnum1) && TextUtils.isEmpty(cardnum2) && TextUtils.isEmpty(cardnum3)
                && TextUtils.isEmpty(cardnum4)) {
            showToast("请先输入借阅证号");
        } else if (TextUtils.isEmpty(cardnum1) || TextUtils.isEmpty(cardnum2)
                || TextUtils.isEmpty(cardnum3) || TextUtils.isEmpty(cardnum4)) {
            showToast("请输入完整的借阅证号");
        } else {
            String cardnum = cardnum1 + cardnum2 + cardnum3 + cardnum4;
            queryBorrowCard(cardnum);
        }
    }

    /**
     * Sends a request only for a four-character string that parses to a nonzero int: "0123"
     * becomes 123 and is sent, while "0000" parses to 0, and a wrong length or a non-digit leaves
     * 0; each of those ends in the input-error toast. In the callback, status 0 with data opens
     * the detail screen, status 0 with null data only logs and leaves the status line showing, and
     * any other status shows the mapped error text and toast.
     */
    public void queryBorrowCard(final String cardNumber) {
        int cardnumber = 0;
        try {
            if (cardNumber != null && cardNumber.length() == 4) {
                cardnumber = Integer.parseInt(cardNumber);
            }
        } catch (Exception e) {
            AppLog.log(TAG, "cardnumber parseint exception ");
        }

        if (cardnumber == 0) {
            showToast("借阅卡号输入错误");
            return;
        }

        loadingTextView.setText("正在查找.....");
        loadingTextView.setTextColor(getResources().getColor(R.color.public_header_background));
        loadingTextView.setVisibility(View.VISIBLE);
        // Needs a non-null account, since its kid is read here for the request.
        BorrowApi.getInstance().getCardInfo(account.getKid(), cardnumber, new ActionCallback() {
            @Override
            public void onResult(int status, String message, Object obj) {
                if (status == 0) {
                    BorrowCardInfo data = (BorrowCardInfo) obj;
                    if (data != null) {
                        // 数据准备完毕，进入到借书的信息填写界面
                        if (books != null) {
                            books.clear();
                        }
                        cards = data.getCards();
                        books = data.getBooks();
                        loadingTextView.setVisibility(View.GONE);
                        loadingTextView.setText("");
                        showToast("获取成功");
                        Intent intent = new Intent(MainActivity.this, BorrowCardInfoActivity.class);
                        // 传递借书卡号过去

                        Bundle bundle = new Bundle();
                        bundle.putString("intent_param_card_num", cardNumber);
                        // 传递图书列表过去
                        AppContext.getInstance().setBooks(books);
                        AppContext.getInstance().setCards(cards);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // Clears the boxes a second after leaving, so they are empty when the user
                        // comes back.
                        handler.sendEmptyMessageDelayed(1, delayMillis); // 延迟清除汇总信息
                    } else {
                        AppLog.log(TAG, "getBorrowCardinfo success, but borrowCardInfo is null");
                    }
                } else {
                    // The status line stays visible with the mapped message in the error colour
                    // until message 1 blanks it and restores the colour.
                    loadingTextView.setText(ErrorMessages.getErrorMessage(
                            "/borrowmanagement/bm_getcardinfo_v2", status));
                    loadingTextView.setTextColor(getResources().getColor(R.color.main_scan_card));
                    showToast(ErrorMessages.getErrorMessage("/borrowmanagement/bm_getcardinfo_v2", status));
                    handler.sendEmptyMessageDelayed(1, delayMillis); // 延迟清除汇总信息
                }
            }
        });
    }

    /**
     * Clears the rightmost filled box, checking box 4 down to box 1; with all boxes empty it does
     * nothing.
     */
    private void deleteLastDigit() {
        String cardnum4 = cardNum4View.getText().toString();
        if (cardnum4 == null || "".equals(cardnum4)) {
            String cardnum3 = cardNum3View.getText().toString();
            if (cardnum3 == null || "".equals(cardnum3)) {
                String cardnum2 = cardNum2View.getText().toString();
                if (cardnum2 == null || "".equals(cardnum2)) {
                    String cardnum1 = cardNum1View.getText().toString();
                    if (cardnum1 == null || "".equals(cardnum1)) {

                    } else {
                        cardNum1View.setText(null);
                    }
                } else {
                    cardNum2View.setText(null);
                }
            } else {
                cardNum3View.setText(null);
            }
        } else {
            cardNum4View.setText(null);
        }
    }

    /**
     * Puts the digit in the leftmost empty box; filling box 4 also submits, and while all four are
     * filled further digits are dropped until a box is cleared. Example: boxes holding 0, 4, 2
     * plus key 7 give "0427", sent as 427.
     */
    private void inputDigit(String num) {
        String cardnum1 = cardNum1View.getText().toString();
        if (cardnum1 == null || "".equals(cardnum1)) {
            cardNum1View.setText(num);
        } else {
            String cardnum2 = cardNum2View.getText().toString();
            if (cardnum2 == null || "".equals(cardnum2)) {
                cardNum2View.setText(num);
            } else {
                String cardnum3 = cardNum3View.getText().toString();
                if (cardnum3 == null || "".equals(cardnum3)) {
                    cardNum3View.setText(num);
                } else {
                    String cardnum4 = cardNum4View.getText().toString();
                    if (cardnum4 == null || "".equals(cardnum4)) {
                        cardNum4View.setText(num);
                        submitCardNumber();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        AppLog.log(TAG, "into onpause");
        // Unregistered before super.onPause, pairing with the register call in onResume.
        unregisterHomeKeyReceiver(this);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens an exit confirmation instead of closing this screen. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        // true consumes the back event so the default finish never runs; other keys return
        // whatever the default handling returns.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Not cancelable, so it closes only through its two buttons. Confirming first sends the user
     * to the home screen with a HOME intent, then calls AppInitializer exit with appContext.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出").setMessage("确定要退出\"借阅管家\"吗?");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory("android.intent.category.HOME");
                startActivity(i);

                AppInitializer.getInstance().exit(appContext);
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });
        builder.show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onRestoreInstanceState, which runs after onCreate, can replace the account
        // onCreate read from AccountUtil.
        outState.putSerializable("account", account);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Expects the bundle written by onSaveInstanceState, where the stored object is an
        // Account.
        account = (Account) savedInstanceState.getSerializable("account");
    }
}
