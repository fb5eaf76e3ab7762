/*
 * Screen for recording a book as damaged or lost. It is opened with user id, ISBN, book name and
 * book id extras, which its confirm button submits. xUtils fills the annotated view fields and
 * routes the header back, cancel and confirm clicks to onClick. Tapping the tip area opens a
 * two-item choice dialog that writes a preset reason into the note field. Confirm sends
 * reportDamagedBook with that note, and the result dialog's dismissal finishes the screen. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, shows or hides a
 * network warning bar.
 */
package com.valvivo.borrowmanagement.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.BorrowDetaileInfo;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;
import com.valvivo.borrowmanagement.widget.PercentLinearLayout;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog callback so that closing the result dialog also closes this screen.
 */
public class DamageOrLoseActivity extends BaseActivity implements ResultDialog.DialogCallback {


    /**
     * Injected views are null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.public_header_title_info)
    TextView titleText;
    @ViewInject(R.id.network_listener_ll)
    RelativeLayout networkTipLayout;
    @ViewInject(R.id.network_listener_tv)
    TextView networkTipText;
    @ViewInject(R.id.tip_returnbook_pll)
    PercentLinearLayout returnTipLayout;
    @ViewInject(R.id.text_bookname)
    TextView bookNameText;
    @ViewInject(R.id.text_bookisbn)
    TextView bookIsbnText;
    @ViewInject(R.id.ed_input_tip)
    EditText tipInput;

    private Account account;

    private NetWorkStateReceive networkStateReceiver;
    /**
     * Guards against duplicate submissions and holds off Back while a report request is pending.
     */
    private boolean isProcessing = false;
    private String intentType="";
    private int userId = 0;
    private String isbn = "";
    private String bookName = "";
    private int bookId = 0;

    private static List<BorrowDetaileInfo> borrowDetailList = new ArrayList<BorrowDetaileInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.log(this.getClass().getSimpleName(),"onCreate()");
        setContentView(R.layout.activity_damageorlose);
        // Injection has to follow setContentView so the annotated ids resolve against this layout,
        // and it has to precede loadIntentData, which writes into the injected text views.
        ViewUtils.inject(this);

        account = AccountUtil.getAccount();

        networkStateReceiver = new NetWorkStateReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes are received from here until onDestroy unregisters the receiver.
        registerReceiver(networkStateReceiver,filter);

        loadIntentData();
    }

    private void loadIntentData(){

        intentType = getIntent().getStringExtra("intent_stype");
        userId = getIntent().getIntExtra("intent_param_userid", 0);
        isbn = getIntent().getStringExtra("intent_param_isbn");
        bookName = getIntent().getStringExtra("intent_param_bookname");
        bookId = getIntent().getIntExtra("intent_param_id",0);

        // Shows the book passed in; a missing extra makes these null.
        bookNameText.setText(bookName);
        bookIsbnText.setText(isbn);

        titleText.setText("损坏/丢失");

        returnTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on either item overwrites the note with a preset sentence and closes
                // the dialog, so only the last choice applies. The user can still edit the text
                // afterwards.
                AlertDialog.Builder builder = new AlertDialog.Builder(DamageOrLoseActivity.this,R.style.FullHeightDialog)
                .setMultiChoiceItems(new String[]{"破损","丢失"},new boolean[]{false,false},new DialogInterface.OnMultiChoiceClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        switch (which){
                            case 0:
                                tipInput.setText("图书被小朋友不小心弄破损了");
                                dialog.cancel();
                                break;
                            case 1:
                                tipInput.setText("图书被小朋友不小心弄丢失了");
                                dialog.cancel();
                                break;
                            default:
                                dialog.cancel();
                                break;
                        }
                    }
                })
                .setCancelable(true);
                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @OnClick({R.id.public_header_left_btn_info,R.id.btn_cancel,R.id.btn_confirm})
    public void onClick(View view){
        // Header back and cancel both just close the screen; only confirm submits.
        switch (view.getId()){
            case R.id.public_header_left_btn_info:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                submitReport();
                break;
            default:
                break;
        }
    }

    public void submitReport(){
        // A default user id of 0 or an absent or empty ISBN means the extras were not supplied, so
        // a toast is shown and the screen closes without a request.
        if (userId == 0 || isbn == null || isbn.equals("")) {
            showToast("操作过时");
            finish();
            return;
        }else if (!isProcessing){
            // While the request is in progress the Back key and further taps are ignored.
            // showResultDialog clears the flag.
            isProcessing = true;
            // The note is read from the input at submit time and may be empty. bookId is sent as
            // received and defaults to 0.
            BorrowApi.getInstance().reportDamagedBook(account.getKid(), account.getUserid(), userId, isbn, tipInput.getText().toString(), bookId , new ActionCallback() {
                @Override
                public void onResult(int code, String msg, Object obj) {
                    if (code == 0) {
                        showResultDialog(4, "登记成功");
                    } else {
                        // On failure, the message comes from ErrorMessages, keyed by endpoint name
                        // and result code, rather than from the server's msg.
                        showResultDialog(3, ErrorMessages.getErrorMessage("borrowmanagement/bm_damagebooks_v2", code));
                    }
                }
            });
        }
    }

    /**
     * Type 4 marks a successful report and type 3 an error. Clearing isProcessing re-enables Back
     * and allows another submit.
     */
    private void showResultDialog(int type,String message){
        ResultDialog dialog = new ResultDialog(this,type,message);
        dialog.setDialogCallback(this);
        dialog.showDialog();
        isProcessing = false;
    }

    @Override
    public void onDialogDismissed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Logs the flag on every Back press, whether or not the screen closes.
        if(keyCode ==  KeyEvent.KEYCODE_BACK){
            AppLog.log(this.getClass().getSimpleName(),"isrunning : "+isProcessing);
            if( !isProcessing){
                finish();
            }
        }

        // Back is consumed and closes the screen only while no request is in progress; other keys,
        // such as volume, go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * An inner class so it can reach the activity's warning views directly.
     */
    public class NetWorkStateReceive extends BroadcastReceiver {
        private ConnectivityManager connectivityManager;
        private NetworkInfo networkInfo;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network, or one reported unavailable, shows the warning bar with its
                // text. A usable network hides the bar.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkTipLayout.setVisibility(View.GONE);
                } else {
                    networkTipLayout.setVisibility(View.VISIBLE);
                    networkTipText.setText("网络不可用，请检查您的网络设置。");
                }
            }
        }
    }
}
