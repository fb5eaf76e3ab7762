/*
 * Scans one barcode and acts on it according to the "intent_stype" extra. In the borrow mode the
 * scanned text goes to BorrowApi.borrowBooks for the user id passed in. In the return mode it must
 * equal the expected isbn extra before BorrowApi.returnBooks is called with the book id. In the
 * card mode a four-character code opens BorrowCardInfoActivity. isRunning is set when a borrow or
 * return request starts and cleared once a ResultDialog is shown; it decides whether the back key
 * closes the screen and whether a server reply opens a dialog or just finishes. Dismissing any
 * result dialog finishes the activity.
 */
package com.valvivo.borrowmanagement.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import java.util.List;

public class NewCaptureActivity extends BaseActivity implements ResultDialog.DialogCallback {

    private FrameLayout headerLayout ;
    private TextView titleView;
    private TextView leftButtonView;
    private TextView handInputButton;
    private View middleLine;
    private TextView damageButton;
    private LinearLayout returnBookLayout;

    /**
     * Mode key compared by equals against three literal values. Null or any other value leaves a
     * scan result unhandled and the header without mode-specific buttons.
     */
    private String fromType = "";
    /**
     * userId and bookId fall back to 0 when the launching intent has no such extra.
     */
    private int userId = 0;
    /**
     * getStringExtra returns null for a missing extra, so isbn and bookName can be null despite
     * these initial values.
     */
    private String isbn = "";
    private String bookName = "";
    private int bookId = 0;

    private Account account;

    /**
     * True from the start of a borrow or return request until showResultDialog runs; onKeyDown and
     * the API callbacks read it.
     */
    private boolean isRunning = false;

    /**
     * Created on the first request and reused afterwards. Every dismiss is null-checked because
     * the card mode never creates it.
     */
    private ProgressDialog progressDialog;

