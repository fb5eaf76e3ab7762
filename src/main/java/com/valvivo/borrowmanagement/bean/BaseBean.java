/*
 * Serializable base holding only a private int id, with no accessors here.
 */
package com.valvivo.borrowmanagement.bean;

import java.io.Serializable;

/**
 * The row id that the database keeps for a stored bean.
 */
public class BaseBean implements Serializable {

    private int id;
}
