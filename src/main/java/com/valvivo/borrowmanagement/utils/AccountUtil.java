/*
 * Holds the current account in a static field and offers hex digest helpers. getAccount fills that
 * field lazily: it reads the stored uid from preferences, looks up the matching row in the
 * database, and creates an empty Account if both fail, so it does not return null. setAccount
 * replaces the cached value directly, and later getAccount calls return it without touching
 * storage.
 */
package com.valvivo.borrowmanagement.utils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.db.DbHelper;
import com.valvivo.borrowmanagement.bean.Account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AccountUtil {

    private static Account account;

    /**
     * The argument must not be null, because the log line reads its user id.
     */
    public static void setAccount(Account account) {
        AccountUtil.account = account;
        AppLog.debug("Util", "setAccount, uid and kid is : " + account.getUserid() + "/" + account.getKid());
    }

    public static Account getAccount() {
        if(account == null) {
            int uid = PrefsHelper.getInstance(AppContext.getInstance()).getInt("uid", 0);
            AppLog.debug("Util", "mAccount is null uid of sp is : " + uid);
            // A uid of 0 is the default when nothing is stored and means there is no account to
            // look up.
            if(uid != 0) {
                DbUtils dbUtils = DbHelper.getDbUtils(AppContext.getInstance());
                try {
                    account = dbUtils
                            .findFirst(Selector.from(Account.class).where("userid", "=", uid));
                    if(account != null) {
                        AppLog.debug("Util", "get it from db, kid is : " + account.getKid());
                    }
                } catch (DbException e) {
                    // A database error is only printed; the code then falls through to the
                    // empty-Account fallback below.
                    e.printStackTrace();
                }
            }
            if(account == null) {
                AppLog.debug("Util", "mAccount is always null, and new Object ");
                account = new Account();
            }
        } else {
            AppLog.debug("Util", "mAccount is not null, return account uid / kid : " + account.getUserid() + "/" + account.getKid());
        }

        return account;
    }

    /**
     * Returns the SHA-1 digest as 40 lowercase hex characters, taking the string's bytes in the
     * platform default charset. If SHA-1 is unavailable, the result is an empty string.
     */
    public static String sha1(String src) {
        StringBuffer hexString = new StringBuffer();
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(src.getBytes());
            for (byte b : md.digest()) {
                String hex = Integer.toHexString(b & 0xff);
                // toHexString drops the leading zero, so byte 0x0a would give "a" without this
                // pad.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
        }catch (NoSuchAlgorithmException ex){
            return hexString.toString();
        }
        return hexString.toString();
    }

    /**
     * Null or empty input is returned as is; on any failure the original string comes back instead
     * of a digest.
     */
    public static String md5(String str){
        if(str==null || str.equals("")){
            return str;
        }
        String md5Str=str;

        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte btInput[] = md.digest(str.getBytes("UTF8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < btInput.length; i++)
            {
                // Each byte gives two hex digits from its high and low four bits: for 0xAB (171),
                // 171/16 = 10 gives 'a' and 171%16 = 11 gives 'b'.
                sb.append(hexDigits[(btInput[i] & 0xff)/16]);
                sb.append(hexDigits[(btInput[i] & 0xff)%16]);
            }
            md5Str = sb.toString();
        }catch (NoSuchAlgorithmException ex){
            return md5Str;
        }catch (Exception ex){
            return md5Str;
        }

        return md5Str;

    }
}
