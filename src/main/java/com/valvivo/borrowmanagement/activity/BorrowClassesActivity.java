/*
 * Lists the students of one class, keeping either those with a card or those without one, and lets
 * the user open a student's borrow card or set one up. onCreate reads the class name, class id and
 * isEstablished mode from the intent. Each onResume calls getReportNumV2, keeps the students whose
 * isvip matches the mode, and rebuilds the adapter. Row buttons come back through adapterCallback.
 * btn_borrow fetches the card, puts cards and books into AppContext and starts
 * BorrowCardInfoActivity. btn_establish calls addProxyVip and shows a ResultDialog, and closing
 * that dialog finishes the screen.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.adapter.PublicAdapter;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BorrowCardInfo;
import com.valvivo.borrowmanagement.bean.Card;
import com.valvivo.borrowmanagement.bean.ClassesInfo;
import com.valvivo.borrowmanagement.bean.Student;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.ErrorMessages;
import com.valvivo.borrowmanagement.widget.ResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级学生列表
 *
 */

public class BorrowClassesActivity extends BaseActivity implements PublicAdapter.AdapterOnclick,ResultDialog.DialogCallback {
	
	/**
	 * Bound by ViewUtils.inject in onCreate.
	 */
	@ViewInject(R.id.network_listener_ll)
	RelativeLayout networkListenerLayout;
	@ViewInject(R.id.network_listener_tv)
	TextView networkListenerTv;
	@ViewInject(R.id.public_loading)
	RelativeLayout loadingLayout;
	
	@ViewInject(R.id.classes_info_list)
	ListView classesListView;
	@ViewInject(R.id.public_header_right_tv_info)
	TextView headerRightTv;
	@ViewInject(R.id.text_cardnum)
	TextView cardNumTv;
	@ViewInject(R.id.text_borrownum)
	TextView borrowNumTv;
	
