/*
 * Loads a per-class report for the account's kid from BorrowApi.getClassesReport over a fixed date
 * range on every onResume and lists it through PublicAdapter with the "bmReport_adapter" key. Each
 * row has two counters; tapping one opens BorrowClassesActivity for that class with "ESTABLISH" or
 * "NONESTABLISH". The search box passes a typed name to SearchBorrowCardByNameActivity, which does
 * the actual lookup. Views are bound by ViewUtils.inject from the @ViewInject ids, and clicks by
 * @OnClick.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.adapter.PublicAdapter;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.BorrowCardNum;
import com.valvivo.borrowmanagement.bean.ClassesInfo;
import com.valvivo.borrowmanagement.bean.Student;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/*
 * 借阅管理-查询借阅证
 */
public class SearchBorrowCardActivity extends BaseActivity implements PublicAdapter.AdapterOnclick {

    /**
     * These fields are filled by ViewUtils.inject, so they stay null until onCreate has called it
     * after setContentView.
     */
    @ViewInject(R.id.search_edittext)
    EditText searchEditText;
    @ViewInject(R.id.borrowcard_num_list)
    ListView borrowCardListView;
    @ViewInject(R.id.public_loading)
    RelativeLayout loadingLayout;
    @ViewInject(R.id.public_loading_ll)
    LinearLayout loadingContainer;

    /**
     * Replaced on each reply. adapterCallback indexes it by row position, so it has to be the same
     * list the adapter shows.
     */
    private List<ClassesInfo> classes;
    private Account account;
    private PublicAdapter adapter;
    private List<BorrowCardNum> borrowCardNums = new ArrayList<BorrowCardNum>();
    private static List<Student> students = new ArrayList<Student>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_borrowcard);
        ViewUtils.inject(this);
        // The loading container is visible until the first report reply hides the loading layout.
        loadingContainer.setVisibility(View.VISIBLE);
        account = AccountUtil.getAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the counts each time the user comes back from a class
        // screen.
        loadClasses();
    }

    private void loadClasses() {
        BorrowApi.getInstance().getClassesReport(account.getKid(), "2015-9-25", "2100-11-1", new ActionCallback() {

            @Override
            public void onResult(int resultCode, String resultMessage, Object data) {
                // classes starts as an empty list on every reply and is replaced only when the
                // code is 0.
                classes = new ArrayList<ClassesInfo>();
                if (resultCode == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    // Unchecked cast: the callback data is taken to be a list of ClassesInfo.
                    classes = (List<ClassesInfo>) data;
                    // An empty list still builds a new adapter, so the list view is cleared as
                    // well as a toast being shown.
                    if (classes.size() == 0) {
                        showToast("当前没有用户");
                    }
                    setupAdapter();
                } else {
                    showToast(ErrorMessages.getErrorMessage("borrowmanagement/bmReportV2", resultCode));
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({ R.id.public_header_left_btn_info, R.id.btn_delete, R.id.btn_search })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.public_header_left_btn_info:
            finish();
            break;

        case R.id.btn_delete:
            // Clearing the text also restores the hint that asks for the child's name.
            searchEditText.setText("");
            searchEditText.setHint("请输入小朋友姓名");
            break;

        case R.id.btn_search:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null, in which case there is no keyboard window to hide.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Only zero length is rejected here; text made only of spaces is still sent on.
            if (searchEditText.getText().length() != 0) {
                Intent intent = new Intent(SearchBorrowCardActivity.this, SearchBorrowCardByNameActivity.class);
                intent.putExtra("student_name", searchEditText.getText().toString());
                startActivity(intent);
            } else {
                showToast("请输入小朋友姓名");
            }
            break;
        }
    }

    /**
     * A new adapter is built for each successful load instead of refreshing the old one.
     */
    private void setupAdapter() {
        adapter = new PublicAdapter<ClassesInfo>(this, classes, "bmReport_adapter");
        adapter.setListener(this);
        borrowCardListView.setAdapter(adapter);

    }

    @Override
    public void adapterCallback(int id, int position) {
        if (id == R.id.establish_num) {
            Intent intent = new Intent(this, BorrowClassesActivity.class);
            intent.putExtra("ClassName", classes.get(position).getCname());
            intent.putExtra("class_id", classes.get(position).getCid());
            intent.putExtra("isEstablished", "ESTABLISH");
            startActivity(intent);
        } else if (id == R.id.nonestablish_num) {
            Intent intent = new Intent(this, BorrowClassesActivity.class);
            intent.putExtra("ClassName", classes.get(position).getCname());
            intent.putExtra("class_id", classes.get(position).getCid());
            intent.putExtra("isEstablished", "NONESTABLISH");
            startActivity(intent);
        }
    }
}
