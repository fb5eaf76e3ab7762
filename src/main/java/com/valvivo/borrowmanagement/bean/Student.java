/*
 * Read-only student record that PublicAdapter binds: name, cname, num and bookcnt become row text,
 * and isvip chooses between the borrow button (1) and the establish button (0).
 */
package com.valvivo.borrowmanagement.bean;

/**
 * A child of a class; isvip 1 means the borrowing card is in service.
 */
public class Student {

    private String userid;
    private String name;
    private String cname;
    private String num;
    private int bookcnt;
    private int isvip;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }

    public String getNum() {
        return num;
    }

    public int getBookcnt() {
        return bookcnt;
    }

    public int getIsvip() {
        return isvip;
    }
}