	/**
	 * Only the header's back button is bound here; the row buttons are handled in adapterCallback.
	 */
	@OnClick({R.id.public_header_left_btn_info})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_header_left_btn_info:
			finish();
			break;
		}
	}
	
	private PublicAdapter adapter;
	private String className;
	private String classId;
	private Account account;
	/**
	 * Rebuilt from the filtered reply on every load; the positions passed to adapterCallback index
	 * into this list.
	 */
	private List<Student> students;
	/**
	 * Compared with "ESTABLISH" and "NONESTABLISH"; any other value leaves students empty after a
	 * load.
	 */
	private String isEstablished;
	private List<Card> cards;
	private List<Book> books;
	private NetWorkStateReceive netWorkStateReceiver;//网络监听广播接收器
	private List<ClassesInfo> classesInfos = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classes_borrowcard);
		ViewUtils.inject(this);
		
		netWorkStateReceiver = new NetWorkStateReceive();
		registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		account = AccountUtil.getAccount();
		// The class id drives the request in loadStudents, and the class name is shown in the
		// header's right text.
		className = getIntent().getExtras().getString("ClassName");
		classId = getIntent().getExtras().getString("class_id");
		isEstablished = getIntent().getExtras().getString("isEstablished");
		
		// In NONESTABLISH mode the card-number and borrow-count headings are hidden but still take
		// up their space.
		if (isEstablished.equals("NONESTABLISH")) {
			cardNumTv.setVisibility(View.INVISIBLE);
			borrowNumTv.setVisibility(View.INVISIBLE);
		}
		headerRightTv.setText(className);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every return to this screen, such as coming back from
		// BorrowCardInfoActivity.
		loadStudents();
	}
	
	private void loadStudents(){
		BorrowApi.getInstance().getReportNumV2(classId, new ActionCallback() {

			@Override
			public void onResult(int errorcode, String message, Object intentObj) {
				// A new list is made for every reply, before the error code is checked.
				students = new ArrayList<>();
				List<Student> studentNumsAll = (List<Student>) intentObj;
				if(errorcode == 0){
					// Example: isvip values [1, 0, 1] keep rows 0 and 2 in ESTABLISH mode and only
					// row 1 in NONESTABLISH mode.
					if (isEstablished.equals("ESTABLISH")) {
						for (int i = 0; i < studentNumsAll.size(); i++) {
							if(studentNumsAll.get(i).getIsvip() == 1){
								students.add(studentNumsAll.get(i));
							}
						}
					} else if(isEstablished.equals("NONESTABLISH")){
						for (int i = 0; i < studentNumsAll.size(); i++) {
							if(studentNumsAll.get(i).getIsvip() == 0){
								students.add(studentNumsAll.get(i));
							}
						}
					}
					loadingLayout.setVisibility(View.GONE);
					setupAdapter();
				} else {
					loadingLayout.setVisibility(View.GONE);
					showToast(ErrorMessages.getErrorMessage("borrowmanagement/bmReportNumV2", errorcode));
				}
			}
		});
	}
	
	
	private void setupAdapter() {
		// A new adapter is created on each load rather than notifying the old one.
		adapter = new PublicAdapter<Student>(BorrowClassesActivity.this, students, "BmReportNum_adapter");
		adapter.setListener(BorrowClassesActivity.this);
		classesListView.setAdapter(adapter);
	}

	@Override
	public void adapterCallback(final int viewID, final int position) {
		// The loading indicator is dismissed in both the success and failure callbacks of the
		// borrow and establish requests.
		showLoading("正在跳转...");
		if (viewID == R.id.btn_borrow) {
			// The num string is parsed here, and the same string is passed on unchanged, so
			// BorrowCardInfoActivity parses it again and accepts it only with four characters.
			int cardNum = Integer.parseInt(students.get(position).getNum());
			BorrowApi.getInstance().getCardInfo(account.getKid(), cardNum, new ActionCallback() {
				
				@Override
				public void onResult(int errorcode, String message, Object intentObj) {
					if(errorcode == 0){
						dismissLoading();
						BorrowCardInfo borrowCardInfo = (BorrowCardInfo) intentObj;
						if (borrowCardInfo != null) {
							// Empties the list object from the previous reply before the field is
							// replaced.
							if (books != null) {
								books.clear();
							}
							cards = borrowCardInfo.getCards();
							books = borrowCardInfo.getBooks();
							
							Intent intent2BorrowcardInfoActivity = new Intent(BorrowClassesActivity.this, BorrowCardInfoActivity.class);
							Bundle bundles = new Bundle();
							bundles.putString("intent_param_card_num", students.get(position).getNum());
							// Handing off through AppContext gives BorrowCardInfoActivity its
							// first lists; initView reads them there.
							AppContext.getInstance().setBooks(books);
							AppContext.getInstance().setCards(cards);
							
							intent2BorrowcardInfoActivity.putExtras(bundles);
							startActivity(intent2BorrowcardInfoActivity);
						}
					} else {
						dismissLoading();
						showToast(ErrorMessages.getErrorMessage("/borrowmanagement/bm_getcardinfo_v2", errorcode));
					}
				}
			});
			
		} else if (viewID == R.id.btn_establish) {
			// The student's userid string is parsed to an int and sent with the account's userid.
			BorrowApi.getInstance().addProxyVip(Integer.parseInt(students.get(position).getUserid()), 2, account.getUserid(), new ActionCallback() {
				@Override
				public void onResult(int errorcode, String message, Object intentObj) {
					if(errorcode == 0){
						dismissLoading();
						// On success a result dialog is shown, and closing it finishes this screen
						// through onDialogDismissed.
						ResultDialog dialog = new ResultDialog(BorrowClassesActivity.this, 2, message);
						dialog.setDialogCallback(BorrowClassesActivity.this);
						dialog.showDialog();
						
					} else {
						dismissLoading();
						showToast(ErrorMessages.getErrorMessage("borrowmanagement/bmVipAdd", errorcode));
					}
				}
			});
		}
	}
	
	@Override
	public void onDialogDismissed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(netWorkStateReceiver);
	}
	
	/**
	 * Shows the network banner when no active network is available and hides it when one is.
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

}
