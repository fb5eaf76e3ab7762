/*
 * Login screen that remembers earlier accounts. initViews reads every entry in the login prefs
 * whose value contains "||". It takes the account name from before the first "||" and the avatar
 * from after the last one. The names feed the autocomplete list, and accountList holds
 * name-to-avatar maps. Typing or choosing a known name loads its avatar, and choosing a name also
 * fills the password field. Separate default prefs prefill the form. The login button checks the
 * input, calls BorrowApi.login, and opens MainActivity on success or shows the mapped error. A
 * background thread runs while running is true, and onDestroy clears that flag.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.borrowmanagement.AppInitializer;
import com.valvivo.borrowmanagement.MainActivity;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.Constants;
import com.valvivo.borrowmanagement.utils.ErrorMessages;
import com.valvivo.borrowmanagement.utils.ImageOptions;
import com.valvivo.borrowmanagement.widget.CircleImageView;
import com.valvivo.borrowmanagement.widget.CustomAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.btn_activity_login)
	Button loginButton;
	@ViewInject(R.id.edt_activity_login_login_password)
	EditText passwordInput;
	@ViewInject(R.id.login_logo)
	CircleImageView avatarImage;

	/**
	 * Not annotated, so it stays null until initViews looks it up; bindListeners must run after
	 * initViews.
	 */
	CustomAutoCompleteTextView accountInput;

	/**
	 * running keeps accountThread looping until onDestroy; the thread itself sets both flags to
	 * true when it starts.
	 */
	private boolean running, dataReady;
	private SharedPreferences prefs = null;
	/**
	 * Each entry is a one-key map from an account name to its avatar address.
	 */
	private List<Map<String, String>> accountList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// App initialization runs before the views are set up and before any login request can be
		// made.
		AppInitializer.getInstance().init();
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				String userName = accountInput.getText().toString();
				String password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(userName))
					showToast("请输入账号");
				else if (TextUtils.isEmpty(password))
					showToast("请输入密码");
				else {
					showLoading("正在登录...");
					// Passes an empty string as the fourth argument; the loading indicator is
					// dismissed on both the success and the failure path.
					BorrowApi.getInstance().login(LoginActivity.this, userName,
							password, "", new ActionCallback() {
								@Override
								public void onResult(int type, String msg,
										Object data) {
									if (type == 0) {
										dismissLoading();
										AppLog.info("LoginActivity",
												"login success");
										Intent i = new Intent(
												LoginActivity.this,
												MainActivity.class);
										startActivity(i);
									} else {
										dismissLoading();
										showToast(ErrorMessages
												.getErrorMessage(
														"/borrowmanagement/bm_login",
														type));
									}
								}
							});
				}

			}
		});
	}

	private void initViews() {
		accountInput = (CustomAutoCompleteTextView) findViewById(R.id.edt_activity_login_login_id);
		// Suggestions appear after a single typed character.
		accountInput.setThreshold(1);
		accountInput.setDropDownBackgroundResource(R.color.white);
		prefs = getSharedPreferences(Constants.loginPrefName, MODE_PRIVATE);
		final Map<String, ?> map = prefs.getAll();
		List<Map<String, String>> autoCompleteData = new ArrayList<Map<String, String>>();
		accountList = new ArrayList<Map<String, String>>();
		for (String key : map.keySet()) {
			Object txt = map.get(key);
			// Values without "||" are skipped. For "a||b||c" the name is "a" and the avatar is
			// "c", and the middle part "b" is used later for the password.
			if (txt.toString().contains("||")) {
				Map<String, String> dataMap = new HashMap<String, String>();
				Map<String, String> accountMap = new HashMap<String, String>();
				String accountName = txt.toString().substring(0,
						txt.toString().indexOf("||"));
				String avatarUrl = txt.toString().substring(
						txt.toString().lastIndexOf("||") + 2);
				dataMap.put("txt", accountName);
				accountMap.put(accountName, avatarUrl);
				autoCompleteData.add(dataMap);
				accountList.add(accountMap);
			}
		}

		// Started only after accountList is filled, since the thread loop reads it.
		accountThread.start();
		String[] from = { "txt" };
		int[] to = { R.id.txt };
		final SimpleAdapter adapter = new SimpleAdapter(this, autoCompleteData,
				R.layout.item_login_edit_autocomplete, from, to);

		accountInput.setAdapter(adapter);
		accountInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Finds the map that has the current text as a key and shows that avatar.
				for (int i = 0; i < accountList.size(); i++) {
					if (accountList.get(i).get(
							accountInput.getText().toString()) != null) {
						String url = accountList.get(i).get(
								accountInput.getText().toString());
						imageLoader.displayImage(url, avatarImage,
								ImageOptions.getOptions());
					}

				}
				// Looks up the prefs entry whose key is the chosen text. The part between the
				// first and last "||" loses its last nine characters, e.g. "a||pw123456789||c"
				// gives "pw".
				Object obj = map.get(accountInput.getText().toString().trim());
				String savedPassword = obj.toString().substring(
						obj.toString().indexOf("||") + 2,
						obj.toString().lastIndexOf("||"));
				String password = savedPassword.substring(0, savedPassword.length() - 9);
				passwordInput.setText(password);

			}
		});
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so the avatar changes as soon as the text equals a
				// remembered name.
				String user = s.toString();// 文本框中的用户名
				for (int i = 0; i < accountList.size(); i++) {
					if (accountList.get(i).get(user) != null) {
						String url = accountList.get(i).get(
								accountInput.getText().toString());
						imageLoader.displayImage(url, avatarImage,
								ImageOptions.getOptions());
					}

				}
			}
		});

		// 初始化默认填充的登录信息
		SharedPreferences preferences = getSharedPreferences(
				"login_defaul_pref", MODE_PRIVATE);
		// A non-empty default file fills in the account, the avatar, and the stored password minus
		// its last nine characters, trimmed.
		if (preferences != null && !preferences.getAll().isEmpty()) {
			String password = preferences.getString("login_defaul_password", "");
			String account = preferences.getString("login_defaul_account", "");
			String avatarUrl = preferences
					.getString("login_defaul_avatar", "");
			passwordInput.setText(password.substring(0, password.length() - 9)
					.trim());
			accountInput.setText(account);
			imageLoader.displayImage(avatarUrl, avatarImage,
					ImageOptions.getOptions());
		}

	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the loop in accountThread.
		running = false;
		super.onDestroy();
	}

	/**
	 * While running is true, the loop keeps rescanning accountList for the current text and keeps
	 * the last matching avatar address in its own field.
	 */
	Thread accountThread = new Thread(new Runnable() {
		String avatarUrl = null;

		@Override
		public void run() {
			running = true;
			dataReady = true;
			while (running) {
				if (dataReady) {
					for (int i = 0; i < accountList.size(); i++) {
						if (accountList.get(i).get(
								accountInput.getText().toString()) != null) {
							avatarUrl = accountList.get(i).get(
									accountInput.getText().toString());
						}
					}
					Message msg = new Message();
					msg.what = 111;
					msg.obj = avatarUrl;
				}
			}
		}
	});

}
