/*
 * Shows the four student extras passed by SearchBorrowCardByNameActivity. The borrow button
 * fetches the card's details with BorrowApi.getCardInfo. A successful reply stores the card and
 * book lists in the AppContext singleton and opens BorrowCardInfoActivity with only the card
 * number in its bundle, so that screen has to get the lists from AppContext.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.api.ActionCallback;
import com.valvivo.borrowmanagement.api.BorrowApi;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BorrowCardInfo;
import com.valvivo.borrowmanagement.bean.Card;
import com.valvivo.borrowmanagement.utils.AccountUtil;
import com.valvivo.borrowmanagement.utils.ErrorMessages;

import java.util.List;

public class StudentInfoActivity extends BaseActivity {

    @ViewInject(R.id.class_name)
    TextView classNameView;
    @ViewInject(R.id.student_name)
    TextView studentNameView;
    @ViewInject(R.id.borrowcard_card_num)
    TextView cardNumView;
    @ViewInject(R.id.borrowcard_borrow_num)
    TextView borrowNumView;

    private Account account;
    /**
     * Both lists are replaced on each successful card lookup and passed on through AppContext.
     */
    private List<Card> cards;
    private List<Book> books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_student_info);
        ViewUtils.inject(this);
        account = AccountUtil.getAccount();
        studentNameView.setText(getIntent().getExtras().getString("student_name"));
        classNameView.setText(getIntent().getExtras().getString("class_name"));
        cardNumView.setText(getIntent().getExtras().getString("student_cardNum"));
        // getInt gives 0 when the extra is missing; a count of 3 shows as "3本".
        borrowNumView.setText(getIntent().getExtras().getInt("student_bookCnt") + "本");
    }

    @OnClick({ R.id.public_header_left_btn_info, R.id.btn_borrowbooks })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.public_header_left_btn_info:
            finish();
            break;
        case R.id.btn_borrowbooks:
            // A child without a numeric card number gets a toast instead of a request. "0123" is
            // sent as 123.
            if (!getIntent().getExtras().getString("student_cardNum", "").matches("\\d+")) {
                showToast("借阅卡号输入错误");
                break;
            }
            // The API takes the parsed int, but the next screen receives the card number as the
            // original string.
            BorrowApi.getInstance().getCardInfo(account.getKid(), Integer.parseInt(getIntent().getExtras().getString("student_cardNum")), new ActionCallback() {

                @Override
                public void onResult(int resultCode, String message, Object data) {
                    if (resultCode == 0) {
                        BorrowCardInfo borrowCardInfo = (BorrowCardInfo) data;
                        // A code-0 reply with null data does nothing: no toast and no navigation.
                        if (borrowCardInfo != null) {
                            // The list from an earlier tap is emptied before the reference is
                            // replaced.
                            if (books != null) {
                                books.clear();
                            }
                            cards = borrowCardInfo.getCards();
                            books = borrowCardInfo.getBooks();
                            Intent intent = new Intent(StudentInfoActivity.this, BorrowCardInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_param_card_num", getIntent().getExtras().getString("student_cardNum"));
                            AppContext.getInstance().setBooks(books);
                            AppContext.getInstance().setCards(cards);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Failure text is looked up by endpoint key and result code; the screen
                        // stays open.
                        showToast(ErrorMessages.getErrorMessage("/borrowmanagement/bm_getcardinfo_v2", resultCode));
                    }
                }
            });
            break;
        default:
            break;
        }

    }

}
