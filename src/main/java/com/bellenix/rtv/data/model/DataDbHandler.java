/*
 * Runs the app's local database work on one Handler thread. The constructor opens the database
 * through a DBDao and preloads profiles, talk groups and events. handleMessage splits on bit
 * 0x10000 of msg.what. Requests (bit clear) read local tables and, by envelope.type, reply from
 * local data, ask the HTTP manager to sync, or both. The HTTP manager posts its answers back to
 * this handler as responses (bit set), which are written to the tables and then replied. Every
 * reply goes through sendReply to envelope.handler with envelope.code as the message code.
 */
package com.bellenix.rtv.data.model;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.DataManager;
import com.bellenix.rtv.data.event.BaseEvent;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.support.message.GpsPoint;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.KeyValueList;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.ResultCodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the Looper of the thread that constructs it, so every database call below runs on that
 * thread, one message at a time.
 */
final class DataDbHandler extends Handler implements DataMessageCodes {
    /**
     * The one DBDao opened in the constructor. All handler paths read and write through it, and
     * the raw SQL paths first check that its db is not null.
     */
    DBDao dao = null;
    Looper looper = null;

    public DataDbHandler(int ver, String path) {
        // Returns the Looper this Handler was bound to when it was constructed, which is the
        // constructing thread's.
        this.looper = getLooper();
        this.dao = new DBDao();
        // Preloading runs only when openDb reports success; the three read results are not kept
        // here. The profile read uses table 1 and the talk group read uses table 3, the same
        // tables the request paths below use.
        if (this.dao.openDb(ver, path)) {
            this.dao.readProfileList(1, 1000, 1);
            this.dao.readTalkGroupList(1, 500, 3);
            this.dao.readEventList();
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        Envelope envelope;
        boolean responseDb = false;
        if (MyApplication.debugInDebug) {
            Logger.debug("DataDBManager", "handleMessage " + DataDbThread.describeMessage(msg.what));
        }
        // Any obj that is not an Envelope leaves envelope null. The open request (285212674)
        // carries its path String in obj, so it takes this branch and reads the String directly
        // further down.
        if (msg.obj == null || !(msg.obj instanceof Envelope)) {
            if (msg.obj != null) {
                Logger.log(100, "DataDBManager", "msg.obj not DBEvent.EventObj");
            }
            envelope = null;
        } else {
            envelope = (Envelope) msg.obj;
        }
        // With flagF set, every envelope is forced to type 1. Request paths then reply from local
        // data only and never start a server sync.
        if (envelope != null && MyApplication.flagF) {
            envelope.type = 1;
        }
        // responses carry the 0x10000 bit
        if ((65536 & msg.what) == 65536) {
            // A non-zero arg1 means the server call failed. The error is logged and forwarded,
            // nothing is written, and this branch always returns.
            if (msg.arg1 != 0) {
                Envelope errorEnvelope = (Envelope) msg.obj;
                if (errorEnvelope != null) {
                    Logger.log(60, "DBMsgHandler", String.format(Locale.US, "hdrErrorRsp, msg(0x%x), err(0x%x):%s ", Integer.valueOf(msg.what), Integer.valueOf(msg.arg1), errorEnvelope.text == null ? ResultCodes.getMessage(msg.arg1) : errorEnvelope.text));
                } else {
                    Logger.log(60, "DBMsgHandler", String.format(Locale.US, "hdrErrorRsp, msg(0x%x), err(0x%x):%s ", Integer.valueOf(msg.what), Integer.valueOf(msg.arg1), ResultCodes.getMessage(msg.arg1)));
                }
                switch (msg.what) {
                    // For a failed profile picture save, the payload's thumbnail file and head
                    // picture are cleared before the error is forwarded.
                    case 285278216:
                        if (errorEnvelope != null && errorEnvelope.payload != null) {
                            ImageConfig profileInfoToUpdatePic = (ImageConfig) errorEnvelope.payload;
                            if (profileInfoToUpdatePic.getThumbFile() != null) {
                                profileInfoToUpdatePic.setThumbFile(null);
                            }
                            if (profileInfoToUpdatePic.getHeadPic() != null) {
                                profileInfoToUpdatePic.setHeadPic((String) null);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Forwards the error under the caller's original reply code, with the server error
                // in arg1, the sub code in arg2 and the envelope's text (possibly null) as obj.
                if (errorEnvelope != null && errorEnvelope.handler != null) {
                    sendReply(errorEnvelope.handler, errorEnvelope.code, msg.arg1, msg.arg2, errorEnvelope.text);
                    return;
                }
                return;
            }
            switch (msg.what) {
                // Server profile lists are saved into table 1. The reply goes to envelope.handler,
                // which request paths set to null when they have already answered from local data.
                // In that case the save happens silently.
                case 285278214:
                case 285278218:
                case 285278248:
                    if (envelope != null) {
                        saveProfileList(envelope.handler, envelope.code, (ArrayList) envelope.payload, 1);
                        return;
                    }
                    return;
                case 285278216:
                    if (envelope != null) {
                        ImageConfig profileInfo = (ImageConfig) envelope.payload;
                        ImageConfig pp2 = new ImageConfig();
                        pp2.setId(profileInfo.id);
                        // readProfile fills pp2 from the stored row and returns a positive
                        // position when the id exists; zero or less means no row.
                        int pageIndex = this.dao.readProfile(pp2, 1);
                        if (pageIndex > 0) {
                            // Only a changed pictureIndex causes the incoming data to be merged
                            // into the stored record and written. Otherwise the stored record is
                            // replied unchanged.
                            if (profileInfo.pictureIndex != pp2.pictureIndex) {
                                pp2.copyFrom(profileInfo);
                                if (profileInfo.getThumbFile() != null) {
                                    // The freshly saved thumbnail becomes the stored record's
                                    // picture file, so later reads point at the new image.
                                    pp2.setPicFile(profileInfo.getThumbFile());
                                }
                                if (pp2.hasChanges()) {
                                    this.dao.updateProfile(pageIndex, pp2, 1);
                                }
                            }
                            // When a row exists, the reply is built from the stored (possibly
                            // merged) record, not from the raw server payload.
                            profileInfo = pp2;
                        } else {
                            if (profileInfo.getThumbFile() != null) {
                                // A profile not yet stored is inserted with its thumbnail as the
                                // picture file.
                                profileInfo.setPicFile(profileInfo.getThumbFile());
                            }
                            this.dao.insertProfile(profileInfo, 1);
                        }
                        if (envelope.handler != null) {
                            sendReply(envelope.handler, envelope.code, 0, 0, profileInfo.cloneAsBase());
                            return;
                        }
                        return;
                    }
                    return;
                case 285278220:
                    // A forced save is used only when the payload really is a StreamConfig.
                    // procSaveTg(force=true) writes even when the codec type is unchanged.
                    if (envelope != null && (envelope.payload instanceof StreamConfig)) {
                        procSaveTg(envelope, true);
                        return;
                    }
                    return;
                case 285278222:
                    if (envelope != null) {
                        // A non-forced save: procSaveTg writes only when the stored codec type
                        // differs from the server's.
                        procSaveTg(envelope, false);
                        return;
                    }
                    return;
                case 285278224:
                    if (envelope != null) {
                        // Saves a server talk group list into table 3. extra is passed through so
                        // a single-TG reply code can pick its tgid out of the list.
                        saveTgList(envelope.handler, envelope.code, envelope.extra, (ArrayList) envelope.payload, 3);
                        return;
                    } else {
                        // Without an envelope there is no list and no handler, so the response is
                        // dropped after logging.
                        Logger.log(60, "DataDBManager", "DB_GET_TG_LIST | SERVER_RSP, dbObj==null");
                        return;
                    }
                case 285278226:
                case 285278228:
                    if (envelope != null) {
                        procSaveTg(envelope, true);
                        return;
                    }
                    return;
                case 285278232:
                    if (envelope != null) {
                        saveAttachList(envelope);
                        return;
                    }
                    return;
                // A combined response: talk groups go to table 4 and the profiles in attachment go
                // to table 2. Both saves get a null replier and code 0, so they send nothing; the
                // only replies come from the code checks below.
                case 285278249:
                    if (envelope != null) {
                        if (envelope.payload != null) {
                            saveTgList(null, 0, envelope.extra, (ArrayList) envelope.payload, 4);
                        }
                        if (envelope.attachment != null) {
                            saveProfileList(null, 0, (ArrayList) envelope.attachment, 2);
                        }
                        if (envelope.handler != null) {
                            // Reply code 268436481 echoes the server's talk group list as it
                            // arrived. Reply code 268436480 instead replies with every profile
                            // read back from table 2 after the save.
                            if (envelope.code == 268436481) {
                                sendReply(envelope.handler, envelope.code, 0, 0, envelope.payload);
                            }
                            if (envelope.code == 268436480) {
                                sendReply(envelope.handler, envelope.code, 0, 0, this.dao.readProfileList(0, 0, 2));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    Logger.log(40, "DBMsgHandler", "unknown rsp: " + String.valueOf(msg.what));
                    return;
            }
        }
        else {
            // Request branch, for message codes without the 0x10000 bit.
            switch (msg.what) {
                case 285212674:
                    // Reopens the database with version arg1 and the path String carried in obj.
                    this.dao.openDb(msg.arg1, (String) msg.obj);
                    return;
                case 285212676:
                    this.dao.closeDb();
                    // Quitting the Looper ends this handler's thread; messages still queued after
                    // this one are not handled.
                    getLooper().quit();
                    return;
                case 285212678:
                    if (envelope != null) {
                        // arg1 carries the profile id. A missing row leaves pp22 holding only that
                        // id, and pp22 is what gets sent to the sync.
                        int mvid = msg.arg1;
                        ImageConfig pp22 = new ImageConfig();
                        pp22.setId(mvid);
                        int pageIndex2 = this.dao.readProfile(pp22, 1);
                        // Type 1 answers locally only, type 2 always asks the server, and type 3
                        // answers locally and asks the server only when the row is missing.
                        switch (envelope.type) {
                            case 1:
                                if (pageIndex2 > 0) {
                                    sendReply(envelope.handler, envelope.code, 0, 0, pp22.cloneAsBase());
                                    break;
                                } else {
                                    Logger.log(60, "DataDBManager", String.format("hdGetProfile dbReadProfile no profile of uid (%d)", Integer.valueOf(mvid)));
                                    // For a local-only miss, the caller gets error 108002 with the
                                    // requested id as obj, so it knows which lookup failed.
                                    sendReply(envelope.handler, envelope.code, 108002, 0, Integer.valueOf(mvid));
                                    break;
                                }
                            case 2:
                                responseDb = true;
                                break;
                            case 3:
                                if (pageIndex2 > 0) {
                                    sendReply(envelope.handler, envelope.code, 0, 0, pp22.cloneAsBase());
                                    break;
                                } else {
                                    Logger.debug("DataDBManager", String.format("hdGetProfile dbReadProfile no profile of uid (%d)", Integer.valueOf(mvid)));
                                    responseDb = true;
                                    break;
                                }
                            default:
                                break;
                        }
                        if (responseDb) {
                            // The sync is tagged 285278214, which is 285212678 + 65536. The server
                            // answer therefore returns to the response branch above, is saved into
                            // table 1 and is replied to envelope.handler.
                            MyApplication.getDataAccessor().dataManager.getHttpManager().httpSyncProfile(this, 285278214, envelope, pp22);
                            return;
                        }
                        return;
                    }
                    return;
                case 285212679:
                    int muid = msg.arg1;
                    int mode = msg.arg2;
                    ImageConfig pp23 = new ImageConfig();
                    pp23.setId(muid);
                    int pageIndex3 = this.dao.readProfile(pp23, 1);
                    // The mode is written only when the row exists and its mode differs. A missing
                    // id is ignored without any reply.
                    if (pageIndex3 > 0 && pp23.mode != mode) {
                        pp23.setMode(mode);
                        this.dao.updateProfile(pageIndex3, pp23, 1);
                        return;
                    }
                    return;
                case 285212680:
                case 285212684:
                case 285212690:
                    // These request codes are accepted and dropped: no database work and no reply.
                    return;
                case 285212681:
                    // arg2 == 1 selects tables 2 and 4, and anything else selects tables 1 and 3.
                    // The profile and the talk group that share id arg1 are both deleted.
                    this.dao.deleteProfile(msg.arg1, msg.arg2 == 1 ? 2 : 1);
                    this.dao.deleteTalkGroup(msg.arg1, msg.arg2 == 1 ? 4 : 3);
                    return;
                case 285212682:
                    if (envelope != null) {
                        procGetProfiles(msg.arg1, msg.arg2, envelope);
                        return;
                    }
                    return;
                case 285212685:
                    int tguid = msg.arg1;
                    int mode2 = msg.arg2;
                    StreamConfig tp2 = new StreamConfig();
                    tp2.setId(tguid);
                    int topicPageIndex = this.dao.readTalkGroup(tp2, 3);
                    // As with profile mode, the state is written only for an existing talk group
                    // whose state differs, and no reply is sent.
                    if (topicPageIndex > 0 && tp2.getState() != mode2) {
                        tp2.setState(mode2);
                        this.dao.updateTalkGroup(topicPageIndex, tp2, 3);
                        return;
                    }
                    return;
                case 285212686:
                    if (envelope != null) {
                        int tguid2 = msg.arg1;
                        StreamConfig tp22 = new StreamConfig();
                        tp22.setId(tguid2);
                        int topicPageIndex2 = this.dao.readTalkGroup(tp22, 3);
                        // Talk group lookup follows the same type rules as profile lookup. Type 3
                        // falls through into case 2 when the id is not stored, so it syncs exactly
                        // like type 2.
                        switch (envelope.type) {
                            case 1:
                                if (topicPageIndex2 > 0) {
                                    sendReply(envelope.handler, envelope.code, 0, 0, tp22.copyAsBase());
                                    break;
                                }
                                Logger.log(60, "DataDBManager", String.format("hdGetTG dbReadTG no tg of tgid (%d)", Integer.valueOf(tguid2)));
                                // Unlike the profile miss, the local-only talk group miss replies
                                // with 108002 and a null obj.
                                sendReply(envelope.handler, envelope.code, 108002, 0, null);
                                break;
                            case 3:
                                if (topicPageIndex2 > 0) {
                                    sendReply(envelope.handler, envelope.code, 0, 0, tp22.copyAsBase());
                                    break;
                                }
                                Logger.debug("DataDBManager", String.format("hdGetTG dbReadTG no tg of tgid (%d). To sync server.", Integer.valueOf(tguid2)));
                                // not stored locally: ask the server as in case 2
                            case 2:
                                responseDb = true;
                                break;
                            default:
                                break;
                        }
                        if (responseDb) {
                            // The sync is tagged 285278222, which is 285212686 + 65536. Its answer
                            // is saved by procSaveTg without force, so it writes only when the
                            // codec type differs.
                            MyApplication.getDataAccessor().dataManager.getHttpManager().httpGetTg(this, 285278222, envelope, tp22);
                            return;
                        }
                        return;
                    }
                    return;
                case 285212688:
                    if (envelope != null) {
                        procGetTgList(msg.arg1, msg.arg2, envelope);
                        return;
                    }
                    return;
                case 285212694:
                    if (envelope != null) {
                        // The talk group id arrives boxed in payload, not in arg1. Both the
                        // success reply and the 108002 failure reply carry that id back.
                        int tguid3 = ((Integer) envelope.payload).intValue();
                        if (!this.dao.deleteTalkGroup(tguid3, 3)) {
                            Logger.log(60, "DataDBManager", "procDelTG: failed for tgid: " + String.valueOf(tguid3));
                            sendReply(envelope.handler, envelope.code, 108002, 0, Integer.valueOf(tguid3));
                            return;
                        }
                        sendReply(envelope.handler, envelope.code, 0, 0, Integer.valueOf(tguid3));
                        return;
                    }
                    return;
                case 285212698:
                    if (envelope != null) {
                        int tguid4 = msg.arg1;
                        // arg1 names the talk group whose PTT table is used; payload is the PTT
                        // record to store. A null record is logged and no reply is sent.
                        ChannelConfig2 ptt2 = (ChannelConfig2) envelope.payload;
                        if (ptt2 == null) {
                            Logger.log(100, "DataDBManager", "procSavePTT ptt null");
                            return;
                        }
                        ChannelConfig2 pref = new ChannelConfig2();
                        pref.setId(ptt2.id);
                        // Looks up the PTT by pttid in tguid4's table. A positive result means a
                        // row exists, and that row is updated rather than inserted.
                        int pageIndex4 = this.dao.readPtt(tguid4, pref);
                        if (pageIndex4 > 0) {
                            if (this.dao.db != null && pageIndex4 > 0) {
                                // a PTT of another talk group is matched by its tgid as well
                                boolean sameTg = ptt2.getTgid() == 0 || ptt2.getTgid() == tguid4;
                                ContentValues values = new ContentValues();
                                String where = "pttid=?";
                                String[] whereArgs;
                                if (!sameTg) {
                                    where = "pttid=? and tgid=?";
                                    whereArgs = new String[]{String.valueOf(ptt2.id), String.valueOf(ptt2.getTgid())};
                                } else {
                                    whereArgs = new String[]{String.valueOf(ptt2.id)};
                                }
                                values.put("pttcallerid", Integer.valueOf(ptt2.getOwnerId()));
                                // The time is stored as RFC 3339 text, or as an empty string when
                                // the record has no time.
                                values.put("ptttime", ptt2.getTime() != null ? ptt2.getTime().format3339(false) : "");
                                values.put("pttfilename", ptt2.getFileName());
                                values.put("ptttotalframes", Integer.valueOf(ptt2.getCount()));
                                values.put("pttmaxrecv", Integer.valueOf(ptt2.getMaxRecv()));
                                values.put("pttmissed", ptt2.getMissed());
                                values.put("pttcodec", Integer.valueOf(ptt2.getCodec()));
                                values.put("pttstt", ptt2.getStt());
                                values.put("pttnrtvflag", Integer.valueOf(ptt2.isEnabled() ? 1 : 0));
                                values.put("pttstatus", Integer.valueOf(ptt2.getStatus()));
                                if (sameTg) {
                                    values.put("tgid", Integer.valueOf(ptt2.getTgid()));
                                }
                                if (values.size() > 0) {
                                    // Exactly one affected row counts as success. Any other count
                                    // is logged, and the cache is then left as it was.
                                    int update = this.dao.db.update(PttTable.getTableName(tguid4), values, where, whereArgs);
                                    if (update != 1) {
                                        Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdatePTT: affected %d rows for uid %d.", Integer.valueOf(update), Integer.valueOf(ptt2.id)));
                                    } else {
                                        // Re-reads the row into ptt2 so the object placed in
                                        // tguid4's cache slot matches what the database now holds.
                                        this.dao.readPtt(tguid4, ptt2);
                                        MyApplication.getDataAccessor().dataManager.getCache().putSlot(tguid4, ptt2);
                                    }
                                } else {
                                    Logger.debug("DBDao", "dbUpdateProfile nothing to update");
                                }
                            }
                        } else if (this.dao.db != null) {
                            boolean sameTg = ptt2.getTgid() == 0 || ptt2.getTgid() == tguid4;
                            ContentValues values = new ContentValues();
                            values.put("pttid", Integer.valueOf(ptt2.id));
                            values.put("pttcallerid", Integer.valueOf(ptt2.getOwnerId()));
                            values.put("ptttime", ptt2.getTime() != null ? ptt2.getTime().format3339(false) : "");
                            values.put("pttfilename", ptt2.getFileName());
                            values.put("ptttotalframes", Integer.valueOf(ptt2.getCount()));
                            values.put("pttmaxrecv", Integer.valueOf(ptt2.getMaxRecv()));
                            values.put("pttmissed", ptt2.getMissed());
                            values.put("pttcodec", Integer.valueOf(ptt2.getCodec()));
                            values.put("pttstt", ptt2.getStt());
                            values.put("pttnrtvflag", Integer.valueOf(ptt2.isEnabled() ? 1 : 0));
                            values.put("pttstatus", Integer.valueOf(ptt2.getStatus()));
                            if (!sameTg) {
                                values.put("tgid", Integer.valueOf(ptt2.getTgid()));
                            }
                            // An insert that returns -1 failed, and then the cache is not touched.
                            // Otherwise the new row id is stored in pageCount, narrowed to int.
                            long pos = this.dao.db.insert(PttTable.getTableName(tguid4), null, values);
                            if (pos != -1L) {
                                ptt2.pageCount = (int) pos;
                                MyApplication.getDataAccessor().dataManager.getCache().putSlot(tguid4, ptt2);
                            }
                        }
                        // The reply carries no payload and is sent only when both a handler and a
                        // non-zero code are present, so callers can store without asking for an
                        // answer.
                        if (envelope.handler != null && envelope.code != 0) {
                            sendReply(envelope.handler, envelope.code, 0, 0, null);
                            return;
                        }
                        return;
                    }
                    return;
                case 285212702:
                    int cleanTgid = msg.arg1;
                    // Clears the PTT data kept for talk group arg1; no reply is sent.
                    this.dao.cleanPtt(cleanTgid);
                    return;
                case 285212704:
                    int tguid5 = msg.arg1;
                    int pid = msg.arg2;
                    ChannelConfig2 p22 = new ChannelConfig2();
                    p22.setId(pid);
                    // arg1 is the talk group and arg2 the pttid. The caller receives a copy of the
                    // stored record, or 108002 with null when the row is missing.
                    if (this.dao.readPtt(tguid5, p22) > 0) {
                        sendReply(envelope.handler, envelope.code, 0, 0, p22.copy());
                        return;
                    } else {
                        sendReply(envelope.handler, envelope.code, 108002, 0, null);
                        return;
                    }
                case 285212706:
                    // Both PTT list requests pass arg1 as the talk group and arg2 as the
                    // direction. They differ only in the nearest flag, which reverses the reply
                    // order.
                    procGetPttList(msg.arg1, msg.arg2, false, envelope);
                    return;
                case 285212708:
                    procGetPttList(msg.arg1, msg.arg2, true, envelope);
                    return;
                case 285212709: {
                    int factorTgid = msg.arg1;
                    // Updates the factor of the single tgaccesstable row for arg1. A count other
                    // than one is only logged, and neither path sends a reply.
                    int factor = msg.arg2;
                    if (this.dao.db != null) {
                        ContentValues values = new ContentValues();
                        String[] whereArgs = {String.valueOf(factorTgid)};
                        values.put("factor", Integer.valueOf(factor));
                        int update = this.dao.db.update("tgaccesstable", values, "tgid=?", whereArgs);
                        if (update != 1) {
                            Logger.log(100, "DBDao", String.format(Locale.US, "dbUpdateTgFactor: affected %d rows for tgid %d.", Integer.valueOf(update), Integer.valueOf(factorTgid)));
                            return;
                        }
                    }
                    return;
                }
                case 285212710: {
                    int factorTgid = msg.arg1;
                    int factor = msg.arg2;
                    // Inserts a new tgaccesstable row for arg1 with factor arg2, without checking
                    // for an existing row.
                    if (this.dao.db != null) {
                        ContentValues values = new ContentValues();
                        values.put("tgid", Integer.valueOf(factorTgid));
                        values.put("factor", Integer.valueOf(factor));
                        this.dao.db.insert("tgaccesstable", null, values);
                    }
                    return;
                }
                case 285212712:
                    if (envelope != null) {
                        // The wanted profile ids arrive as an int[] in envelope.extra.
                        procGetProfileList(envelope);
                        return;
                    }
                    return;
                case 285212714:
                    procSyncTgs(envelope);
                    return;
                case 285212715:
                    procSyncProfiles(envelope);
                    return;
                case 285212716:
                    // Replies straight away with the unsent GPS points read from the database,
                    // with no type handling or sync.
                    sendReply(envelope.handler, envelope.code, 0, 0, this.dao.readGpsUnsent());
                    return;
                case 285212717:
                    // Replace first deletes all unsent GPS points and then stores the payload;
                    // save only appends. Both use one transaction.
                    procReplaceEvents(envelope);
                    return;
                case 285212718:
                    procSaveEvents(envelope);
                    return;
                case 285212722:
                    if (this.dao != null && envelope.payload != null) {
                        this.dao.insertEvent((BaseEvent) envelope.payload);
                        return;
                    }
                    return;
                case 285212723:
                    if (this.dao != null && envelope.payload != null) {
                        this.dao.updateEvent((BaseEvent) envelope.payload);
                        return;
                    }
                    return;
                case 285212724:
                    if (this.dao != null && envelope.payload != null) {
                        BaseEvent event = (BaseEvent) envelope.payload;
                        // The event row is matched on _id equal to the event's start time. The
                        // event is then removed from the cache's recent list while holding that
                        // list's monitor.
                        String[] whereArgs = {String.valueOf(event.getStartedAt())};
                        this.dao.db.delete("eventtable", "_id=?", whereArgs);
                        DataCache cache = MyApplication.getDataAccessor().dataManager.getCache();
                        synchronized (cache.recentList) {
                            if (cache.recentList.contains(event)) {
                                cache.recentList.remove(event);
                            }
                        }
                        return;
                    }
                    return;
                case 285212732:
                    if (envelope != null) {
                        int from = msg.arg1;
                        int limit = msg.arg2;
                        // arg1 is the start position, arg2 the limit and extra the direction as a
                        // boxed Integer. The list read here is not replied by this handler.
                        int direction = ((Integer) envelope.extra).intValue();
                        if (this.dao != null) {
                            this.dao.readImList(direction, from, limit);
                            return;
                        }
                        return;
                    }
                    return;
                case 285212733:
                    if (envelope != null) {
                        boolean isImText = ((Boolean) envelope.extra).booleanValue();
                        IMData data = (IMData) envelope.payload;
                        if (this.dao != null) {
                            // Stores the IM payload through the dao; no reply is sent.
                            this.dao.insertIm(data);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Reached only by request codes whose case ends in break rather than return, including
            // the unmatched ones.
            Logger.log(40, "DBMsgHandler", "unknown eventId: " + String.valueOf(msg.what));
        }
    }

    /**
     * Resolves a list of profile ids, checking the cache first and then table 1. Found profiles go
     * into map; ids with no row go into missed, holding only their id. The envelope type then
     * decides what is replied and which ids are sent for a server sync.
     */
    private void procGetProfileList(Envelope envelope) {
        int[] ids = (int[]) envelope.extra;
        SparseArray<ImageConfig> map = null;
        SparseArray<ImageConfig> missed = null;
        if (ids != null && ids.length > 0) {
            map = new SparseArray<>();
            missed = new SparseArray<>();
            for (int id : ids) {
                // A cache hit skips the database read for that id entirely.
                ImageConfig profile = MyApplication.getDataAccessor().dataManager.getCache().getTask(id);
                if (profile == null) {
                    ImageConfig profile2 = new ImageConfig();
                    profile2.setId(id);
                    int count = this.dao.readProfile(profile2, 1);
                    if (count <= 0) {
                        missed.put(id, profile2);
                    }
                    if (count > 0) {
                        map.put(id, profile2);
                    }
                } else {
                    map.put(id, profile);
                }
            }
        }
        boolean needSync = false;
        // Example for type 3: ids {5,7}, with 5 cached and 7 not stored. The caller gets {5}, and
        // then 7 alone is synced with the handler cleared.
        switch (envelope.type) {
            case 1:
                if (map != null && map.size() > 0) {
                    sendReply(envelope.handler, envelope.code, 0, 0, map);
                    break;
                } else {
                    // For a local-only request with no hits, the caller gets 108002 with the
                    // original id array, so it can tell which ids failed.
                    sendReply(envelope.handler, envelope.code, 108002, 0, ids);
                    break;
                }
            case 2:
                needSync = true;
                if (map != null && map.size() > 0) {
                    // Type 2 refreshes every requested id: the found profiles are merged into
                    // missed, so the server sync covers all of them, not just the missing ones.
                    if (missed == null) {
                        missed = new SparseArray<>();
                    }
                    for (int i = 0; i < map.size(); i++) {
                        missed.put(map.keyAt(i), map.valueAt(i));
                    }
                    break;
                }
                break;
            case 3:
                if (map != null && map.size() > 0) {
                    sendReply(envelope.handler, envelope.code, 0, 0, map);
                    if (missed != null && missed.size() > 0) {
                        // The caller already has a partial answer. Clearing the handler makes the
                        // later server response save the missing profiles without replying a
                        // second time.
                        envelope.handler = null;
                        needSync = true;
                        break;
                    }
                } else {
                    // Nothing was found locally, so the handler is kept and the caller's only
                    // reply comes after the server sync.
                    needSync = true;
                    break;
                }
                break;
            default:
                break;
        }
        if (needSync) {
            // Tagged 285278218, which is 285212682 + 65536. procGetProfiles uses the same tag, so
            // both syncs are saved into table 1 by saveProfileList.
            MyApplication.getDataAccessor().dataManager.getHttpManager().httpSyncProfileList(this, 285278218, envelope, missed);
        }
    }

    /**
     * Pages through table 1 using direction dir and count limit. Base clones are replied according
     * to the envelope type, and a map of the locally known profiles goes to a server sync when one
     * is needed.
     */
    private void procGetProfiles(int dir, int limit, Envelope envelope) {
        boolean responseDb = false;
        ArrayList<ImageConfig> profileField = this.dao.readProfileList(dir, limit, 1);
        ArrayList<ConfigData> toRespond = null;
        if (profileField != null && profileField.size() != 0) {
            toRespond = new ArrayList<>(profileField.size());
            for (int i = 0; i < profileField.size(); i++) {
                toRespond.add(profileField.get(i).cloneAsBase());
            }
        }
        switch (envelope.type) {
            case 1:
                if (toRespond != null) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    break;
                } else {
                    sendReply(envelope.handler, envelope.code, 108002, 0, null);
                    break;
                }
            case 2:
                responseDb = true;
                break;
            case 3:
                if (toRespond != null && toRespond.size() > 0) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    // Example: with limit 20 and 12 local rows, the caller gets 12 at once. The
                    // handler is then cleared and a sync fetches the rest silently. A limit of -1
                    // never triggers this top-up.
                    if (limit != -1 && toRespond.size() < limit) {
                        envelope.handler = null;
                        responseDb = true;
                        break;
                    }
                } else {
                    responseDb = true;
                    break;
                }
                break;
            default:
                break;
        }
        if (responseDb) {
            // Every local profile row read, keyed by id, is passed to the sync. It is empty when
            // nothing was read.
            SparseArray<ImageConfig> map = new SparseArray<>();
            if (profileField != null) {
                Iterator<ImageConfig> it = profileField.iterator();
                while (it.hasNext()) {
                    ImageConfig profile = it.next();
                    map.put(profile.id, profile);
                }
            }
            MyApplication.getDataAccessor().dataManager.getHttpManager().httpSyncProfileList(this, 285278218, envelope, map);
        }
    }

    /**
     * Writes a server profile list into the given table, then answers according to repMsg. An
     * empty list or a missing database sends 108002 when a reply code is set.
     */
    private void saveProfileList(Handler replier, int repMsg, ArrayList<ImageConfig> ppList, int table) {
        if (ppList == null || ppList.size() <= 0 || this.dao == null || this.dao.db == null) {
            if (replier != null && repMsg != 0) {
                sendReply(replier, repMsg, 108002, 0, null);
            }
            Logger.log(40, "DataDBManager", "hdRspGetProfileList obj.data null");
            return;
        }
        // All rows are written in one transaction. If any write throws, endTransaction runs
        // without the success mark and the whole batch rolls back.
        this.dao.db.beginTransaction();
        try {
            for (int i2 = 0; i2 < ppList.size(); i2++) {
                ImageConfig incoming = ppList.get(i2);
                ImageConfig pp2 = new ImageConfig();
                pp2.setId(incoming.id);
                int pageIndex = this.dao.readProfile(pp2, table);
                // A row is written only when pictureIndex differs from the stored one; an existing
                // row is updated, otherwise a new one is inserted.
                if (incoming.pictureIndex != pp2.pictureIndex && pp2.pictureIndex != incoming.pictureIndex) {
                    if (pageIndex > 0) {
                        this.dao.updateProfile(pageIndex, incoming, table);
                    } else {
                        this.dao.insertProfile(incoming, table);
                    }
                }
            }
            this.dao.db.setTransactionSuccessful();
        } finally {
            this.dao.db.endTransaction();
        }
        // Replies are sent only after the transaction has committed.
        if (replier != null) {
            // Reply codes 268435716 and 268435718 get the whole list as base clones. 268435712
            // gets the first entry only. Any other code gets error 101. Channels that
            // isChannelValid accepts are refreshed from each replied profile.
            if (repMsg == 268435716 || repMsg == 268435718) {
                ArrayList<ConfigData> data = new ArrayList<>(ppList.size());
                for (int i3 = 0; i3 < ppList.size(); i3++) {
                    ConfigData data1 = ppList.get(i3).cloneAsBase();
                    data.add(data1);
                    if (data1 != null && MyApplication.getDataManager().isChannelValid(data1)) {
                        MyApplication.getDataManager().updateChannel(data1);
                    }
                }
                sendReply(replier, repMsg, 0, 0, data);
            } else if (repMsg == 268435712) {
                ConfigData data12 = ppList.get(0).cloneAsBase();
                sendReply(replier, repMsg, 0, 0, data12);
                if (data12 != null && MyApplication.getDataManager().isChannelValid(data12)) {
                    MyApplication.getDataManager().updateChannel(data12);
                }
            } else {
                sendReply(replier, repMsg, 101, 0, null);
            }
        }
    }

    /**
     * Serves a talk group page starting at tgid. The cache is consulted first; when it returns
     * fewer than limit entries, talk groups are reloaded from table 3 before the data manager
     * builds the reply. Afterwards the envelope type decides whether to sync.
     */
    private void procGetTgList(int tgid, int limit, Envelope envelope) {
        boolean z = true;
        ArrayList<StreamConfig> talks = MyApplication.getDataAccessor().dataManager.getCache().listProfiles(tgid, limit);
        // Example: with limit 20 and only 8 cached talk groups, up to 500 rows from table 3 are
        // read starting at tgid. A limit of -1 skips this reload unless the cache returned null.
        if (talks == null || talks.size() < limit) {
            this.dao.readTalkGroupList(tgid, 500, 3);
        }
        ArrayList<?> toRespond = MyApplication.getDataManager().getTgList(tgid, limit);
        switch (envelope.type) {
            case 1:
                sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                z = false;
                break;
            case 2:
                break;
            case 3:
                if (toRespond.size() > 0) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    // A full page, or an unlimited request, ends here. A short page has already
                    // been replied, so the handler is cleared and the sync that follows saves
                    // silently.
                    if (toRespond.size() >= limit || limit == -1) {
                        z = false;
                        break;
                    } else {
                        envelope.handler = null;
                        break;
                    }
                }
                break;
            default:
                z = false;
                break;
        }
        if (z) {
            // The sync gets id-to-codec-type pairs from the cache snapshot taken before the
            // database reload.
            KeyValueList values = new KeyValueList();
            if (talks != null) {
                Iterator<StreamConfig> it = talks.iterator();
                while (it.hasNext()) {
                    StreamConfig sp = it.next();
                    values.put(Integer.valueOf(sp.id), Integer.valueOf(sp.getCodecType()));
                }
            }
            // Tagged 285278224, which is 285212688 + 65536, so the result is saved into table 3 by
            // saveTgList.
            MyApplication.getDataAccessor().dataManager.getHttpManager().httpSyncTGList(this, 285278224, envelope, values, false);
        }
    }

    /**
     * Applies a server talk group list to the given table in one transaction, then replies
     * according to repMsg. An empty list or a missing database replies 108002 when a reply code is
     * set.
     */
    private void saveTgList(Handler replier, int repMsg, Object extra, ArrayList<StreamConfig> obj, int table) {
        if (obj == null || obj.size() <= 0 || this.dao == null || this.dao.db == null) {
            if (replier != null && repMsg != 0) {
                sendReply(replier, repMsg, 108002, 0, null);
                return;
            }
            return;
        }
        this.dao.db.beginTransaction();
        try {
            for (int i2 = 0; i2 < obj.size(); i2++) {
                StreamConfig info = obj.get(i2);
                // A talk group with state 2 is deleted outright and the other checks are skipped.
                if (info.getState() == 2) {
                    this.dao.deleteTalkGroup(info.id, table);
                    continue;
                }
                StreamConfig tp2 = new StreamConfig();
                tp2.setId(info.id);
                int pageIndex = this.dao.readTalkGroup(tp2, table);
                // The codec type is the change marker: when it matches the stored row, the talk
                // group is left untouched.
                if (tp2.getCodecType() != info.getCodecType()) {
                    if (pageIndex <= 0) {
                        // A talk group is kept only if isDcg is true or it lists the current user
                        // id. An existing row that fails this check is deleted instead of updated.
                        if (info.isDcg() || info.hasItem(SettingsStore.getUserId())) {
                            this.dao.insertTalkGroup(info, table);
                        }
                    } else if (info.isDcg() || info.hasItem(SettingsStore.getUserId())) {
                        this.dao.updateTalkGroup(pageIndex, info, table);
                    } else {
                        this.dao.deleteTalkGroup(info.id, table);
                    }
                }
            }
            this.dao.db.setTransactionSuccessful();
        } finally {
            this.dao.db.endTransaction();
        }
        if (replier != null) {
            // Reply code 268435988 gets base copies of every talk group except those with isDcg
            // set. 268435970 gets only the one whose id equals extra. Any other code gets error
            // 101.
            if (repMsg == 268435988) {
                ArrayList<Object> data12 = new ArrayList<>(obj.size());
                for (int i3 = 0; i3 < obj.size(); i3++) {
                    StreamConfig tg = obj.get(i3);
                    if (tg != null && !tg.isDcg()) {
                        data12.add(tg.copyAsBase());
                    }
                }
                sendReply(replier, repMsg, 0, 0, data12);
            } else if (repMsg == 268435970) {
                // extra must hold the wanted tgid as an Integer for this reply code. If no entry
                // has that id, the reply is 108002.
                int wantedTgid = ((Integer) extra).intValue();
                for (int i4 = 0; i4 < obj.size(); i4++) {
                    if (obj.get(i4).id == wantedTgid) {
                        sendReply(replier, repMsg, 0, 0, obj.get(i4).copyAsBase());
                        return;
                    }
                }
                sendReply(replier, repMsg, 108002, 0, null);
            } else {
                sendReply(replier, repMsg, 101, 0, null);
            }
        }
    }

    /**
     * Reads a JSON array of objects, each with a "tgid" and a "uids" array. Each uid list is
     * stored in the cache under its tgid, and then one id list per tgid is replied.
     */
    private static void saveAttachList(Envelope envelope) {
        JSONArray attachList = (JSONArray) envelope.payload;
        IdListBuilder tgids = new IdListBuilder();
        int result;
        if (attachList != null && attachList.length() > 0) {
            try {
                for (int i = 0; i < attachList.length(); i++) {
                    int[] uids = null;
                    JSONObject jo = attachList.getJSONObject(i);
                    // getJSONArray and getInt throw JSONException when a key is missing or of the
                    // wrong type. The catch below ends the whole loop.
                    JSONArray uidArray = jo.getJSONArray("uids");
                    if (uidArray != null && uidArray.length() != 0) {
                        uids = new int[uidArray.length()];
                        for (int j = 0; j < uidArray.length(); j++) {
                            uids[j] = uidArray.getInt(j);
                        }
                    }
                    int tgid = jo.getInt("tgid");
                    tgids.add(tgid);
                    // An empty "uids" array stores null for that tgid.
                    MyApplication.getDataAccessor().dataManager.getCache().setOffsets(tgid, uids);
                }
                result = 0;
            } catch (JSONException e) {
                Logger.log(60, "DataDBManager", "hdRspGetAttachList, JSON exception" + attachList.toString());
                result = 108002;
            }
        } else {
            result = 108002;
        }
        if (envelope.handler != null) {
            // Example: [{"tgid":9,"uids":[1,2]}] gives one reply list holding 9, 1, 2. The tgid
            // comes first, followed by the members read back from the cache.
            int[] tgidArray = tgids.toArray();
            IdListBuilder[] replies;
            if (tgidArray != null && tgidArray.length != 0) {
                replies = new IdListBuilder[tgidArray.length];
                for (int i = 0; i < tgidArray.length; i++) {
                    replies[i] = new IdListBuilder();
                    replies[i].add(tgidArray[i]);
                    int[] members = MyApplication.getDataAccessor().dataManager.getCache().getOffsets(tgidArray[i]);
                    if (members != null && members.length != 0) {
                        for (int j = 0; j < members.length; j++) {
                            replies[i].add(members[j]);
                        }
                    }
                }
            } else {
                replies = null;
            }
            sendReply(envelope.handler, envelope.code, result, 0, replies);
        } else if (MyApplication.debugInDebug) {
            Logger.debug("DataDBManager", "hdRspGetAttachList no hdr to respond");
        }
    }

    /**
     * Stores one talk group in table 3 and replies. force writes even when the codec type is
     * unchanged. A group the current user does not belong to is deleted instead and answered with
     * 108002.
     */
    private void procSaveTg(Envelope envelope, boolean force) {
        StreamConfig obj = (StreamConfig) envelope.payload;
        if (obj == null) {
            if (MyApplication.debugInDebug) {
                Logger.debug("DataDBManager", "procSaveTG tg(null)");
            }
            if (envelope.handler != null && envelope.code != 0) {
                sendReply(envelope.handler, envelope.code, 108002, 0, null);
                return;
            }
            return;
        }
        boolean notMember = false;
        // Membership means isDcg is true or the talk group lists the current user id.
        if (!obj.isDcg() && !obj.hasItem(SettingsStore.getUserId())) {
            notMember = true;
        }
        if (notMember) {
            // This deletion goes through the DBDao returned by the worker's getCallback, not
            // through this.dao.
            DBDao dao = MyApplication.getDataAccessor().dataManager.getWorker().getCallback();
            if (dao != null) {
                dao.deleteTalkGroup(obj.id, 3);
            } else {
                Logger.log(100, "DataDBManager", "dbdao null");
            }
            if (envelope.handler != null && envelope.code != 0) {
                sendReply(envelope.handler, envelope.code, 108002, 0, Integer.valueOf(obj.id));
                return;
            }
            return;
        }
        StreamConfig tp2 = new StreamConfig();
        tp2.setId(obj.id);
        int pageIndex = this.dao.readTalkGroup(tp2, 3);
        // Unforced saves write only when the codec type differs from the stored row. A missing row
        // is inserted.
        if (force || tp2.getCodecType() != obj.getCodecType()) {
            if (pageIndex > 0) {
                this.dao.updateTalkGroup(pageIndex, obj, 3);
            } else {
                this.dao.insertTalkGroup(obj, 3);
            }
        }
        int id = obj.id;
        // The reply copies the cached talk group when there is one, and the stored payload
        // otherwise.
        StreamConfig c = MyApplication.getDataAccessor().dataManager.getCache().getProfile(id);
        if (c == null) {
            Logger.log(100, "DataDBManager", "procSaveTG tg in cache null for " + id);
            c = (StreamConfig) envelope.payload;
        }
        if (envelope.handler != null && envelope.code != 0) {
            sendReply(envelope.handler, envelope.code, 0, 0, c.copyAsBase());
        }
    }

    /**
     * Reads a page of PTT records for a talk group. payload holds a boxed count passed to
     * readPttList as its first argument. The caller gets copies, or 108002 when nothing is found.
     */
    private void procGetPttList(int tguid, int ptdir, boolean nearest, Envelope envelope) {
        int pttDep = ((Integer) envelope.payload).intValue();
        ArrayList<ChannelConfig2> ptts = this.dao.readPttList(pttDep, tguid, ptdir, nearest);
        ArrayList<Object> toRespond = null;
        if (ptts != null && ptts.size() != 0) {
            toRespond = new ArrayList<>(ptts.size());
            for (int i = 0; i < ptts.size(); i++) {
                if (nearest) {
                    // With nearest set, each record is inserted at the front, so the reply is
                    // reversed: reading a, b, c gives c, b, a.
                    toRespond.add(0, ptts.get(i).copy());
                } else {
                    toRespond.add(ptts.get(i).copy());
                }
            }
        }
        if (toRespond != null) {
            sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
        } else {
            sendReply(envelope.handler, envelope.code, 108002, 0, null);
        }
    }

    /**
     * Posts a reply to peer with what=msg, arg1=err, arg2=subCode and obj. With debugSig set, it
     * also logs a summary chosen by matching the obj class name.
     */
    private static void sendReply(Handler peer, int msg, int err, int subCode, Object obj) {
        if (peer != null) {
            peer.obtainMessage(msg, err, subCode, obj).sendToTarget();
            if (MyApplication.debugSig) {
                String str = DataManager.messageName(msg);
                if (str == null) {
                    str = String.format("unknown 0x%x", Integer.valueOf(msg));
                }
                String info = String.format(Locale.US, "reply msg: %s, arg1: %s, arg2: %d, Obj: ", str, ResultCodes.getCodeName(err), Integer.valueOf(subCode));
                if (obj == null) {
                    info = info + "null";
                } else if (obj.getClass() == null || !obj.getClass().getName().contains("String")) {
                    if (obj.getClass() == null || !obj.getClass().getName().contains("Integer")) {
                        if (obj.getClass() == null || !obj.getClass().getName().contains("ProfileInfo")) {
                            if (obj.getClass() != null) {
                                info = info + obj.getClass().getName();
                            } else {
                                info = info + "(unknown type)";
                            }
                        } else {
                            ConfigData obj2 = (ConfigData) obj;
                            info = info + String.format(Locale.US, "ProfileInfo {uid(%d) name(%s) phone(%s) pic(%s)}", Integer.valueOf(obj2.id), obj2.summary, obj2.author, obj2.getPicFile() != null ? obj2.getPicFile() : "null");
                        }
                    } else {
                        Integer obj3 = (Integer) obj;
                        info = info + String.format(Locale.US, "Integer {%d}", obj3);
                    }
                } else {
                    info = info + String.format(Locale.US, "String {%s}", obj);
                }
                Logger.debug("DataDBManager", info);
            }
        } else if (msg != 0) {
            Logger.log(100, "DataDBManager", String.format(Locale.US, "reply hdr null, but msg 0x%x", Integer.valueOf(msg)));
        }
    }

    /**
     * Answers a talk group sync from every row in table 4, read with zero direction and limit.
     * Type 3 falls back to the server only when the table is empty.
     */
    private void procSyncTgs(Envelope envelope) {
        boolean responseDb = false;
        ArrayList<StreamConfig> data = this.dao.readTalkGroupList(0, 0, 4);
        ArrayList<Object> toRespond = null;
        if (data != null && data.size() > 0) {
            toRespond = new ArrayList<>(data.size());
            for (int i = 0; i < data.size(); i++) {
                toRespond.add(data.get(i).copyAsBase());
            }
        }
        switch (envelope.type) {
            case 1:
                if (toRespond != null) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    break;
                } else {
                    sendReply(envelope.handler, envelope.code, 108002, 0, null);
                    break;
                }
            case 2:
                responseDb = true;
                break;
            case 3:
                if (toRespond != null && toRespond.size() > 0) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    break;
                } else {
                    responseDb = true;
                    break;
                }
            default:
                break;
        }
        if (responseDb) {
            // Unlike the other syncs, this call takes only the envelope, so where the server
            // answer is delivered is decided by the HTTP manager.
            MyApplication.getDataAccessor().dataManager.getHttpManager().remoteContactSync(envelope);
        }
    }

    /**
     * Same flow as procSyncTgs, but over every profile in table 2, returned as base clones.
     */
    private void procSyncProfiles(Envelope envelope) {
        boolean z = false;
        ArrayList<ImageConfig> profileField = this.dao.readProfileList(0, 0, 2);
        ArrayList<ConfigData> toRespond = null;
        if (profileField != null && profileField.size() != 0) {
            toRespond = new ArrayList<>(profileField.size());
            for (int i = 0; i < profileField.size(); i++) {
                toRespond.add(profileField.get(i).cloneAsBase());
            }
        }
        switch (envelope.type) {
            case 1:
                if (toRespond != null) {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    break;
                } else {
                    sendReply(envelope.handler, envelope.code, 108002, 0, null);
                    break;
                }
            case 2:
                z = true;
                break;
            case 3:
                if (toRespond == null || toRespond.size() <= 0) {
                    z = true;
                    break;
                } else {
                    sendReply(envelope.handler, envelope.code, 0, 0, toRespond);
                    break;
                }
            default:
                break;
        }
        if (z) {
            MyApplication.getDataAccessor().dataManager.getHttpManager().remoteContactSync(envelope);
        }
    }

    /**
     * Replaces the unsent GPS points with the payload in one transaction. If an insert throws, the
     * delete is rolled back too, so the old points survive.
     */
    private void procReplaceEvents(Envelope envelope) {
        ArrayList<GpsPoint> eventList = (ArrayList) envelope.payload;
        if (this.dao != null && this.dao.db != null) {
            this.dao.db.beginTransaction();
            try {
                this.dao.deleteGpsUnsent();
                // A null or empty list still commits the delete, leaving no unsent points.
                if (eventList != null && eventList.size() > 0) {
                    for (int i = 0; i < eventList.size(); i++) {
                        GpsPoint event = eventList.get(i);
                        this.dao.insertGps(event);
                    }
                }
                this.dao.db.setTransactionSuccessful();
            } finally {
                this.dao.db.endTransaction();
            }
        }
    }

    /**
     * Appends the payload's GPS points in one transaction, keeping any points already stored; a
     * failing insert rolls back the whole batch.
     */
    private void procSaveEvents(Envelope envelope) {
        ArrayList<GpsPoint> eventList = (ArrayList) envelope.payload;
        if (this.dao != null && this.dao.db != null) {
            this.dao.db.beginTransaction();
            try {
                if (eventList != null && eventList.size() > 0) {
                    for (int i = 0; i < eventList.size(); i++) {
                        GpsPoint event = eventList.get(i);
                        this.dao.insertGps(event);
                    }
                }
                this.dao.db.setTransactionSuccessful();
            } finally {
                this.dao.db.endTransaction();
            }
        }
    }
}
