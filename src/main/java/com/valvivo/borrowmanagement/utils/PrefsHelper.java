/*
 * Wraps a SharedPreferences file and caches one helper per file name in a static map. The name
 * lives in a static field, so passing a non-null name to getInstance replaces it for all later
 * calls, including those that pass none.
 */
package com.valvivo.borrowmanagement.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {

	private static String prefsName = "brrowmanagement_pref";

	private static Map<String, PrefsHelper> instances = new HashMap<String, PrefsHelper>();

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	private PrefsHelper(Context context, String prefsName) {
		// The file opened is named by the static field, which getInstance has already set, not by
		// the constructor argument.
		preferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
		editor = preferences.edit();
		
	}
	
	public static PrefsHelper getInstance(Context context){
		return getInstance(context, null);
	}

	public static PrefsHelper getInstance(Context context, String pref) {
		if(pref != null){
			prefsName = pref;
		}
		if (!instances.containsKey(prefsName)) {
			instances.put(prefsName, new PrefsHelper(context.getApplicationContext(), pref));
		}
		return instances.get(prefsName);
	}

	public String getString(String key, String defaultOnError) {
		return preferences.getString(key, defaultOnError);
	}
	
	public int getInt(String key, int defaultInt){
		return preferences.getInt(key, defaultInt);
	}
	
	/**
	 * commit writes synchronously before returning, and the helper is returned so calls can be
	 * chained.
	 */
	public PrefsHelper putInt(String key, int value){
		editor.putInt(key, value);
		editor.commit();
		return this;
	}

}
