/*
 * Read-only card record holding userid, cname, uname, the card number and recnt, exposed only
 * through getters; nothing in this type sets the fields.
 */
package com.valvivo.borrowmanagement.bean;

/**
 * A child's borrowing card; recnt is how many books it may hold.
 */
public class Card {

    private int userid;
    private String cname;
    private String uname;
    private String num;
    private int recnt;

    public int getUserid() {
        return userid;
    }

    public String getCname() {
        return cname;
    }

    public String getUname() {
        return uname;
    }

    public String getNum() {
        return num;
    }

    public int getRecnt() {
        return recnt;
    }
}
