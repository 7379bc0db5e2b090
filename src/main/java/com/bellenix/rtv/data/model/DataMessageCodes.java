package com.bellenix.rtv.data.model;

public interface DataMessageCodes{
	// result codes DataManager posts to the caller's handler (what); values as the handlers switch on them
	int DATA_MSG_BASE = 0x10000000;
	int DATA_START_REG = 0x10000002;         // result of starting a registration
	int DATA_LOGON = 0x10000004;             // WXEntryActivity
	int DATA_BIND_ACCOUNT = 0x10000006;      // result of binding an account
	int DATA_RESET_PWD = 0x10000008;         // result of a password reset
	int DATA_CHANGE_PWD = 0x1000000A;        // result of a password change
	int DATA_GET_PIN = 0x1000000C;           // result of asking for a verification pin
	int DATA_CHECK_VER = 0x10000014;         // itrunkSettingActivity.MSG_CHECK_VERSION_RESULT
	int DATA_FEEDBACK = 0x10000016;          // result of sending feedback
	int DATA_LOGOUT = 0x10000018;            // itrunkMainActivity "logout success"
	int DATA_UPLOAD_PIC = 0x10000022;        // DataManager.updateChannelDetails -> httpUploadPic, TakePhotoHandler

	int DATA_GET_PROFILE = 0x10000100;       // DataDbHandler.saveProfileList: single profile
	int DATA_GET_PROFILE_LIST = 0x10000104;  // DataDbHandler.saveProfileList: list
	int DATA_UPDATE_MY_PROFILE = 0x10000105; // itrunkSettingActivity.MSG_UPDATE_PROFILE_RESULT
	int DATA_SYNC_RC_PROFILE_LIST = 0x10000106; // list like 0x10000104; itrunkContactsFragment shows it as consoles

	int DATA_CREATE_TG = 0x10000200;         // CreateTGActivity
	int DATA_GET_TG = 0x10000202;            // DataDbHandler.saveTgList: single tg
	int DATA_SAVE_TG = 0x10000204;           // TgDetailActivity: change name result
	int DATA_ADD_MEMBER = 0x10000206;        // TgInviteMemberActivity
	int DATA_DEL_MEMBER = 0x10000208;        // TgDeleteMemberActivity
	int DATA_QUIT_TG = 0x10000210;           // TgDetailActivity: "quit tg failed"
	int DATA_ATTACH_LIST = 0x10000212;       // itrunkPttActivity: IdListBuilder[] of attached members
	int DATA_GET_TG_LIST = 0x10000214;       // DataDbHandler.saveTgList: list
	int DATA_JOIN_TG = 0x10000216;           // itrunkMainActivity: "join tg failed"
	int DATA_DEL_SELF = 0x10000218;          // TgDetailActivity: quitTg on success

	int DATA_GET_PTT = 0x10000300;           // a single ptt record
	int DATA_GET_PTT_LIST = 0x10000302;      // itrunkPttListFragment: ArrayList of ptt records
	int DATA_SAVE_PTT = 0x10000304;          // result of saving a ptt record
	int DATA_GET_FTP = 0x10000306;           // the ftp server settings
	int DATA_GET_UNSEND_GPS = 0x10000310;    // GpsHandler: unsent gps points

	int DATA_GET_RC_PF_LIST = 0x10000400;    // DataDbHandler: replies readProfileList(remote contacts)
	int DATA_GET_RC_TG_LIST = 0x10000401;    // DataDbHandler: replies the remote tg list
}
