/*
 * Serves the app's account, contact, talk-group, voice-slot, GPS, message and upload requests from
 * one place. Reads are answered from an in-memory DataCache. Loads and writes go to a DataDbThread
 * worker as Messages with numeric codes. Network work goes through DataHttpManager. Each request
 * carries an Envelope holding the caller's Handler, the reply code, a type, a payload and an extra
 * value, so the final result can reach the caller. When MyApplication.flagF is set, many
 * operations skip HTTP and post a reply locally.
 */
package com.bellenix.rtv.data;

import android.os.Handler;
import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.model.DBDao;
import com.bellenix.rtv.data.model.DataMessageCodes;
import com.bellenix.rtv.data.model.Envelope;
import com.bellenix.rtv.data.model.DataCache;
import com.bellenix.rtv.data.model.DataDbThread;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.data.model.ConfigBase;
import com.bellenix.rtv.data.model.ImageConfig;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.StreamConfig;
import com.bellenix.rtv.data.remote.DataHttpManager;
import com.bellenix.rtv.data.remote.HttpCheckVer;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.KeyValueList;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PasswordEncoder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing DataMessageCodes lets the DATA_* reply constants be used unqualified, both in
 * replies and in messageName.
 */
public final class DataManager implements DataMessageCodes, DataRepository {

    /**
     * Builds the cache and starts the worker thread up front, so the first request does not pay
     * for that. Request methods still check getWorker().handler for null and drop the request when
     * it is null.
     */
    public DataManager() {
        getCache();
        getWorker();
    }

    /**
     * Created on first use by getCache(); read through the getter, not directly.
     */
    private DataCache cache = null;

    /**
     * Created and started on first use by getWorker(), with the stored user id.
     */
    private DataDbThread worker = null;

    /**
     * Created on first use by getHttpManager(); nothing here builds it eagerly.
     */
    private DataHttpManager httpManager = null;

    /**
     * Does nothing for a null handler. With flagF it builds a VerInfo marked compatible and latest
     * and posts it as DATA_CHECK_VER. Otherwise HTTP replies to the same handler under that code.
     */
    @Override
    public final void checkVersion(Handler hdr) {

        if (hdr != null) {
            if (MyApplication.flagF) {
                final HttpCheckVer httpCheckVer = new HttpCheckVer();
                // VerInfo is an inner class, so it needs an enclosing HttpCheckVer instance to be
                // created.
                final HttpCheckVer.VerInfo ver = httpCheckVer.new VerInfo(httpCheckVer);
                ver.compatible = true;
                ver.isLatest = true;
                hdr.obtainMessage(DATA_CHECK_VER, 0, 0, ver)
                        .sendToTarget();//模拟已是最新版本
            } else {
                getHttpManager().httpCheckVer(hdr, DATA_CHECK_VER);
            }
        }
    }

    /**
     * With flagF it only posts an empty DATA_LOGOUT reply. Otherwise it clears the stored password
     * before the HTTP logout, so isLoggedOut turns true whatever the server answers.
     */
    @Override
    public final void removeHandler(final Handler hdr) {

        if (hdr != null) {
            if (MyApplication.flagF) {
                hdr.obtainMessage(DATA_LOGOUT, 0, 0, null).sendToTarget();
            } else {
                SettingsStore.setPasswd("");
                getHttpManager().httpLogout(hdr, DATA_LOGOUT);
            }
        }
    }

    /**
     * Clears only the stored password; the token, phone and user id are kept.
     */
    @Override
    public final void resetAll() {
        SettingsStore.setPasswd("");
    }

    /**
     * A null password and an empty one both count as logged out.
     */
    @Override
    public final boolean isLoggedOut() {
        return SettingsStore.getPasswd() == null || SettingsStore.getPasswd().length() == 0;
    }

