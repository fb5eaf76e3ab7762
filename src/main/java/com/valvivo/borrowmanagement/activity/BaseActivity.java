/*
 * Gives the app's screens a shared base: on create each is added to AppInitializer's list, gets
 * the ImageLoader singleton and is registered with the default EventBus, and on destroy it is
 * unregistered. Resume and pause are reported to MobclickAgent in pairs. Subclasses also call its
 * helpers directly: a custom-layout toast, one reusable loading dialog and one round progress
 * dialog, soft keyboard hiding, and registration of a receiver for system dialog closing.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.AppInitializer;
import com.valvivo.borrowmanagement.receive.HomeKeyReceiver;
import com.valvivo.borrowmanagement.utils.EventMessage;
import com.valvivo.borrowmanagement.widget.LoadingDialog;
import com.valvivo.borrowmanagement.widget.RoundProgressBar;
import com.valvivo.borrowmanagement.widget.RoundProgressDialog;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity {

	private RoundProgressDialog progressDialog;
	public LoadingDialog loadingDialog;
	private boolean showLoading = true;
	private String loadingText = "请稍候...";

	public ImageLoader imageLoader = null;

	private static HomeKeyReceiver homeKeyReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.getInstance().addActivity(this);
		imageLoader = ImageLoader.getInstance();
		// The isRegistered check keeps a repeated register for the same instance from throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Gives EventBus a main-thread handler to find at registration, which it needs; subclasses
	 * override it to react to posted EventMessage objects.
	 */
	public void onEventMainThread(EventMessage event) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 弹出Toast
	 */
	public void showToast(String text) {

		// A fresh toast layout is inflated on each call, and the toast is built with the
		// application context rather than the activity.
		View bigToastView = LayoutInflater.from(this).inflate(R.layout.layout_general_toast, null);
		TextView tvText = (TextView) bigToastView.findViewById(R.id.toast_tv);

		tvText.setText(text);
		// 实例化一个Toast默认的。
		Toast toastView = new Toast(this.getApplicationContext());
		// 设置显示的时间
		toastView.setDuration(Toast.LENGTH_SHORT);
		// 设置视图View
		toastView.setView(bigToastView);
		// 显示
		toastView.show();
	}

	/**
	 * 弹出Loading
	 */
	public void showLoading(String text) {
		// One LoadingDialog is created lazily and then reused; later calls only change its text
		// and show it if it is hidden.
		if (loadingDialog != null) {
			// 修改dialog上面的文字
			loadingDialog.setLoadingText(text);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			loadingDialog = new LoadingDialog(this, text);
			loadingDialog.show();
		}
	}

	/**
	 * 显示水滴进程条
	 */
	public void showProgressDialog() {
		// Re-showing an existing dialog resets the bar to 0 so a new task starts empty; a freshly
		// created dialog is shown without that reset.
		if (progressDialog == null) {
			progressDialog = new RoundProgressDialog(this);
			progressDialog.show();
		} else if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			((RoundProgressBar) progressDialog.findViewById(R.id.rpb_progress_loading))
					.setProgress(0);
		}
	}

	/**
	 * 关闭Loading
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 关闭水滴进程条
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Does nothing until showProgressDialog has created the dialog; the value goes to the bar
	 * unchecked.
	 */
	public void setDialogProgress(int progress) {
		if (progressDialog != null) {
			((RoundProgressBar) progressDialog.findViewById(R.id.rpb_progress_loading))
					.setProgress(progress);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when the window's soft input mode is the hidden state, and when no view has
		// focus there is no window token to pass.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/*********************
	 * 点击返回
	 **********************/

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The receiver sits in a static field shared by every activity, so each call replaces the
	 * instance that unregisterHomeKeyReceiver later removes; unregistering has to use the context
	 * that registered it.
	 */
	public void registerHomeKeyReceiver(Context context) {
		homeKeyReceiver = new HomeKeyReceiver();
		context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void unregisterHomeKeyReceiver(Context context) {
		if (null != homeKeyReceiver) {
			context.unregisterReceiver(homeKeyReceiver);
		}
	}

	/**
	 * Static, so it holds no activity reference; it dismisses whichever dialog it is attached to.
	 */
	static class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
