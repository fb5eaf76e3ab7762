/*
 * Reads the main gateway address from saved preferences under "maingateway", falling back to a
 * built-in default.
 */
package com.valvivo.borrowmanagement.api;

import com.valvivo.borrowmanagement.AppContext;
import com.valvivo.borrowmanagement.utils.PrefsHelper;

public class ServerConfig {
	public static String getMainGateway() {
		PrefsHelper ph = PrefsHelper.getInstance(AppContext.getInstance());
		return ph.getString("maingateway", "http://api.example/");
	}
}
