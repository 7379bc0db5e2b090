package com.bellenix.rtv.utils;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;

public final class PicFileUtils
{
	/**
	 * Returns the last path segment, or null when the url contains no '/'.
	 */
	public static String getFileName(String url) {
		String[] split = url.split("/");
		if (split.length > 1) return split[split.length - 1];
		return null;
	}
	public static String generateFileName () {
		// Gives <millis>_<uid>, e.g. 1700000000000_42.
		return String.format("%s_%s", String.valueOf(System.currentTimeMillis()), SettingsStore.getUserId());
	}

	// a file is the user's when its name holds the user id as a whole _-separated token (<uid>_<time>.mp4, uid_<uid>_..., VideoShot_<uid>_...)
	public static boolean isOwnFile(String name) {
		return ("_" + name).contains("_" + SettingsStore.getUserId() + "_");
	}

	public static void deleteLocalPic( String local ) {
		// deleteFile works inside the app's private files directory, so local must be a bare file
		// name there.
		if( MyApplication.getInstance().deleteFile(local) ) {
			Logger.a("PicUrlUtils", "delLocalPicFile(success): " + local);
		}
		else {
			Logger.a("PicUrlUtils", "delLocalPicFile(fail): " + local);
		}
	}
}
