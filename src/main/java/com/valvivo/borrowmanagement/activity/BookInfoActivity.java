/*
 * Shows one book passed in the launching intent as the serializable extra "book": cover through
 * the ImageLoader, title, author, price and an indented summary. After the first layout a handler
 * message collapses the summary to three lines when it runs longer, and the spread and contract
 * labels then switch between the full and the three-line view. The subscribe button opens the
 * borrow card screen.
 */
package com.valvivo.borrowmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.utils.ImageOptions;

public class BookInfoActivity extends BaseActivity {

    @ViewInject(R.id.book_cover)
    ImageView coverImage;
    @ViewInject(R.id.book_name)
    TextView nameText;
    @ViewInject(R.id.book_author)
    TextView authorText;
    @ViewInject(R.id.book_introduct)
    TextView introText;
    @ViewInject(R.id.spread)
    TextView spreadText;
    @ViewInject(R.id.contract)
    TextView contractText;
    @ViewInject(R.id.book_price)
    TextView priceText;

    @OnClick({R.id.spread, R.id.contract, R.id.btn_subscribe})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.spread:
                // Integer.MAX_VALUE lifts the line limit and a null ellipsize drops the ellipsis,
                // so the whole summary shows.
                introText.setMaxLines(Integer.MAX_VALUE);
                introText.setEllipsize(null);
                spreadText.setVisibility(View.GONE);
                contractText.setVisibility(View.VISIBLE);
                break;
            case R.id.contract:
                introText.setMaxLines(3);
                // valueOf("END") yields TruncateAt.END, so the third line ends with an ellipsis.
                introText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                spreadText.setVisibility(View.VISIBLE);
                contractText.setVisibility(View.GONE);
                break;
            case R.id.btn_subscribe:
                Intent intent = new Intent(this, BorrowCardInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        ViewUtils.inject(this);
        // The extra must be present, as its fields are read right away with no null check.
        Book book = (Book)getIntent().getSerializableExtra("book");
        imageLoader.displayImage(book.getCover(), coverImage, ImageOptions.getDisplayOptions());
        nameText.setText(book.getTitle());
        authorText.setText(book.getAuthor());
        // The two leading full-width spaces indent the first line.
        introText.setText("　　"+book.getSummary());
        priceText.setText(book.getPrice());
        // An empty summary is replaced by the title so the text area is not left blank.
        if (book.getSummary().isEmpty())
            introText.setText("　　"+book.getTitle());
        // getLineCount is 0 until the TextView has been laid out; posting to the view's queue
        // defers the check until after layout.
        introText.post(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(0x00);
            }
        });
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x00: {
                    showToast(introText.getLineCount() + "");
                    // For example a summary laid out in 5 lines is cut to 3 with an ellipsis and
                    // the spread label appears; 3 lines or fewer are left as the layout set them.
                    if (introText.getLineCount() > 3) {
                        introText.setMaxLines(3);
                        introText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        spreadText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
}
