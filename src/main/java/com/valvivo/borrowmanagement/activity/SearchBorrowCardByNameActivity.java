/*
 * Looks up students matching the "student_name" extra with BorrowApi.searchReportNum once, in
 * onCreate, and lists them with PublicAdapter under the "bmReportNumSearch_adapter" key. Tapping a
 * row opens StudentInfoActivity with that student's name, class name, card number and book count.
 * The loading view hides on any reply. A failed reply shows an error toast and the fail-load
 * layout instead of the list.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.valvivo.borrowmanagement.bean.Student;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class SearchBorrowCardByNameActivity extends BaseActivity implements PublicAdapter.AdapterOnclick {

    @ViewInject(R.id.student_info_list)
    ListView studentListView;
    @ViewInject(R.id.public_loading)
    RelativeLayout loadingLayout;
    @ViewInject(R.id.public_failload_ll)
    LinearLayout failLoadLayout;

    /**
     * Indexed by row position in adapterCallback, so it must be the list handed to the adapter.
     */
    private List<Student> students;
    private Account account;
    private PublicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_borrowcard_byname);
        ViewUtils.inject(this);
        account = AccountUtil.getAccount();
        searchStudents();
    }

    private void searchStudents() {
        // getExtras must be non-null here; SearchBorrowCardActivity always puts "student_name"
        // before starting this screen.
        BorrowApi.getInstance().searchReportNum(account.getKid(), getIntent().getExtras().getString("student_name"), new ActionCallback() {

            @Override
            public void onResult(int resultCode, String resultMessage, Object data) {
                students = new ArrayList<Student>();
                loadingLayout.setVisibility(View.GONE);
                if (resultCode == 0) {
                    students = (List<Student>) data;

                    // No match still sets up an empty adapter after the toast, so the list shows
                    // no rows.
                    if (students.size() == 0) {
                        showToast("查询不到用户");
                    }
                    setupAdapter();
                } else {
                    showToast(ErrorMessages.getErrorMessage("borrowmanagement/bmReportNumSearch", resultCode));
                    failLoadLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick({ R.id.public_header_left_btn_info })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.public_header_left_btn_info:
            finish();
            break;

        default:
            break;
        }
    }

    private void setupAdapter() {
        adapter = new PublicAdapter<Student>(this, students, "bmReportNumSearch_adapter");
        adapter.setListener(this);
        studentListView.setAdapter(adapter);
    }

    /**
     * The view id is ignored, so a tap on any clickable view in a row opens the same student.
     */
    @Override
    public void adapterCallback(int id, int position) {
        Intent intent = new Intent(this, StudentInfoActivity.class);
        intent.putExtra("student_name", students.get(position).getName());
        intent.putExtra("class_name", students.get(position).getCname());
        intent.putExtra("student_cardNum", students.get(position).getNum());
        // StudentInfoActivity reads these back as strings, except the book count, which it reads
        // with getInt.
        intent.putExtra("student_bookCnt", students.get(position).getBookcnt());
        startActivity(intent);

    }
}
