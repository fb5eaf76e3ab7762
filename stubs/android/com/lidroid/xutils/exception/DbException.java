// Small working replacement of xUtils 2's DbException: thrown by DbUtils when SQL or bean access fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
