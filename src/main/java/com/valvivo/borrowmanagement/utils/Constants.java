/*
 * Holds a preferences name and the photo upload folder, which is built from the external storage
 * root when the class loads.
 */
package com.valvivo.borrowmanagement.utils;

import android.os.Environment;

public class Constants {

	public static String loginPrefName = "login_edit_pref";

	/**
	 * 图片保存
	 */
	public final static String uploadPhotoDir = Environment.getExternalStorageDirectory()+"/yey/kindergaten/uploadphoto/";
}
