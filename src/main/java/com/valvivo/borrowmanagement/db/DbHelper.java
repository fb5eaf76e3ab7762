/*
 * Keeps one xUtils DbUtils in a static field, bound to a database named by the prefix
 * borrowmanagement_ plus the signed-in account's kid. getDbUtils opens it lazily and falls back to
 * the default database when no kid is known; updateAccountInfo reopens it when the kid changes and
 * replaces the account row with the same userid. Both open with version 1 and a listener that runs
 * upgradeDb, which adds the kname column when columnExists finds it absent.
 */
package com.valvivo.borrowmanagement.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.bean.Account;
import com.valvivo.borrowmanagement.utils.AppLog;

public class DbHelper {

	private static DbUtils dbUtils = null;
	/**
	 * Public and rewritten as databases switch: getDbUtils appends the kid to whatever it holds,
	 * and updateAccountInfo first resets it to the bare prefix.
	 */
	public static String dbName = "borrowmanagement_";

	/**
	 * Synchronized so threads cannot race to create the cached instance. A null account or any
	 * exception while opening is caught and logged, and like a kid of 0 it leaves
	 * DbUtils.create(context), the default database, as the result. For example kid 42 opens
	 * borrowmanagement_42.
	 */
	public static synchronized DbUtils getDbUtils(Context context) {
		Account account = AppContext.getInstance().getAccount();
		// 初始化sql
		try {

			if(account.getKid() != 0){
				if (dbUtils == null) {
					dbName =  dbName + account.getKid();
					dbUtils = DbUtils.create(AppContext.getInstance(), dbName,
							1, new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils db, int oldVersion,
											  int newVersion) {
							if(newVersion > oldVersion)
								upgradeDb(db, newVersion, oldVersion);
						}
					});
					// dbUtils is already assigned here, so the nested getDbUtils call inside
					// createAccountTable returns it instead of opening again; the lock is
					// reentrant for the same thread.
					createAccountTable();
				}
			}else{

				AppLog.log("DbHelper", "create database fail because kid is 0");
			}
		} catch (Exception e) {

			AppLog.log("DbHelper", "create database fail because Exception");
		}
		
		if(dbUtils == null){
			dbUtils = DbUtils.create(context);
		}

		return dbUtils;
	}

	/**********************
	 * 建立个人用户信息数据表
	 **********************/
	public static void createAccountTable() {
		try {
			getDbUtils(AppContext.getInstance()).createTableIfNotExist(Account.class);
	
		} catch (DbException e) {
			e.printStackTrace();
			AppLog.log("DbHelper", "initSql fail because Exception");
		}
	}

	/**********************
	 * 数据库字段升级
	 **********************/
	public static void upgradeDb(DbUtils db, int newVersion, int oldVersion) {
		
		AppLog.log("DbHelper", "updateDb is start , update new field");
		try {
			// The column is added only to an existing Account table that lacks it, so a repeated
			// upgrade does not fail on a duplicate column.
			if(db.tableIsExist(Account.class)){
				if(!columnExists(db.getDatabase(), "Account", "kname")){
					db.getDatabase().execSQL("ALTER TABLE Account ADD COLUMN kname text;");
					AppLog.log("DbHelper", "updateDb the new field Account/kname");
				}
			}
			// The new version is stored only after the column step succeeds; either caught
			// exception skips it.
			db.getDatabase().setVersion(newVersion);
			AppLog.log("DbHelper", "updateDb complete, set flag true");			
		} catch (DbException e) {
			e.printStackTrace();
			AppLog.log("DbHelper", "updateDb the new field DbException");
		} catch (SQLException e) {
			e.printStackTrace();
			AppLog.log("DbHelper", "updateDb the new field SQLException");
		}
	}
	
	private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
 
        try {
            // 只查询表结构，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex gives -1 for a name the table lacks.
            result = (null != cursor && -1 != cursor.getColumnIndex(columnName));
 
        } catch (Exception e) {
            // 查询失败时视为字段不存在
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
 
        return result;
    }
	
	
	/*********************
     * 保存用户信息
     **********************/
    public static void updateAccountInfo(Account account){
        try {
        	
        	// Closes the cached instance if it is not the database of this account's kid, then
        	// reopens it with the kid appended to the prefix.
        	if(dbUtils!=null && !dbUtils.getDaoConfig().getDbName().equals("borrowmanagement_" + account.getKid())){
        		dbUtils.close();
        		dbUtils = null;
        		dbName = "borrowmanagement_";
        	}
        	if(dbUtils == null){
        		dbName =  dbName + account.getKid();
        		dbUtils = DbUtils.create(AppContext.getInstance(), dbName,
						1, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {
						if(newVersion > oldVersion)
							upgradeDb(db, newVersion, oldVersion);
					}
				});
        	}
        	// Rows are matched by userid, not kid; the first match is deleted and the given
        	// account saved, so the stored row takes all its values from the argument.
        	Account findaccount = dbUtils.findFirst(Selector.from(Account.class).where("userid", "==", account.getUserid()));
        	if(findaccount == null){
        		AppLog.log("DbHelper", "updateAccountInfo account is: " + account);
        		dbUtils.save(account);
        	}else{
        		dbUtils.delete(findaccount);
				AppLog.log("DbHelper", "updateAccountInfo,delete findaccount ok");
        		dbUtils.save(account);
				AppLog.log("DbHelper", "updateAccountInfo,save account ok");
        	}
            
        } catch (DbException e) {
        	AppLog.log("DbHelper", "updateAccountInfo Exception e: " + e.getMessage());
        }
    }

}
