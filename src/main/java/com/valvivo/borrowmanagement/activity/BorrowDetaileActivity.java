/*
 * Shows the borrow records of one user. onCreate registers a connectivity receiver and reads the
 * class name, user name, card number and user id from the intent extras. Each onResume calls
 * getBorrowRecords with the user id. On success the details list is replaced and a new adapter is
 * built over it. On failure a toast is shown and the loading view is swapped for the failure view.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.adapter.PublicAdapter;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.BorrowDetaileInfo;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 借阅明细
 */
public class BorrowDetaileActivity extends BaseActivity {
	/**
	 * The list of this screen, replaced on each successful load.
	 */
	private List<BorrowDetaileInfo> details = new ArrayList<>();
	/**
	 * Bound by ViewUtils.inject in onCreate, before initHeader uses them.
	 */
	@ViewInject(R.id.public_header_title)
	TextView headerTitleTv;
	@ViewInject(R.id.public_header_left_btn)
	ImageView headerLeftBtn;
	@ViewInject(R.id.network_listener_ll)
	RelativeLayout networkListenerLayout;
	@ViewInject(R.id.network_listener_tv)
	TextView networkListenerTv;
	@ViewInject(R.id.public_loading)
	RelativeLayout loadingLayout;
	@ViewInject(R.id.public_loading_ll)
	LinearLayout loadingLl;
	@ViewInject(R.id.public_failload_ll)
	LinearLayout failLoadLl;
	@ViewInject(R.id.borrowdetaile_listview)
	ListView detailListView;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private NetWorkStateReceive netWorkStateReceiver;//网络监听广播接收器
	private String className;
	private String userName;
	private String cardNumber;
	/**
	 * A String, because BorrowCardInfoActivity puts "userid" as a String and this screen reads it
	 * with getStringExtra.
	 */
	private String userId;
	
	private PublicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("BorrowDetaileActivity", "onCreate()");
		setContentView(R.layout.activity_borrowdetaile);
		ViewUtils.inject(this);
		
		netWorkStateReceiver = new NetWorkStateReceive();
        IntentFilter filters = new IntentFilter();  
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
        registerReceiver(netWorkStateReceiver, filters);
		
		className = getIntent().getStringExtra("classname");
		userName = getIntent().getStringExtra("username");
		cardNumber = getIntent().getStringExtra("cardnumber");
		userId = getIntent().getStringExtra("userid");
		
		initHeader();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes to the front.
		loadDetails();
	}
	public void loadDetails() {
		BorrowApi.getInstance().getBorrowRecords(userId, new ActionCallback() {

			@Override
			public void onResult(int errorcode, String message, Object intentObj) {
				if (errorcode == 0) {
					loadingLayout.setVisibility(View.GONE);
					// Empties the old list object, and tells its adapter, before the field is pointed
					// at the response.
					if (details != null) details.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					// The reply object is cast directly to the record list.
					details = (List<BorrowDetaileInfo>) intentObj;
					
					// A null reply returns here, after the loading layout is already hidden, and
					// leaves the previous adapter over its emptied list.
					if (details == null) {
						AppLog.log("BorrowDetaileActivity", "getBorrowDetaileInfo success, but borrowDetaileInfo is null");
						return;
					}
					setupAdapter();
				} else {
					showToast(ErrorMessages.getErrorMessage("/borrowmanagement/bm_getrecord", errorcode));
					// Only the inner loading view is hidden here, so the outer loading layout
					// stays visible to hold the failure view.
					loadingLl.setVisibility(View.GONE);
					failLoadLl.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setupAdapter() {
		// No listener is set, so rows on this screen send no callbacks.
		adapter = new PublicAdapter<BorrowDetaileInfo>(BorrowDetaileActivity.this, details, "borrowDetaileInfo_adapter");
		detailListView.setAdapter(adapter);
	}
	
	private void initHeader() {
		headerTitleTv.setText("借阅明细");
		// The back button is wired in code here, not with an OnClick annotation.
		headerLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerLeftBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the network banner when no active network is available and hides it otherwise.
	 */
	public class NetWorkStateReceive extends BroadcastReceiver {
		
		private ConnectivityManager connectivityManager;
        private NetworkInfo info;
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	 String action = intent.getAction();  
             if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {  
            	 connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                 info = connectivityManager.getActiveNetworkInfo();  
                 if(info != null && info.isAvailable()) {  
                	 networkListenerLayout.setVisibility(View.GONE);
                 } else { 
                	 networkListenerLayout.setVisibility(View.VISIBLE);
                	 networkListenerTv.setText("网络不可用，请检查您的网络设置。");
                 }
             }  
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(netWorkStateReceiver);
	}

}
