/*
 * Single list adapter whose row layout and binding are chosen by a type string fixed at
 * construction. BaseItemAdapter calls createView for each row, which hands off to buildView.
 * buildView inflates the type's layout when there is no view to reuse, looks up child views
 * through ViewHolderHelper, casts the item at the position to the bean that type expects and fills
 * the views. Tappable child views report back through the AdapterOnclick listener with the view's
 * id and the row position, so the listener must be set before rows are bound.
 */
package com.valvivo.borrowmanagement.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvivo.borrowmanagement.R;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.BorrowDetaileInfo;
import com.valvivo.borrowmanagement.bean.ClassesInfo;
import com.valvivo.borrowmanagement.bean.Items;
import com.valvivo.borrowmanagement.bean.Student;
import com.valvivo.borrowmanagement.utils.ImageOptions;
import com.valvivo.borrowmanagement.widget.PercentLinearLayout;
import com.valvivo.borrowmanagement.widget.PercentRelativeLayout;

import java.util.List;

/**
 * 通用adapter,处理所有的简单布局
 * @param <E>
 */
public class PublicAdapter<E> extends BaseItemAdapter{

    /**
     * Image options picked once in the constructor from type; nothing here reads them, so
     * subclasses or callers use them.
     */
    public DisplayImageOptions displayOptions;
    /**
     * Case-sensitive key; a string that matches none of the branches in buildView binds nothing.
     */
    String type;
    /**
     * Null until setListener is called; while null, setItemClickListener attaches nothing.
     */
    AdapterOnclick listener;
    /**
     * type selects both the row layout and the binding in buildView and is compared with equals,
     * so it must not be null.
     */
    public PublicAdapter(Context context, List<E> list,String type )
    {
        super(context,list);
        this.type=type;
        // "fetchnum" uses its own options getter, though ImageOptions returns the same object for
        // both.
        if(type.equals("fetchnum")) {
            displayOptions = ImageOptions.getFetchNumOptions();
        }else{
            displayOptions = ImageOptions.getDefaultOptions();
        }
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        // The stored type is passed on, so each instance renders only one kind of row.
        return buildView(position,view,parent,type);
    }

    //定义点击事件接口
    public interface AdapterOnclick{
        /**
         * id is the tapped view's resource id and location the row position, so one callback can
         * tell apart several buttons in a row.
         */
        public void adapterCallback(int id,int location);
    }

    //设定监听器的方法
    public void setListener(AdapterOnclick listener){
        // Rows bound before this call get no click handlers until they are bound again, for
        // example after notifyDataSetChanged.
        this.listener=listener;
    }

