/*
 * Shows one borrow card's class, student name and book slots, and opens the scan screen to borrow
 * or return a book. onCreate registers a connectivity receiver, then takes the card number from
 * the intent and the starting cards and books from AppContext. Each onResume asks BorrowApi for
 * the card with the account's kid. A successful reply replaces both lists, pads books with empty
 * slots up to the first card's recnt, and rebuilds the list adapter. Row taps come back through
 * adapterCallback, and the header's right text opens BorrowDetaileActivity for the first card.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.MainActivity;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.adapter.PublicAdapter;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BorrowCardInfo;
import com.valvivo.borrowmanagement.bean.Card;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.AppLog;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.List;

/**
 * 借阅卡信息界面
 */
public class BorrowCardInfoActivity extends BaseActivity implements PublicAdapter.AdapterOnclick {
	/**
	 * Each view is bound by ViewUtils.inject in onCreate and stays null until then, so initView
	 * has to run after that call.
	 */
	@ViewInject(R.id.public_header_title_info)
	TextView headerTitleTv;
	@ViewInject(R.id.public_header_left_btn_info)
	ImageView headerLeftBtn;
	@ViewInject(R.id.public_header_right_tv_info)
	TextView headerRightTv;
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
	@ViewInject(R.id.borrowcard_classname)
	TextView classNameTv;
	@ViewInject(R.id.borrowcard_selfname)
	TextView selfNameTv;
	@ViewInject(R.id.borrowcard_cardnumber)
	TextView cardNumberTv;
	@ViewInject(R.id.borrowcard_book_listview)
	ListView bookListView;

	/**
	 * Set in initView; its kid goes with the parsed card number to getCardInfo.
	 */
	private Account account;
	/**
	 * The raw string from the "intent_param_card_num" extra; loadBorrowCardInfo uses it only when
	 * it is exactly four characters long and parses to a non-zero int.
	 */
	private String cardNumber;
	
	private NetWorkStateReceive netWorkStateReceiver;//网络监听广播接收器
	
	/**
	 * Both start as the lists held in AppContext and are replaced on every successful load; of
	 * cards, only element 0 is ever read.
	 */
	private List<Card> cards;
	private List<Book> books;
	
	/**
	 * Stays null until refreshViews receives a non-empty book list.
	 */
	private PublicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("BorrowCardInfoActivity", "onCreate()");
		setContentView(R.layout.activity_borrowcard_info);
		ViewUtils.inject(this);
		
		netWorkStateReceiver = new NetWorkStateReceive();
        IntentFilter filters = new IntentFilter();  
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(netWorkStateReceiver, filters);
        
        initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.log("BorrowCardInfoActivity", "onResume()");
		// Loading here rather than in onCreate means the data is fetched again each time the
		// screen returns to the front, for example after NewCaptureActivity closes.
		loadBorrowCardInfo();
	}
	
	@Override
	public void adapterCallback(int type, int position) {
		// A position may point at a slot added by fillEmptyBooks, which has a null ISBN, so it
		// takes the borrow branch. Example: recnt 3 with one borrowed book gives rows 1 and 2 that
		// open borrow mode. The type argument is not read.
		if (books != null && books.get(position) != null && books.get(position).getISBN() != null && !books.get(position).getISBN().equals("")) {
			// 处理归还
			Intent intent2NextActivity = new Intent(BorrowCardInfoActivity.this,NewCaptureActivity.class);
			intent2NextActivity.putExtra("intent_stype", "intent_from_borrowcardinfo_returnbook");
			// Both modes pass the first card's userid, so cards must hold at least one entry when
			// a row is tapped.
			intent2NextActivity.putExtra("intent_param_userid",cards.get(0).getUserid());
			intent2NextActivity.putExtra("intent_param_isbn", books.get(position).getISBN());
			intent2NextActivity.putExtra("intent_param_bookname", books.get(position).getTitle());
			intent2NextActivity.putExtra("intent_param_id", books.get(position).getID());
			startActivity(intent2NextActivity);
		} else {
			// 处理借书
			Intent intent2NextActivity = new Intent(BorrowCardInfoActivity.this,NewCaptureActivity.class);
			intent2NextActivity.putExtra("intent_stype", "intent_from_borrowcardinfo_borrowbook");
			intent2NextActivity.putExtra("intent_param_userid",cards.get(0).getUserid());
			startActivity(intent2NextActivity);
		}
	}

	/**
	 * 获取借阅卡信息
	 */
	public void loadBorrowCardInfo() {
		// Example: "0123" gives 123. "12a4" throws, the exception is caught and 0 is kept. "123"
		// is never parsed. Each of these rejected cases, and "0000", ends at the zero check below.
		int cardNum = 0;
		if (cardNumber != null && cardNumber.length() == 4) {
			try {
				cardNum = Integer.parseInt(cardNumber);
			} catch (Exception e) {
				AppLog.log("BorrowCardInfoActivity", "cardnumber parseint exception ");
			}
		} else {
			AppLog.log("BorrowCardInfoActivity", "cardnumber is error : " + cardNum);
		}
		
		// A zero card number raises a toast and sends no request.
		if (cardNum == 0) {
			showToast("借阅卡号输入错误");
			return;
		}
		AppLog.log("BorrowCardInfoActivity", "begin to getBorrowCardinfo accout is : " + account + ";  kid is : " + account.getKid());
		BorrowApi.getInstance().getCardInfo(account.getKid(),cardNum,new ActionCallback(){
			@Override
			public void onResult(int errorcode, String message ,Object intentObj) {
				if (errorcode == 0) {
					// The right header text is hidden first and shown again only when the reply
					// holds at least one card.
					loadingLayout.setVisibility(View.GONE);
					headerRightTv.setVisibility(View.GONE);
					
					BorrowCardInfo borrowCardInfo = (BorrowCardInfo) intentObj;
					if (borrowCardInfo != null) {
						// The previous list is emptied, and its adapter told, before the field is
						// pointed at the response's list.
						if (books != null) {
							books.clear();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						cards = borrowCardInfo.getCards();
						books = borrowCardInfo.getBooks();
						
						// fillEmptyBooks, refreshViews and the 借阅明细 button read cards.get(0), so
						// they run only when at least one card came back.
						if (cards != null && cards.size() != 0) {
							headerRightTv.setVisibility(View.VISIBLE);
							fillEmptyBooks(books);
							refreshViews();
						}
					} else {
						AppLog.log("BorrowCardInfoActivity", "getBorrowCardinfo success, but borrowCardInfo is null");
					}
				} else {
					// The failure layout holds public_reload, and tapping it restores the loading
					// views and calls this method again.
					loadingLayout.setVisibility(View.GONE);
					loadingLl.setVisibility(View.GONE);
					failLoadLl.setVisibility(View.VISIBLE);
					showToast(ErrorMessages.getErrorMessage("/borrowmanagement/bm_getcardinfo_v2", errorcode));
				}
			}
		});
	}
	
	/**
	 * The adapter is replaced only for a non-empty book list, so an empty result leaves the
	 * previous adapter, over its emptied list.
	 */
	private void refreshViews() {
		// Reached only after the caller has checked that cards is non-empty.
		if (cards != null && cards.get(0) != null) {
			classNameTv.setText(cards.get(0).getCname());
			selfNameTv.setText(cards.get(0).getUname());
		}
		
		if (books != null && books.size() != 0) {
			// The new adapter wraps books after padding, so empty slots appear as rows.
			adapter = new PublicAdapter<Book>(BorrowCardInfoActivity.this,books,"borrowcardinfo_adapter");
			adapter.setListener(BorrowCardInfoActivity.this);
			bookListView.setAdapter(adapter);
		}
	}
	
	// 用空书目补齐到借阅卡可借数量
	private void fillEmptyBooks(List list) {
		if (list != null) {
			int listLenght = list.size();
			int maxLenght = cards.get(0).getRecnt();
			if (listLenght <= maxLenght) {
				int emptySlots = maxLenght - listLenght;
				for (int i = 0; i < emptySlots; i++) {
					// The placeholder's null ISBN is what makes adapterCallback treat its row as a
					// borrow slot.
					books.add(new Book(1, null, null, null, null, null, null, 0));
				}
			} else {
				AppLog.log("BorrowCardInfoActivity", "getBorrowCardinfo maxlenht error bookslenght / maxlenght : " + listLenght + "/" + maxLenght);
			}
		}
	}
	
	private void initView() {
		AppLog.log("BorrowCardInfoActivity", "initView");
		headerLeftBtn.setVisibility(View.VISIBLE);
		headerTitleTv.setText("借阅卡信息");
		headerTitleTv.setVisibility(View.VISIBLE);
		
		account = AccountUtil.getAccount();
		
		// Without extras, cardNumber stays null, the text view shows nothing, and
		// loadBorrowCardInfo rejects the number with a toast.
		Bundle bundles = getIntent().getExtras();
		if (bundles != null) {
			cardNumber = bundles.getString("intent_param_card_num");
		}
		cardNumberTv.setText(cardNumber);
		
		// These are the lists BorrowClassesActivity stores just before it starts this screen.
		cards = AppContext.getInstance().getCards();
		books = AppContext.getInstance().getBooks();
	}
	
	@OnClick({R.id.public_header_left_btn_info, R.id.public_reload, R.id.borrowcard_btn_next, R.id.public_header_right_tv_info})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.public_header_left_btn_info:
				finish();
				break;
			case R.id.public_header_right_tv_info:// 借阅明细
				Intent intent2NextActivity = new Intent(BorrowCardInfoActivity.this,BorrowDetaileActivity.class);
				// Converted to a String because BorrowDetaileActivity reads "userid" with
				// getStringExtra.
				intent2NextActivity.putExtra("userid", "" + cards.get(0).getUserid());
				intent2NextActivity.putExtra("classname", cards.get(0).getCname());
				intent2NextActivity.putExtra("username", cards.get(0).getUname());
				intent2NextActivity.putExtra("cardnumber", cards.get(0).getNum());
				
				AppLog.log("BorrowCardInfoActivity", "begin to BorrowDetaileActivity and putextra : " + "userid : " + cards.get(0).getUserid() + " , cname : " + cards.get(0).getCname() + " , name : " + cards.get(0).getUname() + " , number : " + cards.get(0).getNum());
				startActivity(intent2NextActivity);
				break;
			case R.id.public_reload:     //处理重新加载
				failLoadLl.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadingLl.setVisibility(View.VISIBLE);
				loadBorrowCardInfo();
				break;
			case R.id.borrowcard_btn_next:// 下一个学生
				// Goes back to MainActivity and finishes this screen so that it does not stay on
				// the back stack.
				startActivity(new Intent(BorrowCardInfoActivity.this, MainActivity.class));
				finish();
				break;
			}
	}
	
	/**
	 * An inner, non-static receiver, so it can reach this activity's banner views. It shows the
	 * banner when there is no active available network and hides it otherwise.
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
		// Must match the registerReceiver call in onCreate.
		unregisterReceiver(netWorkStateReceiver);
	}
}
