/*
 * Serializable book record filled only through its constructor and read through getters; bookid
 * has no getter. PublicAdapter treats a null or empty ISBN as a card slot with no book in it.
 */
package com.valvivo.borrowmanagement.bean;

import java.io.Serializable;

/**
 * A book; on a borrowing card, ID is the loan record's id.
 */
public class Book implements Serializable {

    private int bookid;
    private String ISBN;
    private String title;
    private String author;
    private String cover;
    private String summary;
    private String price;
    private int ID;

    /**
     * Arguments are stored as given with no checks, and price stays text rather than a number.
     */
    public Book(int bookid, String ISBN, String title, String author, String cover, String summary, String price, int ID) {
        this.bookid = bookid;
        this.ISBN = ISBN;
        this.title = title;
        this.author = author;
        this.cover = cover;
        this.summary = summary;
        this.price = price;
        this.ID = ID;
    }

    public String getISBN() {
        return ISBN;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public String getSummary() {
        return summary;
    }

    public String getPrice() {
        return price;
    }

    public int getID() {
        return ID;
    }
}
