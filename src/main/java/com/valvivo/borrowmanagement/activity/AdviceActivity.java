/*
 * Collects a feedback text and posts it through BorrowApi with the user id, app version and client
 * type gathered once in initData; a result code of 0 closes the screen, any other keeps it open
 * with the text for another try.
 */
package com.valvivo.borrowmanagement.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.utils.AccountUtil;

public class AdviceActivity extends BaseActivity {

	@ViewInject(R.id.edt_advice)
	EditText adviceInput;

	private String userId;
	private String appVersion;
	private int clientType;
	private String adviceContent;
	private Account account;

	@OnClick({ R.id.public_header_left_btn_info, R.id.btn_post_advice })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_header_left_btn_info:
			finish();
			break;
		case R.id.btn_post_advice:

			// Only a completely empty box is rejected; text made only of spaces passes this length
			// check and is sent.
			if (adviceInput.getText().length() == 0) {
				showToast("意见不能为空哦~");
			} else {
				adviceContent = adviceInput.getText().toString();
				// The request uses userId, appVersion and clientType from initData, which onCreate
				// has already run after injection.
				BorrowApi.getInstance().addVip(userId, appVersion, clientType, adviceContent, new ActionCallback() {
					@Override
					public void onResult(int code, String message, Object obj) {
						if (code == 0) {
							showToast("反馈成功,感谢您的意见");
							finish();
						} else {
							showToast("反馈失败，请重新尝试");
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		account = AccountUtil.getAccount();
		// Concatenation turns the numeric id into its decimal string form.
		userId = account.getUserid() + "";
		// clientType is fixed at 3 for every post from this screen.
		appVersion = AppContext.getInstance().getVersionName();
		clientType = 3;
		// Reads the box as it is at creation; the post branch reads it again, so this value is not
		// what gets sent.
		adviceContent = adviceInput.getText().toString();
	}

}
