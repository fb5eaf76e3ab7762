/*
 * Lets the user enter a book's details and then lends that book to a target user. The form is
 * either filled from a serialized BookClass, when haveData is set, or only from a bare ISBN. On
 * submit the fields are checked and copied into book, and the list is sent through inputBooks. If
 * that succeeds, a borrowBooks call for the target user follows. Each outcome is posted to
 * messageHandler as code 0, 1 or 2. That code picks a ResultDialog, and closing it always finishes
 * the activity.
 */
package com.valvivo.borrowmanagement.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.BookClass;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.DateUtils;
import com.valvivo.borrowmanagement.utils.ImageOptions;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 录入书籍界面
 */


public class InputBooksActivity extends BaseActivity {
	@ViewInject(R.id.input_ISBN) // isbn输入框
	EditText isbnInput;
	@ViewInject(R.id.input_title) // 题目输入框
	EditText titleInput;
	@ViewInject(R.id.input_author) // 作者输入框
	EditText authorInput;
	@ViewInject(R.id.input_publisher) // 出版社输入框
	EditText publisherInput;
	@ViewInject(R.id.input_price) // 价格输入框
	EditText priceInput;
	@ViewInject(R.id.btn_subscribe) // 录入按钮
	Button subscribeButton;
	@ViewInject(R.id.bookview_summary) // 图书简介
	TextView summaryView;
	@ViewInject(R.id.bookview_cover)
	ImageView coverView;
	/**
	 * Replaced by each message handled; only the most recently created dialog is held.
	 */
	private ResultDialog resultDialog;

	private Account account;
	/**
	 * Starts as a new instance so that the ISBN-only path still has an object to fill on submit.
	 */
	private BookClass book = new BookClass();// 存放书籍信息
	/**
	 * The list sent to inputBooks; in the shown code it only ever holds the single book.
	 */
	private List<BookClass> bookList = new ArrayList<BookClass>();
	/**
	 * Stays 0 when the intent has no user id, and that 0 is then passed to borrowBooks.
	 */
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookview);
		ViewUtils.inject(this);
		account = AccountUtil.getAccount();

		// 目标用户id
		userId = getIntent().getIntExtra("intent_param_userid",
				userId);
		// 有传入的书籍数据时填充各输入框
		if (getIntent().getBooleanExtra("haveData", false)) {
			// The deserialized book is added to the list here, so the contains check on submit
			// does not add it a second time.
			book = (BookClass) getIntent().getSerializableExtra("book");
			bookList.add(book);
			titleInput.setText(book.getTitle());
			authorInput.setText(book.getAuthor());
			isbnInput.setText(book.getISBN());
			priceInput.setText(book.getPrice());
			summaryView.setText(book.getSummary());
			publisherInput.setText(book.getPublisher());
			String url = book.getCover();
			ImageLoader.getInstance().displayImage(url, coverView,
					ImageOptions.getOptions());

		} else {// 只传入了ISBN
			isbnInput.setText(getIntent().getExtras().getString("ISBN"));
			// Placeholder text, so the publisher check passes for a book that arrived with only an
			// ISBN.
			publisherInput.setText("无");
			summaryView.setText("无");
		}

		subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in this order and only the first empty one is reported.
				if (titleInput.getText().toString().isEmpty()) {
					showToast("题目不能为空");
				} else if (authorInput.getText().toString().isEmpty()) {
					showToast("作者不能为空");
				} else if (priceInput.getText().toString().isEmpty()) {
					showToast("价格不能为空");
				} else if (isbnInput.getText().toString().isEmpty()) {
					showToast("ISBN号不能为空");
				} else if (publisherInput.getText().toString().isEmpty()) {
					showToast("出版社不能为空");
				} else {
					book.setTitle(titleInput.getText().toString());
					book.setAuthor(authorInput.getText().toString());
					book.setPrice(priceInput.getText().toString());
					book.setISBN(isbnInput.getText().toString());
					book.setPublisher(publisherInput.getText().toString());
					// Each entry records one copy and the current time from DateUtils.
					book.setBookcount("1");
					book.setDotime(DateUtils.getCurrentTime());
					// Skips the same instance when it is already in the list, either from onCreate
					// or from an earlier tap.
					if (!bookList.contains(book))
						bookList.add(book);
					BorrowApi.getInstance().inputBooks(account.getUserid() + "",
							"", "2015", bookList, new ActionCallback() {
								@Override
								public void onResult(int type, String msg,
										Object data) {
									// A data value of "-1" from inputBooks means the book was not
									// entered; it goes to code 0 and no borrow is attempted.
									if (data.equals("-1")) {
										messageHandler.sendEmptyMessage(0);
									} else {
										// The ISBN is read from the field again when the callback
										// runs, so the book just entered is borrowed to userId.
										BorrowApi.getInstance().borrowBooks(
												account.getKid(),
												account.getUserid(), userId,
												isbnInput.getText().toString(),
												new ActionCallback() {

													@Override
													public void onResult(
															int type,
															String msg,
															Object data) {
														// Maps borrow results: 0 gives success code 1, -2
														// and 1 give network-error code 2 with different
														// toasts, and anything else gives failure code 0.
														if (type == 0)
															messageHandler
																	.sendEmptyMessage(1);
														else if (type == -2) {
															messageHandler
																	.sendEmptyMessage(2);
															showToast("没有网络");
														} else if (type == 1) {
															showToast("网络错误");
															messageHandler
																	.sendEmptyMessage(2);
														} else {
															showToast("入库失败");
															messageHandler
																	.sendEmptyMessage(0);
														}

													}
												});
									}
								}
							});
				}

			}
		});
	}

	/**
	 * Created on the main thread as an activity field, so the dialogs in handleMessage are built
	 * on that thread even though the API callbacks send the codes.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every case finishes the activity when its dialog is dismissed, so the screen closes
			// whatever the outcome.
			case 0:
				resultDialog = new ResultDialog(InputBooksActivity.this,
						3, "录入失败");
				resultDialog.setDialogCallback(new ResultDialog.DialogCallback() {

					@Override
					public void onDialogDismissed() {
						finish();
					}
				});
				resultDialog.showDialog();
				break;
			case 1:
				// Success uses ResultDialog type 4, while both failure cases use 3.
				resultDialog = new ResultDialog(InputBooksActivity.this,
						4, "录入成功");
				resultDialog.setDialogCallback(new ResultDialog.DialogCallback() {

					@Override
					public void onDialogDismissed() {
						finish();
					}
				});
				resultDialog.showDialog();
				break;
			case 2:
				resultDialog = new ResultDialog(InputBooksActivity.this,
						3, "网络错误");
				resultDialog.setDialogCallback(new ResultDialog.DialogCallback() {

					@Override
					public void onDialogDismissed() {
						finish();
					}
				});
				resultDialog.showDialog();
				break;
			}
		}
	};

}