	private CompoundBarcodeView barcodeScanner;
	/**
	 * Registered through decodeSingle, so it receives one result. Checks run in order: network,
	 * then null text, then mode.
	 */
	private BarcodeCallback scanCallback = new BarcodeCallback() {
	@Override
	public void barcodeResult(BarcodeResult result) {
	// Offline: a toast is shown and the screen closes without looking at the scan.
	if (AppContext.getInstance().isNetworkConnected()) {
		if (result.getText() != null) {
			if ((fromType != null)
				&& (fromType.equals("intent_from_borrowcardinfo_borrowbook"))) {
					borrowBooks(result.getText());
				} else if ((fromType != null)
						&& (fromType.equals("intent_from_borrowcardinfo_returnbook"))) {
					returnBooks(result.getText());
				} else if ((fromType != null)
						&& (fromType.equals("intent_from_borrowbook_activity"))) {
					// a scanned borrow card number has four characters
					if (result.getText().length() == 4) {
						// Example: a scan of "1234" opens the card screen with that number, while
						// "12345" falls to the error toast and the screen closes.
						Intent intent = new Intent(NewCaptureActivity.this,
								BorrowCardInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("intent_param_card_num", result.getText());
						intent.putExtras(bundle);
						startActivity(intent);
						// Dismissing before finish keeps the dialog from outliving the activity
						// window.
						if (progressDialog != null)
							progressDialog.dismiss();
						finish();
					} else {
						if (progressDialog != null) {
						progressDialog.dismiss();
					}
					showToast("扫描信息错误, 请再试一次");
					finish();
				}
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			showToast("扫描失败");
			finish();
		}
	} else {
		showToast("网络异常");
		finish();
	}
	}

	@Override
	public void possibleResultPoints(List<ResultPoint> resultPoints) {
	}
};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_KEEP_SCREEN_ON keeps the display awake while scanning. The title feature must be
		// requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_scanning_barcode);
		// Extras are read before initViews because the header setup branches on fromType.
		fromType = getIntent().getStringExtra("intent_stype");
		userId = getIntent().getIntExtra("intent_param_userid", 0);
		isbn = getIntent().getStringExtra("intent_param_isbn");
		bookName = getIntent().getStringExtra("intent_param_bookname");
		bookId = getIntent().getIntExtra("intent_param_id", 0);

		initViews();
	}

	private void initViews() {
        barcodeScanner = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        // Arms the scanner for a single decode. The camera preview itself starts in onResume.
        barcodeScanner.decodeSingle(scanCallback);

        headerLayout = (FrameLayout) findViewById(R.id.layout_header_fl);
        titleView = (TextView) findViewById(R.id.public_header_title);
        leftButtonView = (TextView) findViewById(R.id.public_header_left_tv);
        returnBookLayout = (LinearLayout) findViewById(R.id.return_book_ll);
        handInputButton = (TextView) findViewById(R.id.btn_handinput);
        middleLine = findViewById(R.id.middle_line);
        damageButton = (TextView) findViewById(R.id.btn_damage);

        leftButtonView.setText(getString(R.string.capture_btn_cancel));
        leftButtonView.setVisibility(View.VISIBLE);
        leftButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerLayout.setBackgroundResource(R.color.capture_header_background);
        // Borrow mode: the damage button and divider are hidden, and hand input opens
        // HandInputActivity with only the mode and user id.
        if ((fromType != null) && (fromType.equals("intent_from_borrowcardinfo_borrowbook"))) {
            titleView.setText("扫描条码借书");
            returnBookLayout.setVisibility(View.VISIBLE);
            damageButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
            damageButton.setText("手动输入");

            handInputButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewCaptureActivity.this, HandInputActivity.class);
                    intent.putExtra("intent_stype", "intent_from_borrowcardinfo_borrowbook");
                    intent.putExtra("intent_param_userid", userId);
                    startActivity(intent);
                    finish();
                }
            });
        } else if ((fromType != null) && (fromType.equals("intent_from_borrowcardinfo_returnbook"))) {
            titleView.setText("扫描条码还书");
            returnBookLayout.setVisibility(View.VISIBLE);
            damageButton.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);

            damageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewCaptureActivity.this, DamageOrLoseActivity.class);
                    intent.putExtra("intent_param_userid", userId);
                    intent.putExtra("intent_param_isbn", isbn);
                    intent.putExtra("intent_param_bookname", bookName);
                    intent.putExtra("intent_param_id", bookId);
                    startActivity(intent);
                    finish();
                }
            });

            handInputButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewCaptureActivity.this, HandInputActivity.class);
                    intent.putExtra("intent_stype", "intent_from_borrowcardinfo_returnbook");
                    intent.putExtra("intent_param_userid", userId);
                    intent.putExtra("intent_param_isbn", isbn);
                    intent.putExtra("intent_param_id", bookId);
                    startActivity(intent);
                    finish();
                }
            });
        } else if ((fromType != null) && (fromType.equals("intent_from_borrowbook_activity"))) {
            titleView.setText("扫一扫借阅卡");
            returnBookLayout.setVisibility(View.GONE);
        }
        // borrowBooks and returnBooks read account, so it has to be set before a scan result is
        // handled.
        account = AccountUtil.getAccount();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// resume and pause start and stop the camera in step with the activity lifecycle.
		this.barcodeScanner.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.barcodeScanner.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the scanned text with the account's kid, the admin's user id and the borrower's
	 * userId. The outcome is reported only through the callback below.
	 */
	private void borrowBooks(String isbnNumber) {
	
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(NewCaptureActivity.this);
			progressDialog.setMessage("请稍候，正在读取信息...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		isRunning = true;
		AppLog.log("CaptureActivity",
				"borrowBooks interface params : "
						+ "kid = " + account.getKid() + "adminid = "
						+ account.getUserid() + "userid = " + userId
						+ "ISBN 32345678 = " + isbnNumber);
		BorrowApi.getInstance().borrowBooks(account.getKid(),
				account.getUserid(), userId, isbnNumber, new ActionCallback() {

					@Override
					public void onResult(int code, String msg, Object data) {
					
						AppLog.log("CaptureActivity", "into onAppRequest");
						// Code 0 shows the tag-1 success dialog while a request is marked running,
						// and otherwise just closes the screen.
						if (code == 0) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if (isRunning) {
								showResultDialog(1, "借书成功");
							} else {
								finish();
							}

						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// Failure text is looked up by endpoint key and code, and the tag-3
							// dialog is shown whether or not isRunning is still set.
							showResultDialog(3, ErrorMessages.getErrorMessage(
									"borrowmanagement/bm_borrowbooks", code));
						}
					}
				});
	}

	/**
	 * Before any request, the scan must match the isbn extra the screen was opened for.
	 */
	private void returnBooks(String isbnNumber) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(NewCaptureActivity.this);
			progressDialog.setMessage("请稍候，正在读取信息...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		isRunning = true;
		// Example: opened with isbn "A" and scanning "B" sends nothing and shows the tag-3 "not
		// the book to return" dialog.
		if ((isbnNumber != null) && (isbnNumber.equals(isbn))) {
			AppLog.log("CaptureActivity", "borrowBooks interface params : "
					+ "kid = " + account.getKid() + "adminid = "
					+ account.getUserid() + "userid = " + userId
					+ "ISBN 32345678 = " + isbnNumber + "ID=" + bookId);
			AppLog.log("CaptureActivity", "kid:" + account.getKid() + " adminid:"
					+ account.getUserid() + "ID=" + bookId + "userid = "
					+ userId);

			BorrowApi.getInstance().returnBooks(account.getKid(),
					account.getUserid(), userId, isbnNumber, bookId, new ActionCallback() {

						@Override
						public void onResult(int code, String msg, Object data) {
							if (code == 0) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								
								if (isRunning) {
									showResultDialog(2, "还书成功");
								}else{
									finish();
								}
							} else {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// Unlike borrowBooks, a failed return shows its dialog only while
								// the request is still marked running, using tag 2.
								if (isRunning) {
									showResultDialog(
											2,
											ErrorMessages.getErrorMessage(
													"borrowmanagement/bm_returnbooks_v2",
													code));
								}else{
									finish();
								}
							}
						}
					});
		} else {
			if (progressDialog != null) progressDialog.dismiss();
			if (isRunning) {
				showResultDialog(3, "这本书不是你要还的书");
			}else{
				finish();
			}
		}

	}

	/**
	 * The tag is passed through to ResultDialog unchanged. Clearing isRunning afterwards lets the
	 * back key close the screen and makes later replies finish instead of stacking dialogs.
	 */
	private void showResultDialog(int tag, String message){
		ResultDialog dialog = new ResultDialog(this, tag, message);
		dialog.setDialogCallback(this);
		dialog.showDialog();
		isRunning = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// the back key only closes the screen while no request is running; other keys go on
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.log("CaptureActivity", "isrunning : " + isRunning);
			if (!isRunning) {
				finish();
			}
		}
		// Back is consumed; volume and other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * Every result dialog path ends here, so a dialog is always the last step before the screen
	 * closes.
	 */
	@Override
	public void onDialogDismissed() {
		finish();
	}
}