    //为控件添加点击事件,回调到监听器
    public void setItemClickListener(final View target,final int position){
        // With no listener, any click handler the target already had stays in place.
        if(listener != null){
            // A fresh handler replaces the old one on each bind, so a recycled view reports its
            // current position, not the one it first showed.
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.adapterCallback(target.getId(), position);
                }
            });
        }
    }

        /**
         * Each instance handles one type, so every recycled convertView already has that type's
         * layout and is only inflated when null.
         */
        public View buildView(int position, View convertView, ViewGroup parent,String type)
    {
        // Branches compare the whole type string, so "bmReport_adapter" and "BmReportNum_adapter"
        // are different types and pick different layouts.
        if(type.equals("fetchnum")){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_public_contain_group, null);
            }
            // tv_main1 is the only tappable view in this row; view and longview are the dividers
            // whose visibility follows getLines below.
            TextView tv_main1 = ViewHolderHelper.findView(convertView, R.id.item_main_title);
            View view=ViewHolderHelper.findView(convertView, R.id.item_view);
            View longview=ViewHolderHelper.findView(convertView, R.id.item_longview);
            setItemClickListener(tv_main1,position);
            // The cast fixes the list's element type for this branch: a list holding anything but
            // Items throws ClassCastException here.
            Items items=(Items)getItem(position);
            if(items!=null){
                tv_main1.setText(items.getNickname());
                // Visibility is reset first because the row may be recycled; in the end longview
                // is always GONE and view shows only when getLines is false.
                view.setVisibility(View.VISIBLE);
                longview.setVisibility(View.GONE);
                if(items.getLines()){
                    longview.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }else{
                    longview.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }

        }else if(type.equals("borrowcardinfo_adapter")){
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_public_contain_group,null);
            }
            PercentRelativeLayout item_right=ViewHolderHelper.findView(convertView, R.id.item_returnbook_ll);
            PercentLinearLayout item_left=ViewHolderHelper.findView(convertView, R.id.item_borrowbook_ll);
            TextView title = ViewHolderHelper.findView(convertView, R.id.item_main_title);
            // The item is used without a null check, so the list must not hold null books for this
            // type.
            Book book=(Book)getItem(position);
            // A non-empty ISBN shows the return area with the title; otherwise only the borrow
            // area shows and the title is left as is.
            if(book.getISBN()!=null&&!book.getISBN().equals("")){
                item_right.setVisibility(View.VISIBLE);
                item_left.setVisibility(View.GONE);
                title.setText(book.getTitle());
            }else{
                item_right.setVisibility(View.GONE);
                item_left.setVisibility(View.VISIBLE);
            }
            // Both areas get the same position; the callback id says which one was tapped.
            setItemClickListener(item_right, position);
            // Both areas get handlers even when GONE, so whichever one is visible works after a
            // row switches from one case to the other.
            setItemClickListener(item_left, position);
        }else if(type.equals("borrowDetaileInfo_adapter")){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_public_book_list, null);
            }
            TextView left = ViewHolderHelper.findView(convertView, R.id.item_text_left);
            TextView middle=ViewHolderHelper.findView(convertView, R.id.item_text_middle);
            TextView right=ViewHolderHelper.findView(convertView, R.id.item_text_right);
            View view=ViewHolderHelper.findView(convertView, R.id.item_view);
            View longview=ViewHolderHelper.findView(convertView, R.id.item_longview);
            // A null item leaves the recycled row's texts as they were.
            BorrowDetaileInfo borrowDetaileInfo=(BorrowDetaileInfo)getItem(position);
            if(borrowDetaileInfo!=null){
                String time=borrowDetaileInfo.getAdddate();
                // Keeps the text before the first space after trimming, so "day time" shows as
                // "day"; null stays null.
                if(time!=null) {
                    // Trimming first stops a leading space from cutting the text down to an empty
                    // string; for example, " a b " becomes "a b" and then "a".
                    time = time.trim();
                    if (time.contains(" ")) {
                        time = time.substring(0, time.indexOf(" "));
                    }
                }
                left.setText(time);
                middle.setText(borrowDetaileInfo.getTitle());
                // The raw operation text fills the right column and also picks its colour below.
                right.setText(borrowDetaileInfo.getOperation());
                // Borrow, return and damage-report operations each get their own color; any other
                // value leaves the recycled text color unchanged.
                if("借书".equals(borrowDetaileInfo.getOperation())){
                    right.setTextColor(context.getResources().getColor(R.color.borrowdetaile_borrow_color));
                }else if("还书".equals(borrowDetaileInfo.getOperation())){
                    right.setTextColor(context.getResources().getColor(R.color.borrowdetaile_return_color));
                }else if("报损".equals(borrowDetaileInfo.getOperation())){
                    right.setTextColor(context.getResources().getColor(R.color.public_header_background));
                }

            }

        }else if(type.equals("bmReport_adapter")){
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_borrowcard_num,null);
            }
            TextView clsname=ViewHolderHelper.findView(convertView, R.id.class_name);
            TextView nonestablish=ViewHolderHelper.findView(convertView, R.id.nonestablish_num);
            TextView alreadyestablish=ViewHolderHelper.findView(convertView, R.id.establish_num);
            // noncnt fills the not-established column and sumcnt the established one; each
            // column's own callback id tells the listener which count was tapped.
            ClassesInfo classesInfo=(ClassesInfo)getItem(position);
            if(classesInfo!=null){
                clsname.setText(classesInfo.getCname());
                // Appending "" passes a String, so setText never reads the count as a resource id.
                nonestablish.setText(classesInfo.getNoncnt()+"");
                alreadyestablish.setText(classesInfo.getSumcnt()+"");
                setItemClickListener(alreadyestablish, position);
                setItemClickListener(nonestablish, position);
            }

        }else if(type.equals("BmReportNum_adapter")){
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_student_borrowcard_info,null);
            }
            TextView name=ViewHolderHelper.findView(convertView, R.id.borrowcard_student_name);
            TextView iscardnum=ViewHolderHelper.findView(convertView, R.id.borrowcard_card_num);
            TextView borrownum=ViewHolderHelper.findView(convertView, R.id.borrowcard_borrow_num);
            // bt_borrownum is for cards in service (isvip 1) and bt_notestablish for students
            // without one (isvip 0).
            Button bt_borrownum=ViewHolderHelper.findView(convertView, R.id.btn_borrow);
            Button bt_notestablish=ViewHolderHelper.findView(convertView, R.id.btn_establish);
            Student student=(Student)getItem(position);
            if(student!=null){
                name.setText(student.getName());
                // num is already a String, unlike bookcnt, an int that is turned into text on the
                // next line.
                iscardnum.setText(student.getNum());
                borrownum.setText(student.getBookcnt()+"");
                // Only 1 and 0 are handled; other values keep the recycled row's visibility.
                // INVISIBLE keeps the columns' space so rows stay aligned.
                if(student.getIsvip()==1){
                    bt_notestablish.setVisibility(View.GONE);
                    bt_borrownum.setVisibility(View.VISIBLE);
                    // 复用的行可能曾被隐藏
                    borrownum.setVisibility(View.VISIBLE);
                    iscardnum.setVisibility(View.VISIBLE);
                }else if(student.getIsvip()==0){
                    bt_notestablish.setVisibility(View.VISIBLE);
                    bt_borrownum.setVisibility(View.GONE);
                    borrownum.setVisibility(View.INVISIBLE);
                    iscardnum.setVisibility(View.INVISIBLE);
                }
                // Both buttons always get a listener; the GONE one simply cannot be tapped.
                setItemClickListener(bt_borrownum, position);
                setItemClickListener(bt_notestablish, position);

            }
        }else if(type.equals("bmReportNumSearch_adapter")){
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_borrowcard_num_byname,null);
            }
            TextView student_name=ViewHolderHelper.findView(convertView, R.id.student_name);
            TextView class_name=ViewHolderHelper.findView(convertView, R.id.class_name);
            Student student=(Student)getItem(position);
            if(student!=null){
                student_name.setText(student.getName());
                class_name.setText(student.getCname());
                // The whole row is clickable, so the callback id is the row root's id.
                setItemClickListener(convertView,position);
            }
        }else if(type.equals("me_adapter")){
            // This type only inflates its layout and binds no data.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_me_main1,null);
            }
        }

        // A type that matches no branch returns convertView untouched, which is null for a row
        // that has never been built.
        return convertView;
    }

}
