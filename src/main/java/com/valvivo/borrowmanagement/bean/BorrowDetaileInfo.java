/*
 * One borrowing history entry as returned by getBorrowRecords. Gson fills it by field name, and
 * xUtils maps it to the BorrowDetaileInfo table.
 */
package com.valvivo.borrowmanagement.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "BorrowDetaileInfo")
public class BorrowDetaileInfo extends BaseBean implements Serializable {
    @Column(column = "adddate")
    private String adddate;

    @Column(column = "ID")
    private int ID;

    @Column(column = "bookid")
    private int bookid;

    @Column(column = "ISBN")
    private String ISBN;

    @Column(column = "title")
    private String title;

    @Column(column = "operation")
    private String operation;

    /**
     * remark has no getter or setter. Gson still fills it by reflection, but nothing in this class
     * exposes it.
     */
    @Column(column = "remark")
    private String remark;

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAdddate() {
        return adddate;
    }

    public int getID() {
        return ID;
    }

    public int getBookid() {
        return bookid;
    }

    public String getISBN() {
        return ISBN;
    }

    public String getTitle() {
        return title;
    }

    public String getOperation() {
        return operation;
    }
}
