/*
 * Builds file-system paths under the device's primary external storage directory.
 */
package com.valvivo.borrowmanagement.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
	
	/**
	 * The trailing separator lets file names be appended directly.
	 */
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
	}

}