    /**
     * Picks one of four paths and returns a status code. 2 means a logon request is posted or in
     * flight (the logs call it API_RETURN_ONGOING). 4 means no network. 1 means no phone and user
     * id 0. 0 is the token path with network. Example: null credentials, a valid token and no
     * network give 4, after the short-data engine has already been told the logon succeeded.
     */
    @Override
    public final int logOn(final String inputField, final String passwordField,
            Handler hdr) {

        // Any network type above 0 counts as connected.
        boolean hasNetwork = BroadCastR_NetStatus.getInstance().getNetworkType() > 0;
        int retCode = 0;
        Logger.log("DataManager", "logon");
        // The explicit path needs all three arguments. A call with credentials but a null handler
        // falls through to the stored-token checks.
        if (inputField != null && passwordField != null && hdr != null) {
            //显式登陆
            if (MyApplication.flagF) {
                // flagF stores the phone and the encrypted password and reports success at once,
                // without checking the network.
                SettingsStore.setLoginPhone(inputField);
                SettingsStore.setPasswd(
                        PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), passwordField));
                hdr.obtainMessage(DATA_LOGON, 0, 0, null).sendToTarget();//模拟登录成功
                return 2;
            }
            // The old token is dropped before a credentialed logon, so the token branch below
            // cannot match until a new token is stored.
            SettingsStore.setToken(null, 0);
            if (hasNetwork) {
                getHttpManager().httpLogon(hdr, DATA_LOGON, inputField,
                        PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), passwordField));
                retCode = 2;
                Logger.log("DataManager", "explicitly login API_RETURN_ONGOING");
            } else {
                retCode = 4;
                Logger.log("DataManager", "explicitly login API_RETURN_NETWORK_UNAVAILABLE");
            }
        } else if (SettingsStore.getToken() != null && SettingsStore.getToken().length() > 0
                && !SettingsStore.isTokenExpired()) {
            //拥有令牌
            final BMSShortDataEngine sdEng = BMSShortDataEngine.getInstance();
            if (sdEng != null) {
                Logger.log("DataManager", "valid token logonSuccess");
                sdEng.onLogonSuccess(false, false);
            } else {
                Logger.log(80, "DataManager", "valid token sdEng is null");
            }
            if (hasNetwork) {
                // Refreshes in the background with a null handler and code 0, so no reply reaches
                // the caller. retCode stays 0.
                getHttpManager().httpLogon(null, 0);
                Logger.log("DataManager", "valid token API_RETURN_SUCCESS");
            } else {
                Logger.log("DataManager", "valid token API_RETURN_NETWORK_UNAVAILABLE");
                retCode = 4;
            }
        } else if ((SettingsStore.getLoginPhone() == null
                || SettingsStore.getLoginPhone().length() == 0) && SettingsStore.getUserId() == 0) {
            retCode = 1;
            Logger.log("DataManager", "never register");
        } else {
            //未取得令牌
            if (MyApplication.flagF) {
                // This branch runs when the stored credentials exist but the token is missing or
                // expired. flagF reports success immediately.
                hdr.obtainMessage(DATA_LOGON, 0, 0, null).sendToTarget();
                return 2;
            } else {
                if (hasNetwork) {
                    // Asks the server for a new token with the stored credentials; the reply goes
                    // to the handler as DATA_LOGON.
                    getHttpManager().httpLogon(hdr, DATA_LOGON);//重新申请令牌
                    retCode = 2;
                    Logger.log("DataManager", "no token API_RETURN_ONGOING");
                } else {
                    retCode = 4;
                    Logger.log("DataManager", "no token API_RETURN_NETWORK_UNAVAILABLE");
                }
            }
        }
        return retCode;
    }

    /**
     * Both ids travel as arg1 and arg2 of worker message 285212679. No reply is sent.
     */
    @Override
    public final void updateUserState(final int id1, final int id2) {
        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212679, id1, id2).sendToTarget();
        }
    }

    /**
     * Drops the cached entry at once, then has the worker handle code 285212681 with arg2 0.
     * removeMcon uses the same code with arg2 1.
     */
    @Override
    public final void removeUser(final int id) {
        getCache().removeTask(id);
        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212681, id, 0, null).sendToTarget();
        }
    }

    /**
     * Unlike removeUser, the cache is left untouched; only the worker message with arg2 1 is sent.
     */
    @Override
    public final void removeMcon(final int id) {
        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212681, id, 1, null).sendToTarget();
        }
    }

    /**
     * Returns a ConfigData clone of the cached ImageConfig, or null when the id is not cached. A
     * clone that passes isChannelValid is also moved to the end of the recent list.
     */
    @Override
    public final ConfigData getUser(final int id) {
        ConfigData ret = null;
        ImageConfig la = getCache().getTask(id);
        if (la != null) {
            ret = la.cloneAsBase();
            if (ret != null && isChannelValid(ret)) {
                updateChannel(ret);
            }
        }
        return ret;
    }

    /**
     * The reply code is set only when there is a handler to receive it. mode goes in type, and the
     * id rides as arg1 of worker code 285212678.
     */
    @Override
    public final void requestUser(int id, final Handler hdr, final byte mode) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_PROFILE;
        }
        cb.type = mode;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212678, id, 0, cb).sendToTarget();
        }
    }

    /**
     * type is fixed at 3 here. The id array travels in extra rather than in the message args.
     */
    @Override
    public final void requestUsers(int[] idList, final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_PROFILE_LIST;
        }
        cb.type = 3;
        cb.extra = idList;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212712, cb).sendToTarget();
        }
    }

    /**
     * The result has the same length as the idle task list. Null entries and entries with mode 2
     * become null placeholders, so index i still matches the cache. Example: [A(mode 1), B(mode
     * 2)] gives [clone of A, null].
     */
    @Override
    public final ArrayList getAllChannels() {
        ArrayList ret = new ArrayList<>();
        ArrayList for_ret = getCache().getIdleTasks();
        if (for_ret != null) {
            for (int i = 0; i < for_ret.size(); i++) {
                ConfigData retItem = null;
                ImageConfig lfs = (ImageConfig) for_ret.get(i);
                if (lfs != null && lfs.mode != 2) {
                    retItem = lfs.cloneAsBase();
                    if (retItem != null && isChannelValid(retItem)) {
                        updateChannel(retItem);//更新内存映像
                    }
                }
                ret.add(i, retItem);
            }
        }
        return ret;
    }

    /**
     * arg1 1 and arg2 -1 are sent as constants; mode rides in the Envelope type.
     */
    @Override
    public final void requestContacts(final Handler hdr, final byte mode) {
        Envelope cmd = new Envelope();
        cmd.handler = hdr;
        if (hdr != null) {
            cmd.code = DATA_GET_PROFILE_LIST;
        }
        cmd.type = mode;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212682, 1, -1, cmd).sendToTarget();
        }
    }

    /**
     * The caller's data is wrapped into an ImageConfig payload. Both branches end at worker code
     * 285278216, and the caller's handler travels inside the Envelope.
     */
    @Override
    public final void updateProfile(final ConfigData data, final Handler hdr) {

        Envelope cb = new Envelope();

        ImageConfig item = ImageConfig.wrap(data);

        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_UPDATE_MY_PROFILE;
        }
        cb.payload = item;

        if (MyApplication.flagF) {
            ((ImageConfig) cb.payload).setPictureIndex(
                    ((ImageConfig) cb.payload).pictureIndex + 1);
            getWorker().handler.obtainMessage(285278216, 0, 0, cb).sendToTarget();
        } else {
            if (getWorker().handler != null) {

                // The HTTP reply is addressed to the worker handler under 285278216, the same code
                // the flagF path posts directly.
                getHttpManager().httpUpdateProfile(getWorker().handler, 285278216, cb);
            }
        }
    }

    /**
     * With flagF the reply's obj is the Integer 327685. The HTTP call passes a fixed 3 along with
     * the key.
     */
    @Override
    public final void requestVerifyCode(final String key, final Handler hdr) {

        if (MyApplication.flagF) {
            hdr.obtainMessage(DATA_GET_PIN, 0, 0, 327685).sendToTarget();
        } else {
            getHttpManager().httpGetPin(hdr, DATA_GET_PIN, key, 3);
        }
    }

    /**
     * Both paths encrypt the new password with the stored encrypt mode. Only the flagF path saves
     * it locally; the HTTP path sends phone, encrypted password and verification key.
     */
    @Override
    public final void resetPassword(final String inputField, final String key,
            final String passwordField, Handler hdr) {
        if (MyApplication.flagF) {
            SettingsStore.setPasswd(
                    PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), passwordField));
            hdr.obtainMessage(DATA_RESET_PWD, 0, 0, null).sendToTarget();
        } else {
            getHttpManager().httpResetPwd(hdr, DATA_RESET_PWD, inputField,
                    PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), passwordField), key);
        }
    }

    /**
     * Both passwords are encrypted with the same stored mode before sending. With flagF only the
     * new one is stored and success is posted.
     */
    @Override
    public final void changePassword(final String oldPassword, final String newPassword, Handler hdr) {
        if (MyApplication.flagF) {
            SettingsStore.setPasswd(
                    PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), newPassword));
            hdr.obtainMessage(DATA_CHANGE_PWD, 0, 0, null).sendToTarget();
        } else {
            getHttpManager().httpChangePwd(hdr, DATA_CHANGE_PWD,
                    PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), oldPassword),
                    PasswordEncoder.encrypt(SettingsStore.getEncryptMode(), newPassword));
        }
    }

    /**
     * Returns base copies of cached groups whose state is not 2. Unlike getAllChannels, skipped
     * and null entries are left out, so positions do not line up with the cache list.
     */
    @Override
    public final ArrayList getTgList(int date1, int date2) {
        ArrayList filtered = new ArrayList();
        ArrayList beans = getCache().listProfiles(date1, date2);
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                StreamConfig bean = (StreamConfig) beans.get(i);
                if (bean != null) {
                    if (bean.getState() != 2) {
                        ChannelState item = bean.copyAsBase();
                        filtered.add(item);
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * id1 and id2 ride as arg1 and arg2 of worker code 285212688, with mode in the Envelope type.
     */
    @Override
    public final void requestTgList(int id1, int id2, Handler hdr, byte mode) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_TG_LIST;
        }
        cb.type = mode;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212688, id1, id2, cb).sendToTarget();
        }
    }

    /**
     * Builds a new group with the name and every listed member id; a null id array gives a group
     * with no added members.
     */
    @Override
    public final void createTalkGroup(String gname, int[] kidList, Handler hdr) {
        StreamConfig group = new StreamConfig();
        group.setName(gname);
        if (kidList != null) {
            for (int i = 0; i < kidList.length; i++) {
                group.addItemId(kidList[i]);
            }
        }

        Envelope cb = new Envelope();

        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_CREATE_TG;
        }
        cb.payload = group;

        if (MyApplication.flagF) {
            //..模拟返回gid
            group.setId((int) (System.currentTimeMillis() % 1000000));
            group.setCodecType(1);
            // flagF skips the server and hands the group straight to the worker under 285278220,
            // the code the HTTP reply also uses.
            getWorker().handler.obtainMessage(285278220, 0, 0, cb).sendToTarget();
        } else {
            if (getWorker().handler != null) {

                getHttpManager().httpCreateTG(getWorker().handler, 285278220, cb);
            }
        }
    }

    /**
     * Posts worker code 285212685 with the id and new state as args. Nothing is changed in the
     * cache here.
     */
    @Override
    public final void updateTgState(int id, int state) {
        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212685, id, state).sendToTarget();
        }
    }

    /**
     * Returns a base copy of the cached group, or null when it is not cached.
     */
    @Override
    public final ChannelState getTg(int id) {
        ChannelState ret = null;
        StreamConfig vrc = getCache().getProfile(id);
        if (vrc != null) {
            ret = vrc.copyAsBase();
        }
        return ret;
    }

    /**
     * Returns 0 both when the group is absent and when it has no unread items.
     */
    @Override
    public final int getUnreadCount(int id) {
        int ret = 0;
        StreamConfig item = getCache().getProfile(id);
        if (item != null) {
            ret = item.getUnreadCount();
        }
        return ret;
    }

    /**
     * Clears the count on the cached object itself; an unknown index is ignored.
     */
    @Override
    public final void clearUnread(int index) {
        StreamConfig ct = getCache().getProfile(index);
        if (ct != null) {
            ct.clearUnread();
        }
    }

    /**
     * gid is sent twice, as arg1 and in extra. type carries mode.
     */
    @Override
    public final void requestTg(int gid, final Handler hdr, final byte mode) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_TG;
        }
        cb.type = mode;
        cb.extra = gid;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212686, gid, 0, cb).sendToTarget();
        }
    }

    /**
     * Visible groups get type 2, and only those are sent to the server. Others go straight to the
     * worker under 285278226. Example: a hidden group is saved with no HTTP call at all.
     */
    @Override
    public final void saveTg(ChannelState newData, final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_SAVE_TG;
        }

        StreamConfig item = StreamConfig.wrap(newData);

        cb.payload = item;
        if (item.isVisible()) {
            cb.type = 2;
        }

        if (MyApplication.flagF) {
            if (item.isVisible()) {
                // With flagF a visible group's codec type is incremented locally in place of the
                // server's change.
                item.setCodecType(item.getCodecType() + 1);
            }
            getWorker().handler.obtainMessage(285278226, 0, 0, cb).sendToTarget();
        } else {
            if (getWorker().handler != null) {
                if (cb.type == 2) {
                    getHttpManager().httpUpdateTG(getWorker().handler, 285278226, cb);
                } else {
                    getWorker().handler.obtainMessage(285278226, 0, 0, cb).sendToTarget();
                }
            }
        }
    }

    /**
     * The payload is the cached group, which is null if the gid is not cached. The ids go in
     * extra. Both paths reply to the worker under 285278226, the code saveTg uses.
     */
    @Override
    public final void addMembers(int gid, int memberIds[], final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_ADD_MEMBER;
        }

        StreamConfig vrc = MyApplication.getDataAccessor().dataManager.getCache().getProfile(gid);
        cb.payload = vrc;
        cb.extra = memberIds;

        if (MyApplication.flagF) {
            getWorker().handler.obtainMessage(285278226, 0, 0, cb).sendToTarget();
        } else {
            getHttpManager().httpInviteTG(getWorker().handler, 285278226, cb);
        }
    }

    /**
     * Removing oneself through this call is refused locally. The caller gets DATA_DEL_MEMBER with
     * arg1 108004 and the server is never contacted. Other lists go to the kick request.
     */
    @Override
    public final void removeTgMembers(int gid, int[] memberIds, final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_DEL_MEMBER;
        }

        StreamConfig vrc = MyApplication.getDataAccessor().dataManager.getCache().getProfile(gid);
        cb.payload = vrc;  // 暂时存放vrc
        cb.extra = memberIds;

        boolean isKickSelf = false;
        if (memberIds != null) {
            for (int i = 0; i < memberIds.length; i++) {
                if (memberIds[i] == SettingsStore.getUserId()) {
                    isKickSelf = true;
                    break;
                }
            }
        }
        if (isKickSelf) {
            if (hdr != null) {
                hdr.obtainMessage(DATA_DEL_MEMBER, 108004, 0, null).sendToTarget();
            }
        } else {
            getHttpManager().httpKickOutTG(getWorker().handler, 285278226, cb);
        }
    }

    /**
     * The reverse rule of removeTgMembers: only the caller's own id is accepted. Any other id gets
     * DATA_DEL_SELF with arg1 108004.
     */
    @Override
    public final void removeMember(int gid, int memberId, final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_DEL_SELF;
        }

        if (memberId != SettingsStore.getUserId()) {
            if (hdr != null) {
                hdr.obtainMessage(DATA_DEL_SELF, 108004, 0, null).sendToTarget();
            }
        } else {
            StreamConfig vrc =
                    MyApplication.getDataAccessor().dataManager.getCache().getProfile(gid);
            cb.payload = vrc;
            cb.extra = new int[]{memberId};

            // Unlike most group calls, the quit reply goes straight to the caller's handler rather
            // than to the worker.
            getHttpManager().httpQuitTG(hdr, DATA_DEL_SELF, cb);
        }
    }

    /**
     * The cache entry is removed before the worker job 285212694 runs, so reads stop seeing the
     * group at once. Handler and code are both set only when a handler is given.
     */
    @Override
    public final void removeTg(int gid, final Handler hdr) {
        getCache().removeProfile(gid);

        Envelope cb = new Envelope();
        if (hdr != null) {
            cb.handler = hdr;
            cb.code = DATA_QUIT_TG;
        }
        cb.payload = gid;
        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212694, cb).sendToTarget();
        }
    }

    @Override
    public final int getMemberCount(final int index) {
        return getCache().getCounter(index);
    }

    @Override
    public final int[] getAttachedIds(final int gid) {
        return getCache().getOffsets(gid);
    }

    /**
     * Starts as true. The member check is skipped only when the gid has no member list and equals
     * the stored user id. Any other gid without members gives false. Then, for each member other
     * than the caller that is cached, the request is rejected on either of two tests. Example with
     * height 5 and orientation 3: (4, 13) and (5, 3) are rejected, while (5, 4) and (6, 0) pass.
     */
    @Override
    public final boolean acceptsServiceRequest(final int gid, final int minYear, final int minMonth,
            final int callerId) {

        boolean bValid = true;
        int[] members = getCache().getOffsets(gid);
        if (members != null || gid != SettingsStore.getUserId()) {
            if (members == null) {
                bValid = false;
            } else {
                // Members missing from the cache are skipped and cannot cause a rejection.
                for (int i = 0; i < members.length; i++) {
                    if (members[i] != callerId) {
                        ConfigData th = getCache().getTask(members[i]);
                        if (th != null) {
                            if (minYear < th.height && minMonth <= th.orientation + 10) {
                                bValid = false;
                                break;
                            } else if (minYear == th.height && minMonth <= th.orientation) {
                                bValid = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return bValid;
    }

    /**
     * Returns a copy of each cached slot; null slots stay as nulls at their index.
     */
    @Override
    public final ArrayList queryPttList(final int monthVal, final int chOffset) {

        ArrayList ret = new ArrayList<>();
        ArrayList<ChannelConfig2> for_ret = getCache().listSlots(monthVal, chOffset);
        if (for_ret != null) {
            for (int i = 0; i < for_ret.size(); i++) {
                ChannelConfig2 item = for_ret.get(i);
                ChannelConfig2 newItem = null;
                if (item != null) newItem = (ChannelConfig2) item.copy();
                ret.add(i, newItem);
            }
        }
        return ret;
    }

    /**
     * No handler and no reply code are set, so nothing reports back to a caller.
     */
    @Override
    public final void updateAudioInfo(int gid, final ChannelConfig2 info) {
        Envelope cb = new Envelope();
        cb.payload = info;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212698, gid, 0, cb).sendToTarget();
        }
    }

    @Override
    public final ConfigBase getPttInfo(final int location, final int formatId) {
        return getCache().getSlot(location, formatId);
    }

    @Override
    public final void clearAudioRecords(int gid) {
        Envelope cb = new Envelope();
        cb.handler = null;  // 不用回调

        if (getWorker().handler != null) {
            // The gid rides as arg1; no Envelope goes with this message.
            getWorker().handler.obtainMessage(285212702, gid, 0).sendToTarget();
        }
    }

    /**
     * A non-empty cached list is posted to the handler at once. An empty cache or a missing
     * handler sends the load to the worker with arg1 1, arg2 memIndex and the index as payload.
     */
    @Override
    public final void requestPttList(int index, int memIndex, final Handler hdr) {
        ArrayList<ChannelConfig2> slotList = queryPttList(index, memIndex);
        if (slotList.size() == 0 || hdr == null) {
            // 缓存没有，交给工作线程处理
            Envelope cb = new Envelope();
            cb.handler = hdr;
            if (hdr != null) {
                cb.code = DATA_GET_PTT_LIST;
            }
            cb.payload = index;

            // This goes through the worker's own dispatchMessage, so unlike the posting methods it
            // does not depend on worker.handler being non-null.
            getWorker().dispatchMessage(Message.obtain(null, 285212708, 1, memIndex, cb));
        } else {
            // 缓存存在，直接返回
            hdr.obtainMessage(DATA_GET_PTT_LIST, 0, 0, slotList).sendToTarget();
        }
    }

    @Override
    public final void joinTg(int index, final Handler hdr) {
        StreamConfig groupItem = new StreamConfig();
        groupItem.setId(index);

        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_JOIN_TG;
        }
        cb.payload = groupItem;

        // flagF answers from the local cache: arg1 0 when the group exists and 101 when it does
        // not. No Envelope is used on that path.
        if (MyApplication.flagF) {
            //..获取本地群组信息
            ChannelState vrc = getTg(index);
            if (vrc != null) {
                hdr.obtainMessage(DATA_JOIN_TG, 0, 0, null).sendToTarget();//模拟取回群组
            } else {
                hdr.obtainMessage(DATA_JOIN_TG, 101, 0, null)
                        .sendToTarget();//本地不存在，模拟服务器未命中
            }
        } else {
            if (getWorker().handler != null) {
                // The HTTP reply goes to the worker under 285278228, with the caller's handler
                // inside the Envelope.
                getHttpManager().httpJoinTG(getWorker().handler, 285278228, cb);
            }
        }
    }

    @Override
    public final int getPttCount(final int groupIndex) {
        return getCache().getSlotCount(groupIndex);
    }

    /**
     * Sets the flag on the cached group object; an unknown index is ignored.
     */
    @Override
    public final void setTgJoined(final int index, final boolean lockFlag) {
        StreamConfig sc = getCache().getProfile(index);
        if (sc != null) {
            sc.setEnabled(lockFlag);
        }
    }

    /**
     * Each id is mapped to 0 in a KeyValueList and sent with type 2 and no caller handler. The
     * result reaches only the worker, under 285278249. A null array sends nothing.
     */
    @Override
    public final void addMcons(final int[] memList) {
        if (memList != null) {

            byte type = 2;

            Envelope cb = new Envelope();
            cb.handler = null;
            cb.type = type;
            KeyValueList map = new KeyValueList();
            for (int id : memList) {
                map.put(Integer.valueOf(id), Integer.valueOf(0));
            }

            MyApplication.getDataAccessor().dataManager.getHttpManager()
                    .httpGetRemoteContacts(MyApplication.getDataAccessor().dataManager.getWorker().handler,
                            285278249, cb, null, map);
        }
    }

    /**
     * Posts worker code 285212715; a handler, when given, is answered as DATA_GET_RC_PF_LIST.
     */
    @Override
    public final void requestTalkGroups(final Handler hdr, final byte mode) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_RC_PF_LIST;
        }
        cb.type = mode;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212715, cb).sendToTarget();
        }
    }

    /**
     * Reads straight from the DB callback on the calling thread with arguments (0, 0, 2) and
     * clones each row. Returns null, not an empty list, when there is no callback or no rows.
     */
    @Override
    public final ArrayList getConsoleList() {
        ArrayList ret = null;
        DataDbThread worker = getWorker();
        if (worker.getCallback() != null) {
            ArrayList for_ret = worker.getCallback().readProfileList(0, 0, 2);
            if (for_ret != null && for_ret.size() != 0) {
                ret = new ArrayList<>(for_ret.size());
                for (int i = 0; i < for_ret.size(); i++) {
                    ret.add(((ImageConfig) for_ret.get(i)).cloneAsBase());
                }
            }
        }
        return ret;
    }

    /**
     * Same read as getConsoleList, then a linear search for the first row whose id matches.
     * Returns null when none matches.
     */
    @Override
    public final ConfigData getConsoleUser(final int idx) {
        ConfigData ret = null;
        DataDbThread worker = getWorker();
        if (worker.getCallback() != null) {
            ArrayList list = worker.getCallback().readProfileList(0, 0, 2);
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (((ImageConfig) list.get(i)).id == idx) {
                        ret = ((ImageConfig) list.get(i)).cloneAsBase();
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Example: height 1 fails, and height 2 passes only when quality is 0. A null item is never
     * valid.
     */
    @Override
    public final boolean isChannelValid(ConfigData item) {
        return item != null && item.height > 1 && item.quality == 0;
    }

    /**
     * Under the list's lock, the first entry with the same id is removed and the new object
     * appended. A repeated id therefore moves to the end rather than being added twice, and the
     * newest update is last.
     */
    @Override
    public final void updateChannel(ConfigData object) {
        DataCache for_cache = getCache();
        if (object != null) {
            synchronized (for_cache.recentItems) {
                for (int i = 0; i < for_cache.recentItems.size(); i++) {
                    if (((ConfigData) for_cache.recentItems.get(i)).id == object.id) {
                        for_cache.recentItems.remove(i);
                        break;
                    }
                }
                for_cache.recentItems.add(object);
            }
        }
    }

    /**
     * Returns the cache's own list object, the one updateChannel locks and changes, not a
     * snapshot.
     */
    @Override
    public final ArrayList getChannelList() {
        return getCache().recentItems;
    }

    /**
     * Posts worker code 285212714; a handler, when given, is answered as DATA_GET_RC_TG_LIST.
     */
    @Override
    public final void requestPlatforms(final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_RC_TG_LIST;
        }

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212714, cb).sendToTarget();
        }
    }

    /**
     * Asks the worker, via code 285212716, for unsent GPS data; the handler is answered as
     * DATA_GET_UNSEND_GPS.
     */
    @Override
    public final void registerHandler(final Handler hdr) {
        Envelope cb = new Envelope();
        cb.handler = hdr;
        if (hdr != null) {
            cb.code = DATA_GET_UNSEND_GPS;
        }

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212716, cb).sendToTarget();
        }
    }

    /**
     * The list is passed as-is in the payload. With no worker handler it is dropped silently.
     */
    @Override
    public final void updateWaitingPoints(ArrayList deltaList) {
        Envelope cb = new Envelope();
        cb.payload = deltaList;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212717, cb).sendToTarget();
        }
    }

    /**
     * Same as updateWaitingPoints but on code 285212718, and it logs when the data is dropped.
     */
    @Override
    public final void saveGpsInfos(final ArrayList typed) {
        Envelope cb = new Envelope();
        cb.payload = typed;

        if (getWorker().handler != null) {
            getWorker().handler.obtainMessage(285212718, cb).sendToTarget();
        } else {
            Logger.log(100, "DataManager", "addUnSendGps hdr null");
        }
    }

    /**
     * Returns the user's orientation value, or 0 when the id is not cached. The lookup through
     * getUser can also reorder the recent list.
     */
    @Override
    public final int getUserRank(int excludedId) {
        int pollSlots = 0;
        ConfigData ch = MyApplication.getDataManager().getUser(excludedId);//存在性检查
        if (ch != null) {
            pollSlots = ch.orientation;
        }
        return pollSlots;
    }

    /**
     * On waterproof devices every contact shares bucket 0. When the bucket holds fewer than
     * count*2+1 entries, the shortfall is requested from the worker. Example: count 10 and size 5
     * request 16 entries from position 5. Size 0 requests 21 from position 1. The cached list is
     * returned without waiting.
     */
    @Override
    public final ArrayList loadBucket(final int gid, final int count) {

        int idx = DeviceUtils.isWaterproofDevice() ? 0 : gid;

        ArrayList list =
                MyApplication.getDataAccessor().dataManager.getCache().getBucketList(idx);
        int size = MyApplication.getDataAccessor().dataManager.getCache().getBucketSize(idx);
        if (count * 2 + 1 > size) {
            final Envelope cb = new Envelope();
            cb.extra = idx;

            int from = size, requests = (count * 2 + 1) - size;
            if (size <= 0) {
                from = 1;
            }
            MyApplication.getDataAccessor().dataManager.getWorker()
                    .obtainAndDispatch(285212732, from, requests, cb);
        }

        return list;
    }

    /**
     * Uses the same bucket mapping as loadBucket, so on waterproof devices this trims the single
     * shared bucket.
     */
    @Override
    public final void releaseUser(final int contactId) {

        int idx = DeviceUtils.isWaterproofDevice() ? 0 : contactId;
        MyApplication.getDataAccessor().dataManager.getCache().trimBucket(idx, false);
    }

    /**
     * Writes through the DB callback on the calling thread. The message is dropped when there is
     * no callback.
     */
    @Override
    public final void saveMessage(final IMData msg) {
        DBDao callback =
                MyApplication.getDataAccessor().dataManager.getWorker().getCallback();
        if (callback != null) {
            callback.insertIm(msg);
        }
    }

    /**
     * Tries the cache bucket first, then the database with the same mapped index. Returns null
     * when both miss or there is no DAO.
     */
    @Override
    public final IMData findImData(final int contactId, final long localId) {

        int idx = DeviceUtils.isWaterproofDevice() ? 0 : contactId;
        final IMData ret =
                MyApplication.getDataAccessor().dataManager.getCache().getBucketEntry(idx, localId);
        if (ret == null) {
            Logger.log(80, "DataManager", "getIMTxt not in cache");
            DBDao dao = getWorker().getCallback();
            if (dao == null) {
                Logger.log(100, "DataManager", "getIMTxt dao null");
                return ret;
            }
            return dao.readImById(idx, localId);
        } else {
            return ret;
        }
    }

    @Override
    public final ArrayList getEvents() {
        return getCache().copyRecent();
    }

    /**
     * Replies to the handler under code 268435490.
     */
    @Override
    public final void uploadPicture(String name, String newPassword, String keyValue,
            Handler hdr) {
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpUploadPic(hdr, 268435490, name, newPassword, keyValue);
    }

    @Override
    public final void setParam(int contactId, int tag) {
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpSetParams(contactId, tag);
    }

    @Override
    public final void setParams(int[] contactIds, int[] tag) {
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpSetParams(contactIds, tag);
    }

    @Override
    public final void sharePicture(int[] contactIds, int msgId, String photoIds, String text,
            String videoIds) {

        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpPictureDistribute(contactIds, msgId, photoIds, text, videoIds);
    }

    @Override
    public final void startDownload(Handler hdr, int msgType, String regStr, File datPath) {
        // Downloads to datPath and reports to the handler under code 50790424, with msgType passed
        // along.
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpFileDownload(hdr, 50790424, msgType, regStr, datPath);
    }

    /**
     * Both sync calls pass 1, 1 and the key to their HTTP requests.
     */
    @Override
    public final void sendFenceSync(Handler hdr, String key) {
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpSyncGeofenceList(hdr, 1, 1, key);
    }

    @Override
    public final void clearChannelsByGroup(Handler hdr, String key) {
        MyApplication.getDataAccessor().dataManager.getHttpManager()
                .httpSyncRuleInfo(hdr, 1, 1, key);
    }

    @Override
    public final void refresh() {
        MyApplication.getDataAccessor().dataManager.getHttpManager().httpGetCameraInfo();
    }

    /**
     * Returns a constant's name for each DATA_* code listed and null for any other code, including
     * the numeric worker codes used above.
     */
    public static String messageName(int code) {
        switch (code) {
            case DATA_MSG_BASE:
                return "DATA_MSG_BASE";
            case DATA_START_REG:
                return "DATA_START_REG";
            case DATA_LOGON:
                return "DATA_LOGON";
            case DATA_BIND_ACCOUNT:
                return "DATA_BIND_ACCOUNT";
            case DATA_RESET_PWD:
                return "DATA_RESET_PWD";
            case DATA_CHANGE_PWD:
                return "DATA_CHANGE_PWD";
            case DATA_GET_PIN:
                return "DATA_GET_PIN";
            case DATA_CHECK_VER:
                return "DATA_CHECK_VER";
            case DATA_FEEDBACK:
                return "DATA_FEEDBACK";
            case DATA_LOGOUT:
                return "DATA_LOGOUT";

            case DATA_GET_PROFILE:
                return "DATA_GET_PROFILE";
            case DATA_GET_PROFILE_LIST:
                return "DATA_GET_PROFILE_LIST";
            case DATA_UPDATE_MY_PROFILE:
                return "DATA_UPDATE_MY_PROFILE";
            case DATA_SYNC_RC_PROFILE_LIST:
                return "DATA_SYNC_RC_PROFILE_LIST";

            case DATA_SAVE_PTT:
                return "DATA_SAVE_PTT";
            case DATA_GET_FTP:
                return "DATA_GET_FTP";
            case DATA_UPLOAD_PIC:
                return "DATA_UPLOAD_PIC";

            case DATA_GET_UNSEND_GPS:
                return "DATA_GET_UNSEND_GPS";
            case DATA_GET_PTT:
                return "DATA_GET_PTT";
            case DATA_GET_PTT_LIST:
                return "DATA_GET_PTT_LIST";

            case DATA_CREATE_TG:
                return "DATA_CREATE_TG";
            case DATA_GET_TG:
                return "DATA_GET_TG";
            case DATA_SAVE_TG:
                return "DATA_SAVE_TG";
            case DATA_ADD_MEMBER:
                return "DATA_ADD_MEMBER";
            case DATA_DEL_MEMBER:
                return "DATA_DEL_MEMBER";
            case DATA_GET_RC_PF_LIST:
                return "DATA_GET_RC_PF_LIST";
            case DATA_QUIT_TG:
                return "DATA_QUIT_TG";
            case DATA_ATTACH_LIST:
                return "DATA_ATTACH_LIST";
            case DATA_GET_TG_LIST:
                return "DATA_GET_TG_LIST";
            case DATA_GET_RC_TG_LIST:
                return "DATA_GET_RC_TG_LIST";
            case DATA_JOIN_TG:
                return "DATA_JOIN_TG";
            case DATA_DEL_SELF:
                return "DATA_DEL_SELF";
        }
        return null;
    }

    /**
     * Lazily creates the manager on first call and returns the same one afterwards.
     */
    public final DataHttpManager getHttpManager() {
        if (httpManager == null) {
            httpManager = new DataHttpManager();
        }
        return httpManager;
    }

    public final DataCache getCache() {
        if (cache == null) {
            cache = new DataCache();
        }
        return cache;
    }

    /**
     * On first call the worker is built with the stored user id and its thread is started. Later
     * calls return that same worker.
     */
    public final DataDbThread getWorker() {
        if (worker == null) {
            worker = new DataDbThread(SettingsStore.getUserId());
            worker.start();
        }
        return worker;
    }
}
