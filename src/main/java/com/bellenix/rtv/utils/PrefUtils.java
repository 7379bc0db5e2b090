/*
 * Reads and writes single string, int and boolean values in one SharedPreferences file of the
 * application, opening it by name on every call. Writes use commit, so each value is saved
 * synchronously before the call returns.
 */
package com.bellenix.rtv.utils;

import android.content.SharedPreferences;

import com.bellenix.rtv.MyApplication;

public final class PrefUtils {	
	private static final String SPEAKER = "com.bellenix.rtv.MyApplication_setting";

	public static void putString(String key, String value) {
		// Mode 0 is MODE_PRIVATE, and every getter and setter here uses the same file name, so
		// values written here are the ones read below.
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putInt(String key, int value) {
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(String key, boolean defValue){
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		return settings.getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue){
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		return settings.getInt(key, defValue);
	}

	public static String getString(String key, String defValue){
		SharedPreferences settings = MyApplication.getInstance().getSharedPreferences(SPEAKER, 0);
		return settings.getString(key, defValue);
	}
	
}
