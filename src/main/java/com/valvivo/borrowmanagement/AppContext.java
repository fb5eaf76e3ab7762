/*
 * Application subclass that keeps process-wide state: a static handle to itself set in onCreate,
 * the manifest version name, and the current account plus the last card and book lists. Other code
 * reads and replaces these through plain getters and setters. It also answers whether an active
 * network is connected.
 */
package com.valvivo.borrowmanagement;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.bean.Book;
import com.valvivo.borrowmanagement.bean.Card;

import java.util.List;

/**
 * The application: holds the logged-in account and the card and books last looked up.
 */
public class AppContext extends Application {

    private static AppContext instance;

    /**
     * The manifest's version name, set at start.
     */
    public static String versionName;

    private Account account;
    private List<Book> books;
    private List<Card> cards;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so static callers must not use it
        // before the application is created.
        instance = this;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry leaves an empty version name rather than null.
            versionName = "";
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
