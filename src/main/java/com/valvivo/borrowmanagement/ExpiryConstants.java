/*
 * Expiry time in epoch seconds, fixed once at class load.
 */
package com.valvivo.borrowmanagement;

public class ExpiryConstants {
    // 当前时间(秒)加上50000秒, 大约14个小时
    public static final long expiryTime = System.currentTimeMillis() / 1000 + 50000; 
}
