/*
 * Keeps login, server and feature settings as static fields backed by PrefUtils preferences. Most
 * getters read preferences only while the cached field holds its sentinel (null or empty, 0, 1, -1
 * or false), and setters update both the field and preferences. Parameter definitions live in a
 * ParamDefs set that is reloaded whenever its sourceId differs from the current user id. Both that
 * set and the camera list are stored under keys ending in getPrefsSuffix, so each mnc, mcc and
 * user has its own copy. Token expiry, uuid seeding and the attaching tg resolve through several
 * fallbacks.
 */
package com.bellenix.rtv.data.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.bellenix.rtv.AppConstants;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.codec.CodecTable;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;
import com.bellenix.rtv.utils.UtcTime;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsStore {
	private static String curLogFileName = null;
	private static String oldLogFileName = null;
	private static String clientId = null;
	private static String signature = null;
	private static int userId = 0;

	public static String getClientId(){
		// Null and empty are treated alike, so an empty stored value is read from preferences
		// again on every call.
		if(clientId == null || clientId.length() == 0){
			clientId = PrefUtils.getString("cid", "");
		}

		return clientId;
	}

	public static String getSignature(){
		if(signature == null || signature.length() == 0){
			signature = PrefUtils.getString("sig", "");
		}

		return signature;
	}

	public static int getUserId() {
		// A user id of 0 counts as unset and is re-read on each call; the param cache,
		// getPrefsSuffix and the head-picture check in BaseInfo all depend on this value.
		if(userId == 0){
			userId = PrefUtils.getInt("uid", 0);
		}
		return userId;
	}

	private static String token = null;

	public static String getToken() {
		if(token == null || token.length() == 0){
			token = PrefUtils.getString("token", "");
		}

		return token;
	}

	/**
	 * Expired when setToken stored no begin time or a zero validity, or when more whole minutes
	 * have passed than the validity allows.
	 */
	public static boolean isTokenExpired(){
		String tokenBegin = PrefUtils.getString("TOKEN_BEGIN", null);
		long tokenValidTimeMinutes = PrefUtils.getInt("TOKEN_VALID_MINS", 0);
		if(tokenBegin == null || tokenValidTimeMinutes == 0){
			return true;
		}

		UtcTime t1 = new UtcTime();
		UtcTime t2 = new UtcTime();
		t1.parse3339(tokenBegin);

		// Both times are cut to whole minutes by integer division, so with a begin of 10:00:50 and
		// 60 valid minutes the token is still valid at 11:00:59 (60 elapsed) and expires at
		// 11:01:00 (61 elapsed).
		long beginMinutes = t1.toMillis(false) / 1000 / 60;
		long nowMinutes = t2.toMillis(false) / 1000 / 60;

		long escapeMinutes = nowMinutes - beginMinutes;

		if(escapeMinutes > tokenValidTimeMinutes - 0){
			return true;
		}

		return false;
	}

	private static String pendingPhone = null;

	private static String loginPhone = null;

	public static String getLoginPhone() {
		if (loginPhone == null || loginPhone.length() == 0) {
			loginPhone = PrefUtils.getString("loginPhone", "");
		}

		return loginPhone;
	}

	private static int encryptMode = 1;

	public static int getEncryptMode() {
		// 1 is both the default and the unset sentinel, so a stored 1 is re-read on each call
		// while any other stored value stays cached, because nothing here assigns encryptMode
		// again.
		if (encryptMode == 1) {
			encryptMode = PrefUtils.getInt("encrypt", 1);
		}
		return encryptMode;
	}

	private static String passwd = null;

	public static String getPasswd() {
		if (passwd == null || passwd.length() == 0) {
			passwd = PrefUtils.getString("passwd", "");
		}

		return passwd;
	}

	private static String newVersion = null;

	private static String homeIp = null;

	public static String getHomeIp() {
		if (homeIp == null || homeIp.length() == 0) {
			// The AppConstants address is the default for a missing key and also replaces a null
			// result.
			homeIp = PrefUtils.getString("homeIP", AppConstants.IP_ADDRESS);

			if (homeIp == null) {
				homeIp = AppConstants.IP_ADDRESS;
			}
		}

		return homeIp;
	}

	private static int homePort = 0;

	public static int getHomePort() {
		if (homePort == 0) {
			// Port 0, whether stored or cached, falls back to AppConstants.APP_PORT.
			homePort = PrefUtils.getInt("homePort", AppConstants.APP_PORT);

			if (homePort == 0) {
				homePort = AppConstants.APP_PORT;
			}
		}

		return homePort;
	}

	private static int rtvAuthMode = 0;

	private static int mcc = 0;

	public static int getMcc() {
		if (mcc == 0) {
			mcc = PrefUtils.getInt("mcc", 0);
		}
		return mcc;
	}

	private static int mnc = 0;

	public static int getMnc() {
		if (mnc == 0) {
			mnc = PrefUtils.getInt("mnc", 0);
		}

		return mnc;
	}

	private static int orgId = 0;

	public static int getOrgId() {
		if(orgId == 0){
			orgId = PrefUtils.getInt("orgid", 0);
		}

		return orgId;
	}

	public static String getCurLogFileName() {
		if(curLogFileName == null || curLogFileName.length() == 0){
			curLogFileName = PrefUtils.getString("curLogFileName", "");
		}
		return curLogFileName;
	}

	public static String getOldLogFileName() {
		if(oldLogFileName == null || oldLogFileName.length() == 0){
			oldLogFileName = PrefUtils.getString("oldLogFileName", "");
		}
		return oldLogFileName;

	}


	private static String arlist = null;
	public static String getArlist(){
		if(arlist == null || arlist.length() == 0){
			arlist = PrefUtils.getString("arlist", "");
		}

		return arlist;
	}


	private static int siteTrunking = -1;

	public static boolean isSiteTrunking(){
		// -1 means not loaded; only a stored 1 counts as trunking.
		if(siteTrunking == -1){
			siteTrunking = PrefUtils.getInt("siteTrunking", 0);
		}

		return siteTrunking == 1;
	}


	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = null;
		// Null when the telephony service is unavailable.
		if (tm != null) {
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	public static int getProtocolVersion() {
		return 1;
	}

	private static short uuid = 0;

	public static short getUuid() {
		if (uuid == 0) {
			// Only the low 16 bits are kept, so a stored 0x12345 gives 0x2345.
			int iNum = PrefUtils.getInt("uuid", 0);
			uuid = (short) (iNum & 0xffff);
		}

		// A uuid that is still zero is seeded from the low 16 bits of the current time and stored;
		// if those bits happen to be zero, the next call seeds again.
		if (uuid == 0) {
			uuid = (short) (System.currentTimeMillis() & 0xffff);
			PrefUtils.putInt("uuid", uuid);
		}

		return uuid;
	}

	private static ParamDefs paramSets = null;

	public static long getParamTs(){
		// Every param accessor reloads the set when it is missing or was loaded for a different
		// user id, so switching users switches parameter sets.
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		// A failed load leaves paramSets null, and the timestamp is then reported as 0.
		return paramSets != null ? paramSets.stampMillis : 0;
	}

	/**
	 * Uses the first param whose type matches and returns its getShortValue, or -1 when the type
	 * is not in the set.
	 */
	public static int getParamValue(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				return param.getShortValue();
			}
		}

		return -1;
	}


	/**
	 * get direct flags of 2 bytes in the param.
	 * @param paramType
	 * @return
	 */
	public static int getParamFlags(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// Keeps only the upper 16 bits: a defaultValue of 0x20000003 yields 0x20000000.
				return param.defaultValue & 0xFFFF0000;
			}
		}

		return 0;
	}

	public static String getParamName(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				return MyApplication.getInstance().getString(param.nameRes);
			}
		}

		Logger.log(80, "Param", "get unknown param name, param id: " + paramType);

		return "";
	}

	public static boolean isParamFlagSet(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// Tests bit 0x20000000 alone: 0x20000003 has it set, 0x00000003 does not.
				if((param.defaultValue & 0x20000000) == 0x20000000){
					return true;
				}else{
					return false;
				}
			}
		}

		return false;
	}

	public static boolean isParamValueEqual(int paramType, int paramValue){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// Compares only the low 16 bits, so a defaultValue of 0x20000003 equals a
				// paramValue of 3.
				if((param.defaultValue & 0xFFFF) == (paramValue & 0xFFFF)){
					return true;
				}else{
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * 对flag中的设定值的比较.
	 * @param paramType
	 * @param paramValue
	 * @return
	 */
	public static boolean isParamFlagMatch(int paramType, int paramValue){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// Only bit 0x20000000 is compared, so 0x20000001 matches 0x20000005, and
				// 0x00000001 does not match 0x20000001.
				if((param.defaultValue & 0x20000000) == (paramValue & 0x20000000)){
					return true;
				}else{
					return false;
				}
			}
		}

		return false;
	}

	public static String getParamValueName(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				String ret = MyApplication.getInstance().getString(R.string.param_value_name_reserved);

				// Prefers a value-name resource indexed by the short value, then the value
				// followed by the unit name, and uses the reserved-name string when neither
				// applies.
				if(param.valueNames != null && param.getShortValue() < param.valueNames.length){
					ret = MyApplication.getInstance().getString(param.valueNames[param.getShortValue()]);
				}else if(param.unitNameRes != -1){
					ret = param.getShortValue() + " " + MyApplication.getInstance().getString(param.unitNameRes);
				}

				return ret;
			}
		}

		Logger.log(80, "Param", "get unknown param value name, param id: " + paramType);
		return "";
	}

	/**
	 * 根据参数类型和参数值,获取参数值的名称
	 * @param paramType
	 *    参数类型
	 * @param paramValue
	 *    参数值
	 * @return
	 */
	public static String getParamValueNameAt(int paramType, int paramValue){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// The low 16 bits of the given value become the index: 0x00010002 gives 2, which
				// names valueNames[2] when the array has more than two entries and otherwise gives
				// "2 " plus the unit name.
				short index = (short) (paramValue & 0xFFFF);
				String ret = MyApplication.getInstance().getString(R.string.param_value_name_reserved);

				if(param.valueNames != null && index < param.valueNames.length){
					ret = MyApplication.getInstance().getString(param.valueNames[index]);
				}else if(param.unitNameRes != -1){
					ret = index + " " + MyApplication.getInstance().getString(param.unitNameRes);
				}

				return ret;
			}
		}

		Logger.log(80, "Param", "get unknown param value name, param id: " + paramType);
		return "";
	}

	public static ParamDef[] getParams(){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		return paramSets != null ? paramSets.params : null;
	}

	public static String getParamDescription(int paramType){
		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				// Returns the param's key string rather than a resource, or an empty string for an
				// unknown type.
				return param.key;
			}
		}

		return "";
	}

	private static ParamDefs loadParamSets(){
		// Three outcomes: a fresh ParamDefs when nothing is stored, the parsed set when the stored
		// JSON parses, and null when it does not.
		String str = PrefUtils.getString("ParamsSets" + getPrefsSuffix(), null);
		if(str != null){
			try {
				return parseParamSets(new JSONObject(str));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		return new ParamDefs();

	}

	private static ParamDefs parseParamSets(JSONObject data){
		ParamDefs defs = new ParamDefs();

		if(data != null){
			try{
				int uid = data.getInt("uid");
				// Values stored for another user are ignored, and the returned set keeps its
				// ParamDefs defaults, including sourceId and stamp.
				if(uid == getUserId()){
					defs.sourceId = getUserId();
					defs.stampMillis = data.getInt("ts");

					for(ParamDef param : defs.params) {
						// Each known param reads the key made of its key and type joined by an
						// underscore; JSON entries for params not in the set are ignored.
						if (data.has(param.key + "_" + param.paramType)) {
							param.defaultValue = data.getInt(param.key + "_" + param.paramType);
						}
					}
				}
			}catch(JSONException je){
				Logger.logException(100, "USER", je);
				// A missing uid or ts, or a non-integer value, makes the whole result null.
				defs = null;
			}
		}

		return defs;
	}

	public static void setParamTs(long ts){
		// Unlike the other param methods, this loads only when nothing is cached and skips the
		// user id check.
		if(paramSets == null){
			paramSets = loadParamSets();
		}

		// Preferences are rewritten only when the timestamp actually changes.
		if(paramSets.stampMillis != ts){
			paramSets.stampMillis = ts;
			persistParamSets();
		}

	}

	public static void saveParamSets(JSONObject data){
		ParamDefs defs = parseParamSets(data);

		if(defs != null){
			// An incoming set older than the cached one is logged and dropped; an equal timestamp
			// is accepted, which persistParamSets relies on.
			if(paramSets != null && defs.stampMillis < paramSets.stampMillis){
				Logger.log(80, "User", String.format(Locale.US, "new param ts %d, but local ts %d",
						defs.stampMillis, paramSets.stampMillis));
				return;
			}

			paramSets = defs;
			// The raw JSON is stored rather than the parsed set, under a key specific to mnc, mcc
			// and user.
			PrefUtils.putString("ParamsSets" + getPrefsSuffix(), data.toString());
		}
	}

	public static void setParamValue(int paramType, int value){
		boolean persist = false;

		if(paramSets == null || paramSets.sourceId != getUserId()){
			paramSets = loadParamSets();
		}

		for(ParamDef param : paramSets.params){
			if(param.paramType == paramType){
				param.defaultValue = value;
				// Raising the stamp by one makes the edit newer than the previous stamp, so a
				// later saveParamSets carrying that old ts is rejected and cannot undo the change.
				paramSets.stampMillis ++;
				persist = true;
				break;
			}
		}

		if(persist) {
			persistParamSets();
		}

	}

	private static void persistParamSets(){
		try {
			JSONObject data = new JSONObject();

			data.put("uid", paramSets.sourceId);
			data.put("ts", paramSets.stampMillis);
			for(ParamDef param : paramSets.params){
				data.put(param.key + "_" + param.paramType, param.defaultValue);
			}

			// Goes through saveParamSets, which re-parses this JSON and replaces paramSets with
			// the resulting new object.
			saveParamSets(data);
		} catch (JSONException e) {
			Logger.logException(100, "USER", e);
		}
	}

	private static boolean pwdReset = false;
	public static boolean isPwdReset(){
		// false is the unset sentinel, so once true is read it stays cached until setPwdReset
		// changes it.
		if(pwdReset == false){
			pwdReset = PrefUtils.getBoolean("pwdreseted", false);
		}

		return pwdReset;
	}

	public static void setPwdReset(boolean reset){
		pwdReset = reset;
		PrefUtils.putBoolean("pwdreseted", reset);
	}

    public static void setSiteTrunking(boolean trunking){
        int wantedTrunking = trunking ? 1 : 0;

        // siteTrunking starts at -1, so the first call writes preferences even if the same value
        // is already stored.
        if(siteTrunking != wantedTrunking) {
            siteTrunking = wantedTrunking;
            PrefUtils.putInt("siteTrunking", wantedTrunking);
        }
	}

	public static void setUserId(int userId) {
		SettingsStore.userId = userId;
		PrefUtils.putInt("uid", userId);
	}

	public static void setMcc(int mcc) {
		SettingsStore.mcc = mcc;
		PrefUtils.putInt("mcc", mcc);
	}

	public static void setArlist(String arlist) {
		SettingsStore.arlist = arlist;
		PrefUtils.putString("arlist", arlist);
	}

	public static void setMnc(int mnc) {
		SettingsStore.mnc = mnc;
		PrefUtils.putInt("mnc", mnc);
	}

	public static void setOrgId(int orgId) {
		SettingsStore.orgId = orgId;
		PrefUtils.putInt("orgid", orgId);
	}

	public static void setToken(String token, int tokenValidTimeMinutes) {
		SettingsStore.token = token;
		PrefUtils.putString("token", token);

		PrefUtils.putInt("TOKEN_VALID_MINS", tokenValidTimeMinutes);
		// isTokenExpired reads this begin time back with parse3339.
		PrefUtils.putString("TOKEN_BEGIN", new UtcTime().format3339(false));
	}

	//设置登录手机号
	public static void setLoginPhone(String loginPhone) {
		SettingsStore.loginPhone = loginPhone;
		PrefUtils.putString("loginPhone", loginPhone);
	}

	public static void setRtvAuthMode(int rtvAuthMode) {
		SettingsStore.rtvAuthMode = rtvAuthMode;
		PrefUtils.putInt("rtvAuth", rtvAuthMode);
	}
	

	public static void setPasswd(String passwd) {
		SettingsStore.passwd = passwd;
		PrefUtils.putString("passwd", passwd);
	}

	public static void setNewVersion(String newVersion) {
		SettingsStore.newVersion = newVersion;
		PrefUtils.putString("newVer", newVersion);
	}

	public static void setHomeIp(String homeIp) {
		SettingsStore.homeIp = homeIp;
		PrefUtils.putString("homeIP", homeIp);
	}

	private static String systime = null;

	public static void setSystime(String systime) {
		SettingsStore.systime = systime;
		PrefUtils.putString("systime", systime);
	}

	public static void setHomePort(int homePort) {
		SettingsStore.homePort = homePort;
		PrefUtils.putInt("homePort", homePort);
	}

	public static void setCurLogFileName(String curLogFileName) {
		SettingsStore.curLogFileName = curLogFileName;
		PrefUtils.putString("curLogFileName", curLogFileName);
	}

	public static void setOldLogFileName(String oldLogFileName) {
		SettingsStore.oldLogFileName = oldLogFileName;
		PrefUtils.putString("oldLogFileName", oldLogFileName);
	}


	private static int attachingTg = 0;

	public static void resetAttachingTg(){
		attachingTg = 0;
		PrefUtils.putInt("attaching_tg", attachingTg);
	}

	public static int getAttachingTg(){
		// Resolution order: the cached value, then the stored preference, then the current user's
		// startPos, then the id of the first entry from getTgList(1, 1).
		if(attachingTg == 0){
			attachingTg = PrefUtils.getInt("attaching_tg", 0);
		}

		if(attachingTg == 0){
			ConfigData configData = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
			if (configData != null) {
				attachingTg = configData.startPos;
			}

			// Only a positive startPos is kept; otherwise the list is consulted, and 0 is returned
			// if it is empty.
			if(attachingTg <= 0){
				ArrayList channels = MyApplication.getDataManager().getTgList(1, 1);
				if(channels.size() > 0){ //get first one.
					// This fallback is cached only in memory and is not written to preferences.
					attachingTg = ((ChannelState)channels.get(0)).id;
				}
			}
		}

		return attachingTg;
	}

	/**
	 * Read once when the class is initialised; after that only setCodecType changes it.
	 */
	private static int codecType = PrefUtils.getInt("codec_type", CodecTable.DEFAULT_CODEC);
	public static void setCodecType(int codecType){
		SettingsStore.codecType = codecType;
		PrefUtils.putInt("codec_type", codecType);
	}

	public static byte getCodecType(){
		// Narrowed to a byte, so only the low 8 bits survive: 300 becomes 44.
		return (byte)codecType;
	}

	/**
	 * Like codecType, this flag and the two audio flags below are read once at class
	 * initialisation and then changed only through their setters.
	 */
	private static boolean impoliteMode = PrefUtils.getBoolean("impolite_mode", false);
	public static void setImpoliteMode(boolean impoliteMode){
		SettingsStore.impoliteMode = impoliteMode;
		PrefUtils.putBoolean("impolite_mode", impoliteMode);
	}

	public static boolean isImpoliteMode(){
		return impoliteMode;
	}

	private static boolean acousticEchoCanceler = PrefUtils.getBoolean("enable_AcousticEchoCanceler", false);
	public static void setAcousticEchoCanceler(boolean enabled){
		SettingsStore.acousticEchoCanceler = enabled;
		PrefUtils.putBoolean("enable_AcousticEchoCanceler", enabled);
	}

	public static boolean isAcousticEchoCanceler(){
		return acousticEchoCanceler;
	}

	private static boolean noiseSuppressor = PrefUtils.getBoolean("enable_NoiseSuppressor", false);
	public static void setNoiseSuppressor(boolean enabled){
		SettingsStore.noiseSuppressor = enabled;
		PrefUtils.putBoolean("enable_NoiseSuppressor", enabled);
	}

	public static boolean isNoiseSuppressor(){
		return noiseSuppressor;
	}

	private static SparseArray cameraInfos = null;

	public static void setCameraInfos(JSONArray info){
		// A null array leaves both the cache and the stored copy unchanged.
		if(info != null) {
			cameraInfos = CameraInfo.parseCameras(info);
			PrefUtils.putString("camera_info" + getPrefsSuffix(), info.toString());
		}
	}

    public static String getCameraName(int channelNo){
        JSONArray info = null;

		// The stored copy is parsed only while nothing is cached; a parse error leaves the cache
		// null, so the next call tries again.
		if(cameraInfos == null) {
			String str = PrefUtils.getString("camera_info" + getPrefsSuffix(), "");
			if (!str.equals("")) {
				try {
					info = new JSONArray(str);
					cameraInfos = CameraInfo.parseCameras(info);
				} catch (JSONException e) {
					cameraInfos = null;
					e.printStackTrace();
				}
			}
		}

		if(cameraInfos != null){
			CameraInfo camera = (CameraInfo)cameraInfos.get(channelNo);
			if(camera != null){
				// Returns the decoded rtsp_sub_url of the camera on that channel, or an empty
				// string when that camera or any stored camera data is missing.
				return camera.subUrl;
			}
		}

		return "";
	}

	public static String getPrefsSuffix(){
		// The order is mnc, mcc, then user id: mnc 2, mcc 310 and user 77 give _2_310_77.
		return String.format(Locale.US, "_%d_%d_%d", getMnc(), getMcc(), getUserId());
	}

}
