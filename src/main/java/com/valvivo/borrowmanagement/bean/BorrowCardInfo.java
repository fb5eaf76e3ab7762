/*
 * Holder for a list of cards and a list of books, read only through getters; either list may be
 * null.
 */
package com.valvivo.borrowmanagement.bean;

import java.util.List;

/**
 * A borrowing card with the books out on it.
 */
public class BorrowCardInfo {

    private List<Card> cards;
    private List<Book> books;

    public List<Card> getCards() {
        return cards;
    }

    public List<Book> getBooks() {
        return books;
    }
}
