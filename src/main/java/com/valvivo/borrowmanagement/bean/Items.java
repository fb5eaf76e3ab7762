/*
 * Read-only list row; PublicAdapter's "fetchnum" rows show nickname and hide item_view when lines
 * is true.
 */
package com.valvivo.borrowmanagement.bean;

/**
 * A row of a plain list: its name and whether it draws its own dividing line.
 */
public class Items {

    private String nickname;
    private boolean lines;

    public String getNickname() {
        return nickname;
    }

    public boolean getLines() {
        return lines;
    }
}
