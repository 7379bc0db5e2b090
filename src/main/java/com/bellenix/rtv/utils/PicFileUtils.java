package com.bellenix.rtv.utils;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;

public final class PicFileUtils
{
	public static String getFileName(String url) {
		String[] split = url.split("/");
		if (split.length > 1) return split[split.length - 1];
		return null;
	}
	public static String generateFileName () {
		return String.format("%s_%s", String.valueOf(System.currentTimeMillis()), SettingsStore.getUserId());
	}

	public static void deleteLocalPic( String local ) {
		if( MyApplication.getInstance().deleteFile(local) ) {
			Logger.a("PicUrlUtils", "delLocalPicFile(success): " + local);
		}
		else {
			Logger.a("PicUrlUtils", "delLocalPicFile(fail): " + local);
		}
	}
}
